/*
 * Holds one returned item of a transaction as strings: the item, its unit, the returned quantity
 * and money, a remark, and the creation, delete, last-update and sync markers. Values come in
 * through typed setters or by column name through setField. The id, text and amount getters
 * substitute "" or "0", while the marker getters return the raw value.
 */
package com.galdanix.griyopos.model;

import androidx.annotation.Keep;

import app.util.NumberUtils;

import java.io.Serializable;

@Keep
public class TransaksiRetur implements Serializable, Cloneable {
    private String id_transaksi_retur;
    private String id_item;
    private String nama_item;
    private String id_transaksi;
    private String id_unit;
    private String retur_jumlah;
    private String retur_uang;
    private String keterangan;
    private String c;
    private String is_delete;
    private String lu;
    private String ns;

    /**
     * Returns c unchanged, so it can be null; getIs_delete, getLu and getNs behave the same way,
     * unlike the defaults TransaksiDetail applies to its own markers.
     */
    public String getC() {
        return c;
    }

    /**
     * Id and text getters fall back to "" when NumberUtils.isEmpty reports the value empty.
     */
    public String getId_item() {
        return NumberUtils.isEmpty(id_item) ? "" : id_item;
    }

    public String getId_transaksi() {
        return NumberUtils.isEmpty(id_transaksi) ? "" : id_transaksi;
    }

    public String getId_transaksi_retur() {
        return NumberUtils.isEmpty(id_transaksi_retur) ? "" : id_transaksi_retur;
    }

    public String getId_unit() {
        return NumberUtils.isEmpty(id_unit) ? "" : id_unit;
    }

    public String getIs_delete() {
        return is_delete;
    }

    public String getKeterangan() {
        return NumberUtils.isEmpty(keterangan) ? "" : keterangan;
    }

    public String getLu() {
        return lu;
    }

    public String getNama_item() {
        return NumberUtils.isEmpty(nama_item) ? "" : nama_item;
    }

    public String getNs() {
        return ns;
    }

    /**
     * Quantity and money fall back to "0" on the same empty test, so a missing amount reads as
     * zero.
     */
    public String getRetur_jumlah() {
        return NumberUtils.isEmpty(retur_jumlah) ? "0" : retur_jumlah;
    }

    public String getRetur_uang() {
        return NumberUtils.isEmpty(retur_uang) ? "0" : retur_uang;
    }

    public void setC(String c) {
        this.c = c;
    }

    /**
     * Matches the column name exactly and case-sensitively; unknown names are ignored and a null
     * name throws NullPointerException. There is no "c" case, so the creation value is written
     * only by setC.
     */
    public void setField(String fieldName, String value) {
        switch (fieldName) {
            case "id_transaksi_retur":
                id_transaksi_retur = value;
                break;
            case "id_item":
                id_item = value;
                break;
            case "nama_item":
                nama_item = value;
                break;
            case "id_transaksi":
                id_transaksi = value;
                break;
            case "id_unit":
                id_unit = value;
                break;
            case "retur_jumlah":
                retur_jumlah = value;
                break;
            case "retur_uang":
                retur_uang = value;
                break;
            case "keterangan":
                keterangan = value;
                break;
            case "is_delete":
                is_delete = value;
                break;
            case "lu":
                lu = value;
                break;
            case "ns":
                ns = value;
                break;
        }
    }

    public void setId_item(String id_item) {
        this.id_item = id_item;
    }

    public void setId_transaksi(String id_transaksi) {
        this.id_transaksi = id_transaksi;
    }

    public void setId_transaksi_retur(String id_transaksi_retur) {
        this.id_transaksi_retur = id_transaksi_retur;
    }

    public void setId_unit(String id_unit) {
        this.id_unit = id_unit;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public void setLu(String lu) {
        this.lu = lu;
    }

    public void setNama_item(String nama_item) {
        this.nama_item = nama_item;
    }

    public void setNs(String ns) {
        this.ns = ns;
    }

    public void setRetur_jumlah(String retur_jumlah) {
        this.retur_jumlah = retur_jumlah;
    }

    /**
     * Stores the raw value; getRetur_uang applies the "0" fallback on read.
     */
    public void setRetur_uang(String retur_uang) {
        this.retur_uang = retur_uang;
    }
}
