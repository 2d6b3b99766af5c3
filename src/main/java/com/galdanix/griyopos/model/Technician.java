/*
 * Holds a technician's id, name and note, filled through setByKey or the setters. getId returns
 * the raw field, and the other getters fall back to "" or "0".
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class Technician implements Serializable {
    private String id, note, name;
    String lastUpdate, nsFlag, deleted, extraValue;

    /**
     * No column or setter assigns extraValue, so it reads as "0" unless code in this package sets
     * the package-private field directly.
     */
    public String getExtraValue() {
        return extraValue == null ? "0" : extraValue;
    }

    /**
     * Returns the field without a fallback, so the result is null until an id is assigned.
     */
    public String getId() {
        return id;
    }

    public String getNote() {
        return note == null ? "" : note;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    // Assigns the field that matches the given column name.
    public void setByKey(String key, String value) {
        // A null key throws NullPointerException from the String switch, and keys outside the
        // listed columns leave the object unchanged.
        switch (key) {
            case "id_teknisi":
                this.id = value;
                break;

            case "nama":
                this.name = value;
                break;

            case "keterangan":
                this.note = value;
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

    public void setNote(String note) {
        this.note = note;
    }

    public void setName(String name) {
        this.name = name;
    }
}
