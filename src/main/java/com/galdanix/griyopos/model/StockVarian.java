/*
 * A two-field serializable holder, filled through its setters or through setField with the keys
 * "id_stok" and "jumlah". getJumlah returns "0" when NumberUtils.isEmpty reports the value empty,
 * and getId_stok returns the raw field, which may be null.
 */
package com.galdanix.griyopos.model;

import androidx.annotation.Keep;

import app.util.NumberUtils;

import java.io.Serializable;

@Keep
public class StockVarian implements Serializable {
    String id_stok;
    String jumlah;

    public String getId_stok() {
        return id_stok;
    }

    public String getJumlah() {
        if (NumberUtils.isEmpty(jumlah))
            return "0";
        else
            return jumlah;
    }

    /**
     * Any key other than the two cases is ignored and leaves both fields unchanged.
     */
    public void setField(String key, String value) {
        switch (key) {
            case "id_stok" -> id_stok = value;
            case "jumlah" -> jumlah = value;
        }
    }

    public void setId_stok(String id_stok) {
        this.id_stok = id_stok;
    }

    public void setJumlah(String jumlah) {
        this.jumlah = jumlah;
    }
}
