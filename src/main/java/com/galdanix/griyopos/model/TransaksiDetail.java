/*
 * Holds one line of a transaction as strings: item, quantities, prices, discounts, notes and sync
 * markers, with a parallel set of "_var" values. Rows can be filled through typed setters or by
 * column name through setField, and are read back through getters that substitute "0" or "" for
 * null and, for many fields, for whatever NumberUtils.isEmpty reports as empty. is_typedouble
 * tells, by field name, which columns are listed as decimal values. clone gives a shallow copy,
 * and an instance can also carry a reference to another TransaksiDetail.
 */
package com.galdanix.griyopos.model;

import androidx.annotation.Keep;

import app.util.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class TransaksiDetail implements Serializable, Cloneable {
    /**
     * Field names whose values is_typedouble reports as decimal. This is an instance field, so
     * every object builds its own list, and the double-brace form makes it an anonymous ArrayList
     * subclass. All entries are lowercase, which is what the lowercased comparison in
     * is_typedouble relies on.
     */
    public List<String> list_typedoubles = new ArrayList<String>() {{
        add("harga");
        add("harga_pokok");
        add("diskon");
        add("harga_var");
        add("harga_pokok_var");
    }};
    private String id_transaksi_detail;
    private String id_item;
    private String nama_item;
    private String id_unit_var;
    private String jumlah_var;
    private String stok_var;
    private String satuan_var;
    private String harga_var;
    private String harga_pokok_var;
    private String jumlah;
    private String satuan;
    private String harga;
    private String harga_pokok;
    private String id_stok;
    private String id_transaksi;
    private String laba_rugi;
    private String rekap_harga_detail;
    private String diskon;
    private String jenis_diskon;
    private String diskon_num;
    private String diskon_note;
    private String diskon_num_note;
    private String item_note;/*catatan untuk item*/
    private String internal_note;
    private String internal_stat;
    private String jenis_item;
    private String material;
    private String id_pelanggan;
    /**
     * Creation value, read and written only through getCreated and setCreated; setField has no
     * case for it.
     */
    private String c;
    private String is_delete;
    /**
     * lu and ns back getLast_update and getNeed_sync, and setField reaches them under the keys
     * "lu" and "ns".
     */
    private String lu;
    private String ns;


    /**
     * Another TransaksiDetail held only by reference; clone copies the reference, so the original
     * and the copy share it.
     */
    private TransaksiDetail transaksiDetail;
    /**
     * Set only by the three-argument constructor; no setter and no setField case write it.
     */
    private String data_encoded;

    public TransaksiDetail() {

    }

    /**
     * Fills only the detail id, customer id and encoded data; every other field stays null and so
     * reads back through its getter's default.
     */
    public TransaksiDetail(String id_transaksi_detail, String id_pelanggan, String data_encoded) {
        this.id_transaksi_detail = id_transaksi_detail;
        this.id_pelanggan = id_pelanggan;
        this.data_encoded = data_encoded;
    }

    /**
     * Object.clone copies each field value, so the Strings are shared without effect, but
     * list_typedoubles and transaksiDetail are the same objects in both copies; the class
     * implements Cloneable, so super.clone does not throw.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * A null creation value reads as "0", matching getLast_update but not getNeed_sync, which
     * gives "".
     */
    public String getCreated() {
        if (c == null) return "0";
        return c;
    }

    public String getData_encoded() {
        return data_encoded == null ? "" : data_encoded;
    }

    /**
     * Amount and quantity getters fall back to "0" when NumberUtils.isEmpty reports the raw value
     * empty, whereas the id and text getters below test only for null and fall back to "".
     */
    public String getDiskon() {
        return NumberUtils.isEmpty(diskon) ? "0" : diskon;
    }

    public String getDiskon_note() {
        return NumberUtils.isEmpty(diskon_note) ? "" : diskon_note;
    }

    public String getDiskon_num() {
        return NumberUtils.isEmpty(diskon_num) ? "0" : diskon_num;
    }

    public String getDiskon_num_note() {
        return NumberUtils.isEmpty(diskon_num_note) ? "" : diskon_num_note;
    }

    /**
     * harga, harga_pokok, harga_var and harga_pokok_var are, together with diskon, the names
     * is_typedouble lists; all of them default to "0".
     */
    public String getHarga() {
        return NumberUtils.isEmpty(harga) ? "0" : harga;
    }

    public String getHarga_pokok() {
        return NumberUtils.isEmpty(harga_pokok) ? "0" : harga_pokok;
    }

    public String getHarga_pokok_var() {
        return NumberUtils.isEmpty(harga_pokok_var) ? "0" : harga_pokok_var;
    }

    public String getHarga_var() {
        return NumberUtils.isEmpty(harga_var) ? "0" : harga_var;
    }

    public String getId_item() {
        return id_item == null ? "" : id_item;
    }

    public String getId_pelanggan() {
        return id_pelanggan == null ? "" : id_pelanggan;
    }

    public String getId_stok() {
        return id_stok == null ? "" : id_stok;
    }

    public String getId_transaksi() {
        return id_transaksi == null ? "" : id_transaksi;
    }

    public String getId_transaksi_detail() {
        return id_transaksi_detail == null ? "" : id_transaksi_detail;
    }

    /**
     * Although it is an id, the unit variant uses the numeric pattern and falls back to "0".
     */
    public String getId_unit_var() {
        return NumberUtils.isEmpty(id_unit_var) ? "0" : id_unit_var;
    }

    public String getInternal_note() {
        return internal_note == null ? "" : internal_note;
    }

    public String getInternal_stat() {
        return NumberUtils.isEmpty(internal_stat) ? "0" : internal_stat;
    }

    /**
     * Only null becomes "0"; an empty string is returned unchanged.
     */
    public String getIs_delete() {
        return is_delete == null ? "0" : is_delete;
    }

    public String getItem_note() {
        return item_note == null ? "" : item_note;
    }

    public String getJenis_diskon() {
        return jenis_diskon == null ? "" : jenis_diskon;
    }

    public String getJenis_item() {
        return jenis_item == null ? "" : jenis_item;
    }

    public String getJumlah() {
        return NumberUtils.isEmpty(jumlah) ? "0" : jumlah;
    }

    public String getJumlah_var() {
        return NumberUtils.isEmpty(jumlah_var) ? "0" : jumlah_var;
    }

    /**
     * Defaults to "0" but is not in list_typedoubles, so is_typedouble does not report it as
     * decimal.
     */
    public String getLaba_rugi() {
        return NumberUtils.isEmpty(laba_rugi) ? "0" : laba_rugi;
    }

    public String getLast_update() {
        if (lu == null) return "0";
        return lu;
    }

    public String getMaterial() {
        return material == null ? "" : material;
    }

    public String getNama_item() {
        return nama_item == null ? "" : nama_item;
    }

    /**
     * Unlike the created and last-update values, a null sync marker reads as "" rather than "0".
     */
    public String getNeed_sync() {
        return ns == null ? "" : ns;
    }

    public String getRekap_harga_detail() {
        return NumberUtils.isEmpty(rekap_harga_detail) ? "0" : rekap_harga_detail;
    }

    public String getSatuan() {
        return satuan == null ? "" : satuan;
    }

    public String getSatuan_var() {
        return satuan_var == null ? "" : satuan_var;
    }

    /**
     * Uses the same NumberUtils.isEmpty test as the numeric getters but falls back to "" instead
     * of "0".
     */
    public String getStok_var() {
        return NumberUtils.isEmpty(stok_var) ? "" : stok_var;
    }

    /**
     * Returns null unless setTransaksiDetail was called.
     */
    public TransaksiDetail getTransaksiDetail() {
        return transaksiDetail;
    }

    /*cek jika field ini termasuk typdouble*/
    public boolean is_typedouble(String field_name) {
        // Lowercases the argument and compares it with each listed name, so "Harga_Pokok" becomes
        // "harga_pokok" and matches, while "jumlah" is not listed and returns false; a null
        // argument throws NullPointerException.
        for (String dr : list_typedoubles) {
            if (field_name.toLowerCase().equals(dr)) return true;
        }
        return false;
    }

    /**
     * Writes c, the field behind getCreated.
     */
    public void setCreated(String created) {
        this.c = created;
    }


    public void setDiskon(String diskon) {
        this.diskon = diskon;
    }

    public void setDiskon_note(String diskon_note) {
        this.diskon_note = diskon_note;
    }

    public void setDiskon_num(String diskon_num) {
        this.diskon_num = diskon_num;
    }

    public void setDiskon_num_note(String diskon_num_note) {
        this.diskon_num_note = diskon_num_note;
    }

    /**
     * Assigns by exact, case-sensitive column name, unlike is_typedouble; an unknown name is
     * ignored without error and a null name throws NullPointerException. The keys "lu" and "ns"
     * reach the last-update and sync values, while the creation value and the encoded data cannot
     * be set here.
     */
    public void setField(String fieldName, String value) {
        switch (fieldName) {
            case "id_transaksi_detail":
                id_transaksi_detail = value;
                break;
            case "id_item":
                id_item = value;
                break;
            case "nama_item":
                nama_item = value;
                break;
            case "id_unit_var":
                id_unit_var = value;
                break;
            case "jumlah_var":
                jumlah_var = value;
                break;
            case "stok_var":
                stok_var = value;
                break;
            case "satuan_var":
                satuan_var = value;
                break;
            case "harga_var":
                harga_var = value;
                break;
            case "harga_pokok_var":
                harga_pokok_var = value;
                break;
            case "jumlah":
                jumlah = value;
                break;
            // This case is the only write path for satuan in the class.
            case "satuan":
                satuan = value;
                break;
            case "harga":
                harga = value;
                break;
            case "harga_pokok":
                harga_pokok = value;
                break;
            case "id_stok":
                id_stok = value;
                break;
            case "id_transaksi":
                id_transaksi = value;
                break;
            case "laba_rugi":
                laba_rugi = value;
                break;
            case "rekap_harga_detail":
                rekap_harga_detail = value;
                break;
            case "diskon":
                diskon = value;
                break;
            case "jenis_diskon":
                jenis_diskon = value;
                break;
            case "diskon_num":
                diskon_num = value;
                break;
            case "diskon_note":
                diskon_note = value;
                break;
            case "diskon_num_note":
                diskon_num_note = value;
                break;
            case "item_note":
                item_note = value;
                break;
            case "internal_note":
                internal_note = value;
                break;
            case "internal_stat":
                internal_stat = value;
                break;
            case "jenis_item":
                jenis_item = value;
                break;
            case "material":
                material = value;
                break;
            case "is_delete":
                is_delete = value;
                break;
            case "id_pelanggan":
                id_pelanggan = value;
                break;
            case "lu":
                lu = value;
                break;
            case "ns":
                ns = value;
                break;
        }
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }

    public void setHarga_pokok(String harga_pokok) {
        this.harga_pokok = harga_pokok;
    }

    public void setHarga_pokok_var(String harga_pok_var) {
        this.harga_pokok_var = harga_pok_var;
    }

    public void setHarga_var(String harga_var) {
        this.harga_var = harga_var;
    }

    public void setId_item(String id_item) {
        this.id_item = id_item;
    }

    public void setId_pelanggan(String id_pelanggan) {
        this.id_pelanggan = id_pelanggan;
    }

    public void setId_stok(String id_stok) {
        this.id_stok = id_stok;
    }

    public void setId_transaksi(String id_transaksi) {
        this.id_transaksi = id_transaksi;
    }

    public void setId_transaksi_detail(String id_transaksi_detail) {
        this.id_transaksi_detail = id_transaksi_detail;
    }

    public void setId_unit_var(String id_unit_var) {
        this.id_unit_var = id_unit_var;
    }

    public void setInternal_note(String internal_note) {
        this.internal_note = internal_note;
    }

    public void setInternal_stat(String internal_stat) {
        this.internal_stat = internal_stat;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public void setItem_note(String item_note) {
        this.item_note = item_note;
    }

    public void setJenis_diskon(String jenis_diskon) {
        this.jenis_diskon = jenis_diskon;
    }

    public void setJenis_item(String jenis_item) {
        this.jenis_item = jenis_item;
    }

    public void setJumlah(String jumlah) {
        this.jumlah = jumlah;
    }

    public void setJumlah_var(String jumlah_var) {
        this.jumlah_var = jumlah_var;
    }

    public void setLaba_rugi(String laba_rugi) {
        this.laba_rugi = laba_rugi;
    }

    /**
     * Writes lu, the field behind getLast_update and the "lu" key of setField.
     */
    public void setLast_update(String lu) {
        this.lu = lu;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setNama_item(String nama_item) {
        this.nama_item = nama_item;
    }

    /**
     * Writes ns, the field behind getNeed_sync and the "ns" key of setField.
     */
    public void setNeed_sync(String ns) {
        this.ns = ns;
    }

    public void setRekap_harga_detail(String rekap_harga_detail) {
        this.rekap_harga_detail = rekap_harga_detail;
    }

    public void setSatuan_var(String satuan_var) {
        this.satuan_var = satuan_var;
    }

    public void setStok_var(String stok_var) {
        this.stok_var = stok_var;
    }

    /**
     * Stores the reference as given, and clone will share it between copies.
     */
    public void setTransaksiDetail(TransaksiDetail transaksiDetail) {
        this.transaksiDetail = transaksiDetail;
    }

}
