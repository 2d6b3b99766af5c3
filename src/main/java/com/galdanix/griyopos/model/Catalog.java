/*
 * Holds one catalog record as strings and is Serializable, so it can be passed whole between
 * components. The getters never return null: the text fields fall back to an empty string, and the
 * created, last-update, delete and sync fields fall back to "0". Callers can therefore parse or
 * compare the values without checking for null.
 */
package com.galdanix.griyopos.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Catalog implements Serializable {
    private String id_catalog;
    private String nama;
    private String isi;
    /**
     * These short-named, package-private fields back the last-update, created and need-sync
     * accessors.
     */
    String lu;
    String c;
    String ns;
    String is_delete;

    public String getCreated() {
        return c == null ? "0" : c;
    }

    public String getId_catalog() {
        return id_catalog == null ? "" : id_catalog;
    }

    public String getIs_delete() {
        return is_delete == null ? "0" : is_delete;
    }

    public String getIsi() {
        return isi == null ? "" : isi;
    }

    public String getLast_update() {
        return lu == null ? "0" : lu;
    }

    public String getNama() {
        return nama == null ? "" : nama;
    }

    public String getNeed_sync() {
        return ns == null ? "0" : ns;
    }

    public void setCreated(String created) {
        this.c = created;
    }

    /**
     * Assigns a field by key, where each key is the name of the field it sets. The created value
     * has no key, so only setCreated sets it. Unknown keys are ignored, and a null key throws
     * NullPointerException from the string switch.
     */
    public void setField(String field, String val) {
        switch (field) {
            case "id_catalog":
                this.id_catalog = val;
                break;
            case "is_delete":
                this.is_delete = val;
                break;
            case "nama":
                this.nama = val;
                break;
            case "isi":
                this.isi = val;
                break;
            case "lu":
                this.lu = val;
                break;
            case "ns":
                this.ns = val;
                break;
        }
    }

    public void setId_catalog(String id_catalog) {
        this.id_catalog = id_catalog;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public void setIsi(String isi) {
        this.isi = isi;
    }

    public void setLast_update(String lastUpdate) {
        this.lu = lastUpdate;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public void setNeed_sync(String needSync) {
        this.ns = needSync;
    }
}
