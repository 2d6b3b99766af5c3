/*
 * Holds the store's profile, filled through setByKey from named columns and through three setters.
 * Getters turn null into "", except getNumberValue and getLastUpdate, which return "0". Only null
 * is replaced here, so a stored empty string comes back unchanged.
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class StoreProfile implements Serializable {
    /**
     * printer is filled from the a_prt column and read through getPrinter.
     */
    private String id, ownerName, storeName, address, city, phone, email, telephone, misc, printer;
    private String lastUpdate, kodeReg, nsFlag, numberValue;

    public String getPrinter() {
        return printer == null ? "" : printer;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    /**
     * No setByKey column maps to this field, so it changes only through setNumberValue and
     * otherwise reads as "0".
     */
    public String getNumberValue() {
        return numberValue == null ? "0" : numberValue;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    /**
     * Null becomes "0"; the value is set either by the "lu" column or by setLastUpdate.
     */
    public String getLastUpdate() {
        return lastUpdate == null ? "0" : lastUpdate;
    }

    public String getMisc() {
        return misc == null ? "" : misc;
    }

    public String getStoreName() {
        return storeName == null ? "" : storeName;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public void setNumberValue(String numberValue) {
        this.numberValue = numberValue;
    }

    // Assigns the field that matches the given column name.
    public void setByKey(String key, String value) {
        // Unlike most other setByKey methods in this package, this one has no "is_delete" case, so
        // that column is ignored along with any other unlisted key. A null key throws
        // NullPointerException.
        switch (key) {
            case "id_toko":
                this.id = value;
                break;
            case "kodereg":
                this.kodeReg = value;
                break;

            case "a_prt":
                this.printer = value;
                break;

            case "nama_toko":
                this.storeName = value;
                break;

            case "nama_pemilik":
                this.ownerName = value;
                break;

            case "alamat":
                this.address = value;
                break;

            case "kota":
                this.city = value;
                break;

            case "nohp":
                this.phone = value;
                break;

            case "telp":
                this.telephone = value;
                break;

            case "email":
                this.email = value;
                break;

            case "misc":
                this.misc = value;
                break;

            case "lu":
                this.lastUpdate = value;
                break;
            case "ns":
                this.nsFlag = value;
                break;

        }
    }

    public String getKodeReg() {
        return kodeReg == null ? "" : kodeReg;
    }

    public void setKodeReg(String kodeReg) {
        this.kodeReg = kodeReg;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
