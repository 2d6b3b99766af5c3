/*
 * Holds a payment group id and name filled through setByKey; unmatched keys are ignored, a null
 * key makes the String switch throw NullPointerException, and both getters turn null into "".
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class PaymentGroup implements Serializable {
    private String id, name;

    public String getId() {
        return id == null ? "" : id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    // Assigns the field that matches the given column name.
    public void setByKey(String key, String value) {
        switch (key) {
            case "id_group_bayar":
                this.id = value;
                break;

            case "nama":
                this.name = value;
                break;

        }
    }
}
