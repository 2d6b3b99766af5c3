package com.galdanix.griyopos.model;

import java.io.Serializable;

/**
 * A customer's discount, stored as JSON in the customer's diskon column: type "P" is a percentage,
 * any other type ("T") an amount off the total. value holds the plain number.
 */
public class DiscountModel implements Serializable {
    private String type;
    private String value;

    public String getType() {
        return type == null ? "" : type;
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
