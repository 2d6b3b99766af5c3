/*
 * Holds one log row as strings: a table name, a pk_table value, a user id, a name, a description
 * and a quantity. It is filled by setByKey or by setters and read through getters that replace
 * only null, giving "" for text and "0" for the quantity. An empty string stored in any field is
 * returned as is.
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class TableChangeLog implements Serializable {
    public String getQuantity() {
        return quantity==null?"0":quantity;
    }

    public String getUserId() {
        return userId==null?"":userId;
    }

    public String getDescription() {
        return description==null?"":description;
    }

    public String getName() {
        return name==null?"":name;
    }

    public String getTableName() {
        return tableName==null?"":tableName;
    }

    public String getPkTable() {
        return pkTable==null?"":pkTable;
    }
    /**
     * Keys are compared exactly, so "Nama_Table" would not fill tableName. The name field is
     * reachable only through the "nama" key, since it has no setter.
     */
    public void setByKey(String key, String value) {
        switch (key) {
            case "id_log": logId = value;
                break;
            case "c": this.quantity = value;
                break;
            case "ns": nextSequence = value;
                break;
            case "id_user": userId = value;
                break;
            case "nama": name = value;
                break;
            case "keterangan": description = value;
                break;
            case "nama_table": tableName = value;
                break;
            case "pk_table": pkTable = value;
                break;
        }
    }

    private String logId, userId, name, tableName, pkTable, description,
            quantity, nextSequence;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setPkTable(String pkTable) {
        this.pkTable = pkTable;
    }
}
