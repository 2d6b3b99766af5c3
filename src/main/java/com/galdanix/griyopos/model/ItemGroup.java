/*
 * Holds one item group: an id, a name and an icon read from columns through setByKey, plus an
 * active flag that only setActive changes. The getters for icon and nsFlag fall back to "0", while
 * those for id and name fall back to "".
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class ItemGroup implements Serializable {
    private String id, name, icon;
    /**
     * These fields have package-private access, so other classes in this package can read or
     * assign them directly.
     */
    String lastUpdate, nsFlag, deleted;

    /**
     * No column key maps to this flag, so it stays false until setActive is called.
     */
    private boolean active = false;

    public String getId() {
        return id == null ? "" : id;
    }

    /**
     * Null becomes "0", so an unset icon is reported as the string "0" rather than as empty.
     */
    public String getIcon() {
        return icon == null ? "0" : icon;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getNsFlag() {
        return nsFlag == null ? "0" : nsFlag;
    }

    public boolean isActive() {
        return active;
    }

    // Assigns the field that matches the given column name.
    public void setByKey(String key, String value) {
        // A null key throws NullPointerException from the String switch, and an unrecognised key
        // leaves every field unchanged.
        switch (key) {
            case "id_group_item":
                this.id = value;
                break;

            case "nama":
                this.name = value;
                break;

            case "ikon":
                this.icon = value;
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

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNsFlag(String nsFlag) {
        this.nsFlag = nsFlag;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
