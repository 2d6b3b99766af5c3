/*
 * Holds one named alternative price as strings, plus a selection flag that starts false and is set
 * only through setSelected.
 */
package com.galdanix.griyopos.model;

import androidx.annotation.Keep;

import app.util.NumberUtils;

import java.io.Serializable;

@Keep
public class HargaLain implements Serializable {
    private String nama;
    private String harga;
    private boolean selected = false;

    /**
     * When NumberUtils.isEmpty treats the stored value as empty, "0" is returned, so callers get a
     * numeric default instead of null.
     */
    public String getHarga() {
        return NumberUtils.isEmpty(harga) ? "0" : harga;
    }

    public String getNama() {
        return nama == null ? "" : nama;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only the keys "nama" and "harga" are handled, and other keys are ignored.
     */
    public void setField(String field, String val) {
        switch (field) {
            case "nama":
                this.nama = val;
                break;
            case "harga":
                this.harga = val;
                break;
        }
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
