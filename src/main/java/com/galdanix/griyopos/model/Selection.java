/*
 * Carries an integer id, a name and a selected flag, set together by the constructor; afterwards
 * only the flag can change, through setSelected.
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class Selection implements Serializable {
    private int id;
    private String name;
    private boolean selected;

    public Selection(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
