/*
 * A serializable holder that pairs two TransaksiDetail objects, item_retur and item_old, with a
 * detail id and several string fields. String getters replace only null, with "0" for counts and
 * amounts and "" for text, so an empty string passes through unchanged. The TransaksiDetail
 * getters and setters hand over the same object reference in both directions. Serializing a Retur
 * whose items are non-null succeeds only if TransaksiDetail is itself Serializable; otherwise
 * ObjectOutputStream throws NotSerializableException.
 */
package com.galdanix.griyopos.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Retur implements Serializable {

    private String id_transaksi_detail;
    private TransaksiDetail item_retur;
    private TransaksiDetail item_old;

    private String jumlah_item; //jumlah item yang diretur

    private String keterangan;

    private String jenis_retur;
    private String uang_retur_jenis;
    private String uang_retur_jumlah;

    public Retur() {
    }

    /**
     * Returns the stored reference itself, so changes a caller makes to it are seen through this
     * Retur as well; it is null until setItem_retur is called.
     */
    public TransaksiDetail getItem_retur() {
        return item_retur;
    }

    public TransaksiDetail getItem_old() {
        return item_old;
    }

    public String getJenis_retur() {
        return jenis_retur == null ? "" : jenis_retur;
    }

    public String getId_transaksi_detail() {
        return id_transaksi_detail == null ? "" : id_transaksi_detail;
    }

    /**
     * A null count reads as "0", but a stored value is returned as given, whether or not it is
     * numeric.
     */
    public String getJumlah_item() {
        return jumlah_item == null ? "0" : jumlah_item;
    }

    public String getKeterangan() {
        return keterangan == null ? "" : keterangan;
    }

    public String getUang_retur_jenis() {
        return uang_retur_jenis == null ? "" : uang_retur_jenis;
    }

    /**
     * Defaults to "0" like jumlah_item, while the text field uang_retur_jenis defaults to "".
     */
    public String getUang_retur_jumlah() {
        return uang_retur_jumlah == null ? "0" : uang_retur_jumlah;
    }

    public void setId_transaksi_detail(String id_transaksi_detail) {
        this.id_transaksi_detail = id_transaksi_detail;
    }

    public void setItem_old(TransaksiDetail item_old) {
        this.item_old = item_old;
    }

    public void setItem_retur(TransaksiDetail item_retur) {
        this.item_retur = item_retur;
    }

    public void setJenis_retur(String jenis_retur) {
        this.jenis_retur = jenis_retur;
    }

    public void setJumlah_item(String jumlah_item) {
        this.jumlah_item = jumlah_item;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public void setUang_retur_jenis(String uang_retur_jenis) {
        this.uang_retur_jenis = uang_retur_jenis;
    }

    public void setUang_retur_jumlah(String uang_retur_jumlah) {
        this.uang_retur_jumlah = uang_retur_jumlah;
    }
}
