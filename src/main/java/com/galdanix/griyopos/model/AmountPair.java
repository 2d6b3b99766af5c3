package com.galdanix.griyopos.model;

import app.util.NumberUtils;

/**
 * Model class representing a single amount entry with a label, value, and total.
 */
public class AmountPair {

    // Code or identifier for the entry
    private String code;

    // Descriptive label for the amount
    private String label;

    // Numeric value of the amount
    private String value;

    // Total associated with this amount
    private String total;


    /**
     * Returns the code of this entry, or an empty string if null.
     */
    public String getCode() {
        return code != null ? code : "";
    }

    /**
     * Returns the label of this entry, or an empty string if null.
     */
    public String getLabel() {
        return label != null ? label : "";
    }

    /**
     * Returns the total of this entry, or "0" if null or empty.
     */
    public String getTotal() {
        return NumberUtils.isEmpty(total) ? "0" : total;
    }

    /**
     * Returns the numeric value of this entry, or "0" if null or empty.
     */
    public String getValue() {
        return NumberUtils.isEmpty(value) ? "0" : value;
    }

    // Setters

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
