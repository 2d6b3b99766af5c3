/*
 * Holds one expense item (id, name, unit) filled column by column through setByKey or through its
 * setters. Each getter replaces null with "". The class is Serializable, so it can be written out
 * with Java serialization.
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class ExpenseItem implements Serializable {
    private String id, name, unit;
    private String lastUpdate, nsFlag, deleted;

    public String getId() {
        return id == null ? "" : id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getUnit() {
        return unit == null ? "" : unit;
    }

    // Assigns the field that matches the given column name.
    public void setByKey(String key, String value) {
        // A null key throws NullPointerException from the String switch. Unknown keys are ignored,
        // and each later call for the same key overwrites the earlier value.
        switch (key) {
            case "id_biaya_item":
                this.id = value;
                break;

            case "nama":
                this.name = value;
                break;

            case "satuan":
                this.unit = value;
                break;

            case "lu":
                this.lastUpdate = value;
                break;
            case "ns":
                this.nsFlag = value;
                break;
            case "is_delete":
                this.deleted = value;
                break;

        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        return name;
    }
}
