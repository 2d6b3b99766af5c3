/*
 * A serializable record of string fields, filled through its setters or by key through setField.
 * Getters return "0" or "" for unset values, except getId_poin, which returns the raw field.
 * getPoin uses NumberUtils.isEmpty, so an empty value also reads as "0". The short fields lu, c
 * and ns are reached through getLast_update, getCreated and getNeed_sync.
 */
package com.galdanix.griyopos.model;

import androidx.annotation.Keep;

import app.util.NumberUtils;

import java.io.Serializable;

@Keep
public class Poin implements Serializable {

    private String id_poin;
    private String nama;
    private String poin;
    private String keterangan;
    /**
     * Package-private, so code in this package can reach these fields directly and bypass the
     * getter defaults.
     */
    String lu;
    String c;
    String ns;
    String is_delete;

    public String getCreated() {
        return c == null ? "0" : c;
    }

    /**
     * No fallback is applied, so this is null until the id is set.
     */
    public String getId_poin() {
        return id_poin;
    }

    public String getIs_delete() {
        return is_delete == null ? "0" : is_delete;
    }

    public String getKeterangan() {
        return keterangan == null ? "" : keterangan;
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

    public String getPoin() {
        if (NumberUtils.isEmpty(poin))
            return "0";
        else
            return poin;
    }

    public void setCreated(String created) {
        this.c = created;
    }

    /**
     * setField has no case for "c", so only setCreated writes it. A key that matches no case is
     * ignored.
     */
    public void setField(String key, String value) {
        switch (key) {
            case "id_poin" -> id_poin = value;
            case "nama" -> nama = value;
            case "keterangan" -> keterangan = value;
            case "poin" -> poin = value;
            case "is_delete" -> is_delete = value;
            case "lu" -> lu = value;
            case "ns" -> ns = value;
        }
    }

    public void setId_poin(String id_poin) {
        this.id_poin = id_poin;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public void setLast_update(String last_update) {
        this.lu = last_update;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public void setNeed_sync(String need_sync) {
        this.ns = need_sync;
    }

    public void setPoin(String poin) {
        this.poin = poin;
    }
}
