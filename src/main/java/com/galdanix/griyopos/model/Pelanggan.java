/*
 * A serializable record made only of string fields, filled through the constructors, the
 * individual setters or setField by key name. Getters swap null for "" on text-like fields and for
 * "0" on counters, flags and timestamps. getPoin and getUse_poin test with NumberUtils.isEmpty
 * instead, and getUse_poin also forces "0" when id_pelanggan is "1". The short fields lu, c and ns
 * are read and written through getLast_update, getCreated and getNeed_sync and their setters.
 */
package com.galdanix.griyopos.model;

import androidx.annotation.Keep;

import app.util.NumberUtils;

import java.io.Serializable;

@Keep
public class Pelanggan implements Serializable {
    private String id_pelanggan;
    private String nama;
    private String alamat;
    private String nohp;
    private String poin; //jumlah poin
    private String keterangan;
    private String num_t; //jumlah transaksi
    private String last_t; //waktu terakhir transaksi
    private String diskon;
    private String price_t; //jumlah mata uang pembelian
    private String last_id_t; //id terakhir transaksi
    private String top_item;
    private String barcode;
    private String use_poin; //gunankn poin sekali pembelian
    private String is_diskon; //gunankn diskon
    /**
     * This field and lu, c and ns below are package-private, so other classes in this package can
     * read or write them directly, without going through the getters and their defaults.
     */
    String is_delete;
    private String piutang; //nilai hutang
    String lu;
    /**
     * setField has no "c" key, so setCreated is the only method here that writes this field.
     */
    String c;
    String ns;

    public Pelanggan() {
    }

    /**
     * Every field not passed in stays null until it is set, so its getter returns the default.
     */
    public Pelanggan(String id_pelanggan, String nama, String alamat, String nohp) {
        this.id_pelanggan = id_pelanggan;
        this.nama = nama;
        this.alamat = alamat;
        this.nohp = nohp;
    }

    /**
     * The same as the four-argument constructor, except that need_sync is also stored into ns,
     * which getNeed_sync then returns.
     */
    public Pelanggan(String id_pelanggan, String nama, String alamat, String nohp, String need_sync) {
        this.id_pelanggan = id_pelanggan;
        this.nama = nama;
        this.alamat = alamat;
        this.nohp = nohp;
        this.ns = need_sync;
    }

    public String getAlamat() {
        return alamat == null ? "" : alamat;
    }

    public String getBarcode() {
        return barcode == null ? "" : barcode;
    }

    /**
     * Timestamps and counters (c, lu, ns, num_t, price_t, is_delete) fall back to "0", while text
     * fields fall back to "".
     */
    public String getCreated() {
        return c == null ? "0" : c;
    }

    public String getDiskon() {
        return diskon == null ? "" : diskon;
    }

    public String getId_pelanggan() {
        return id_pelanggan == null ? "" : id_pelanggan;
    }

    public String getIs_delete() {
        return is_delete == null ? "0" : is_delete;
    }

    public String getIs_diskon() {
        return is_diskon == null ? "" : is_diskon;
    }

    public String getKeterangan() {
        return keterangan == null ? "" : keterangan;
    }

    public String getLast_id_t() {
        return last_id_t == null ? "" : last_id_t;
    }

    public String getLast_t() {
        return last_t == null ? "" : last_t;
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

    public String getNohp() {
        return nohp == null ? "" : nohp;
    }

    public String getNum_t() {
        return num_t == null ? "0" : num_t;
    }

    /**
     * piutang has no fallback, so null is returned unchanged when it was never set.
     */
    public String getPiutang() {
        return piutang;
    }

    /**
     * Unlike the null-only checks above, this also maps any value NumberUtils.isEmpty considers
     * empty to "0".
     */
    public String getPoin() {
        if(NumberUtils.isEmpty(poin))
            return "0";
        else
            return poin;
    }

    public String getPrice_t() {
        return price_t == null ? "0" : price_t;
    }

    public String getTop_item() {
        return top_item == null ? "" : top_item;
    }

    /**
     * Tracing the checks: id_pelanggan "1" with use_poin "2" returns "0"; id_pelanggan "7" with
     * use_poin "2" returns "2". The isEmpty test runs before equals, so equals is reached only
     * when isEmpty reports the id as non-empty.
     */
    public String getUse_poin() {
        if (!NumberUtils.isEmpty(id_pelanggan) && id_pelanggan.equals("1"))
            return "0";
        else if (NumberUtils.isEmpty(use_poin))
            return "0";
        else
            return use_poin;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCreated(String created) {
        this.c = created;
    }

    public void setDiskon(String diskon) {
        this.diskon = diskon;
    }

    /**
     * Keys match the field names, including the short names lu and ns. Unknown keys fall through
     * and change nothing. A null key makes the string switch throw NullPointerException.
     */
    public void setField(String field, String value) {
        switch (field) {
            case "id_pelanggan" -> id_pelanggan = value;
            case "nama" -> nama = value;
            case "alamat" -> alamat = value;
            case "nohp" -> nohp = value;
            case "poin" -> poin = value;
            case "keterangan" -> keterangan = value;
            case "num_t" -> num_t = value;
            case "last_t" -> last_t = value;
            case "diskon" -> diskon = value;
            case "price_t" -> price_t = value;
            case "last_id_t" -> last_id_t = value;
            case "top_item" -> top_item = value;
            case "barcode" -> barcode = value;
            case "use_poin" -> use_poin = value;
            case "is_diskon" -> is_diskon = value;
            case "is_delete" -> is_delete = value;
            case "piutang" -> piutang = value;
            case "lu" -> lu = value;
            case "ns" -> ns = value;
        }
    }

    public void setId_pelanggan(String id_pelanggan) {
        this.id_pelanggan = id_pelanggan;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public void setIs_diskon(String is_diskon) {
        this.is_diskon = is_diskon;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public void setLast_id_t(String last_id_t) {
        this.last_id_t = last_id_t;
    }

    public void setLast_t(String last_t) {
        this.last_t = last_t;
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

    public void setNohp(String nohp) {
        this.nohp = nohp;
    }

    public void setNum_t(String num_t) {
        this.num_t = num_t;
    }

    public void setPiutang(String piutang) {
        this.piutang = piutang;
    }

    public void setPoin(String poin) {
        this.poin = poin;
    }

    public void setPrice_t(String price_t) {
        this.price_t = price_t;
    }

    public void setTop_item(String top_item) {
        this.top_item = top_item;
    }

    public void setUse_poin(String use_poin) {
        this.use_poin = use_poin;
    }
}
