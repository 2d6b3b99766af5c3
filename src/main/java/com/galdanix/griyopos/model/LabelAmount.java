/*
 * Pairs a text label with an amount string. A label that NumberUtils.isEmpty reports empty reads
 * back as "", and an empty amount reads back as "0".
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;
import java.io.Serializable;

public class LabelAmount implements Serializable {
    private String label;
    private String amount;

    public String getLabel() {
        if (NumberUtils.isEmpty(label))
            return "";
        return label;
    }

    public String getAmount() {
        if (NumberUtils.isEmpty(amount))
            return "0";
        return amount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
