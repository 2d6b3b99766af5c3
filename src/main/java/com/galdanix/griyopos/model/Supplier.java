/*
 * Holds one supplier's name, address, phone, description and debt, loaded through setProperty from
 * stored column keys or filled through the setters. Text getters return "" for null, getDebt
 * returns "0" when empty and getCreatedBy returns "0" when null, so callers get strings instead of
 * null. getIdSupplier is the exception and may return null.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;

import java.io.Serializable;

public class Supplier implements Serializable {

    private String idSupplier;
    private String name;
    private String address;
    private String phone;
    private String description;

    /**
     * Package-access audit columns that other classes in this package can read or write directly.
     */
    String lastUpdated;
    String createdBy;
    String lastUpdatedBy;
    String isDeleted;

    private String debt;

    public String getAddress() {
        if(address == null){
            return "";
        }
        return address;
    }

    public String getCreatedBy() {
        if (createdBy == null) {
            return "0";
        }
        return createdBy;
    }

    public String getIdSupplier() {
        return idSupplier;
    }

    public String getDescription() {
        if(description == null){
            return "";
        }
        return description;
    }

    public String getName() {
        if(name == null){
            return "";
        }
        return name;
    }

    public String getPhone() {
        if (phone == null) {
            return "";
        }
        return phone;
    }

    /**
     * Uses NumberUtils.isEmpty, so an empty debt string also reads as "0", unlike the text
     * getters, which check only for null.
     */
    public String getDebt() {
        if(NumberUtils.isEmpty(debt)){
            return "0";
        }
        return debt;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Keys are case-sensitive; "utang" fills debt and "nohp" fills the phone. Unknown keys,
     * including "c" and "c_date", are ignored, and a null key throws NullPointerException.
     */
    public void setProperty(String key, String value) {
        switch (key) {
            case "id_pemasok":
                this.idSupplier = value;
                break;
            case "nama":
                this.name = value;
                break;
            case "keterangan":
                this.description = value;
                break;
            case "alamat":
                this.address = value;
                break;
            case "nohp":
                this.phone = value;
                break;
            case "lu":
                this.lastUpdated = value;
                break;
            case "ns":
                this.lastUpdatedBy = value;
                break;
            case "is_delete":
                this.isDeleted= value;
                break;
            case "utang":
                this.debt= value;
                break;
        }
    }

    public void setIdSupplier(String idSupplier) {
        this.idSupplier = idSupplier;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
