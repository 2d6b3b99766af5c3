/*
 * Describes one payment type with its own id, the id of its group, the group's display text and
 * its name, filled through setByKey or the setters. Every getter turns null into "".
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class PaymentType implements Serializable {
    /**
     * groupId holds the id_group_bayar column, while group holds the grup text; only groupId and
     * not group has a setter.
     */
    private String id, groupId, name, group;
    private String lastUpdate, nsFlag, deleted;

    public String getGroup() {
        return group == null ? "" : group;
    }

    public String getGroupId() {
        return groupId == null ? "" : groupId;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    // Assigns the field that matches the given column name.
    public void setByKey(String key, String value) {
        // Switching on a null key throws NullPointerException, and any key outside the listed
        // columns is ignored.
        switch (key) {
            case "id_jenis_bayar":
                this.id = value;
                break;

            case "id_group_bayar":
                this.groupId = value;
                break;

            case "grup":
                this.group = value;
                break;

            case "nama":
                this.name = value;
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

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
