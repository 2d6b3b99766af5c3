/*
 * Holds one selectable option whose id, sort order, level and label are fixed at construction
 * because the class offers no setters; callers can order entries by getSortOrder.
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class OptionEntry implements Serializable {
    private int id;
    private int sortOrder;
    private int level;
    private String label;

    public OptionEntry(int id, int sortOrder, int level, String label){
        this.id = id;
        this.sortOrder = sortOrder;
        this.level = level;
        this.label = label;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getLabel() {
        return label;
    }

    public int getId() {
        return id;
    }
}
