/*
 * Holds one debt row, filled one column at a time through setProperty, whose keys are the stored
 * column names, such as "utang" for the amount and "nama_pemasok" for the supplier name. The
 * getters replace missing values with defaults, so callers get strings rather than null: "" for
 * text and ids, "0" for the amount and "1" for the isDebt flag. The typed setters cover only the
 * ids, description, amount and createdDate.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;

import java.io.Serializable;

public class Debt implements Serializable {
    private String idDebt;
    private String idSupplier;
    private String idPurchase;
    private String debt;
    private String description;
    private String createdDate;
    private String createdBy;
    private String lastUpdated;
    private String lastUpdatedBy;
    private String isDeleted;
    private String supplierName;
    private String isDebt;
    private String lastPaymentDate;

    public String getCreatedDate() {
        if(createdDate == null){
            return "";
        }
        return createdDate;
    }

    public String getIdSupplier() {
        if(idSupplier == null){
            return "";
        }
        return idSupplier;
    }

    public String getIdPurchase() {
        if(idPurchase == null){
            return "";
        }
        return idPurchase;
    }

    public String getIdDebt() {
        if(idDebt == null){
            return "";
        }
        return idDebt;
    }

    /**
     * Only null is replaced, and with "1" rather than "0", so a row without this column reads as a
     * debt; an empty string is returned unchanged.
     */
    public String getIsDebt() {
        if(isDebt == null){
            return "1";
        }
        return isDebt;
    }

    public String getDescription() {
        if(description == null){
            return "";
        }
        return description;
    }

    public String getSupplierName() {
        if(supplierName == null){
            return "";
        }
        return supplierName;
    }

    public String getLastPaymentDate() {
        if(lastPaymentDate == null){
            return "";
        }
        return lastPaymentDate;
    }

    /**
     * Falls back to "0" whenever NumberUtils.isEmpty reports the amount empty, so an unset amount
     * reads as zero.
     */
    public String getDebt() {
        if(NumberUtils.isEmpty(debt)){
            return "0";
        }
        return debt;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Keys match exactly and case-sensitively. An unknown key is ignored without error, and a null
     * key throws NullPointerException because a switch on a String dereferences it. A repeated key
     * overwrites the earlier value.
     */
    public void setProperty(String key, String value){
        switch (key){
            case "id_utang":
                this.idDebt = value;
                break;
            case "id_pembelian":
                this.idPurchase = value;
                break;
            case "id_pemasok":
                this.idSupplier = value;
                break;
            case "utang":
                this.debt = value;
                break;
            case "keterangan":
                this.description = value;
                break;
            case "c_date":
                this.createdDate = value;
                break;
            case "c":
                this.createdBy = value;
                break;
            case "lu":
                this.lastUpdated = value;
                break;
            case "ns":
                this.lastUpdatedBy = value;
                break;
            case "is_delete":
                this.isDeleted= value;
                break;
            case "nama_pemasok":
                this.supplierName = value;
                break;
            case "tgl_terakhir":
                this.lastPaymentDate = value;
                break;
            case "is_utang":
                this.isDebt = value;
                break;
        }
    }

    public void setIdSupplier(String idSupplier) {
        this.idSupplier = idSupplier;
    }

    public void setIdPurchase(String idPurchase) {
        this.idPurchase = idPurchase;
    }

    public void setIdDebt(String idDebt) {
        this.idDebt = idDebt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDebt(String debt) {
        this.debt = debt;
    }

}
