/*
 * A serializable data holder for one item entry whose fields are all strings. Most getters replace
 * a value that NumberUtils.isEmpty reports as empty with "0", and getJenis uses "1", so callers
 * get a default text instead of null. Setters store values unchanged, so the defaults appear only
 * when a value is read and are never written back into the fields. getNama and isIs_delete return
 * the stored value as is.
 */
package com.galdanix.griyopos.model;

import androidx.annotation.Keep;

import app.util.NumberUtils;

import java.io.Serializable;

@Keep
public class ItemBeli implements Serializable {

    private String id_item;
    private String jenis;
    private String nama;
    private String jumlah;
    private String diskon;
    private String harga_beli;
    private String harga_jual;
    private String pajak;
    private String delivery;
    private String harga_beli_total;
    private String kedaluwarsa;

    /**
     * A primitive flag, so it needs no null default; it starts false and changes only through
     * setIs_delete.
     */
    private boolean is_delete = false;

    public ItemBeli() {
    }

    public String getDelivery() {
        if(NumberUtils.isEmpty(delivery))
            return "0";
        else
            return delivery;
    }

    public String getDiskon() {
        if(NumberUtils.isEmpty(diskon))
            return "0";
        else
            return diskon;
    }

    public String getHarga_beli() {
        if(NumberUtils.isEmpty(harga_beli))
            return "0";
        else
            return harga_beli;
    }

    public String getHarga_beli_total() {
        if(NumberUtils.isEmpty(harga_beli_total))
            return "0";
        else
            return harga_beli_total;
    }

    public String getHarga_jual() {
        if(NumberUtils.isEmpty(harga_jual))
            return "0";
        else
            return harga_jual;
    }

    /**
     * Because an unset id reads as "0", a caller cannot tell an item with no id from one whose id
     * is literally "0".
     */
    public String getId_item() {
        if(NumberUtils.isEmpty(id_item))
            return "0";
        else
            return id_item;
    }

    public boolean isIs_delete() {
        return is_delete;
    }

    /**
     * The fallback here is "1", unlike the "0" used by the other numeric getters: a fresh ItemBeli
     * returns "1" from getJenis but "0" from getJumlah.
     */
    public String getJenis() {
        if(NumberUtils.isEmpty(jenis))
            return "1";
        else
            return jenis;
    }

    public String getJumlah() {
        if(NumberUtils.isEmpty(jumlah))
            return "0";
        else
            return jumlah;
    }

    /**
     * Only null is replaced, with "", so an empty string is returned unchanged rather than going
     * through NumberUtils.isEmpty.
     */
    public String getKedaluwarsa() {
        return kedaluwarsa == null ? "" : kedaluwarsa;
    }

    /**
     * No fallback is applied, so a fresh instance returns null here.
     */
    public String getNama() {
        return nama;
    }

    public String getPajak() {
        if(NumberUtils.isEmpty(pajak))
            return "0";
        else
            return pajak;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setDiskon(String diskon) {
        this.diskon = diskon;
    }

    public void setHarga_beli(String harga_beli) {
        this.harga_beli = harga_beli;
    }

    public void setHarga_beli_total(String harga_beli_total) {
        this.harga_beli_total = harga_beli_total;
    }

    public void setHarga_jual(String harga_jual) {
        this.harga_jual = harga_jual;
    }

    public void setId_item(String id_item) {
        this.id_item = id_item;
    }

    public void setIs_delete(boolean is_delete) {
        this.is_delete = is_delete;
    }

    public void setJenis(String jenis) {
        this.jenis = jenis;
    }

    public void setJumlah(String jumlah) {
        this.jumlah = jumlah;
    }

    public void setKedaluwarsa(String kedaluwarsa) {
        this.kedaluwarsa = kedaluwarsa;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public void setPajak(String pajak) {
        this.pajak = pajak;
    }
}
