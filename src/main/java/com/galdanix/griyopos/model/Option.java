/*
 * A selectable entry holding an id, a name, optional note and description text, and a mutable
 * selected flag; it is Serializable, and the note and description getters replace null with an
 * empty string.
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class Option implements Serializable {
    private String id;
    private String name;
    private String note;
    private String description;
    private boolean isSelected;

    public Option(String id, String name, String note, String description) {
        this.id = id;
        this.name = name;
        this.note = note;
        this.description = description;
    }

    /**
     * Leaves note and description null, so their getters return "" for options built here, while
     * the other constructor leaves isSelected false.
     */
    public Option(String id, String name, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.isSelected = isSelected;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getNote() {
        return note == null ? "" : note;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
