/*
 * Holds one payment row tied to a transaction id and a return id, filled column by column through
 * setProperty or through the typed setters. Money values (price, paid, change) are kept as strings
 * and read back as "0" when empty. numericFields lists their column keys, so isNumericField can
 * tell callers which keys carry numbers. The cancel flag and creator id default to "0" when null
 * and the payment type name to "", while the payment id, transaction id, type id and note stay
 * null until set.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Payment implements Serializable {

    private String paymentId;
    private String transactionId;
    private String returnId;
    private String price;
    private String paid;
    private String change;
    private String paymentTypeId;
    private String paymentType;
    private String note;

    private String cancelNote;
    private String isCanceled;

    private String isDeleted;
    private String createdDate;
    private String lastUpdated;

    private String createdBy;
    private String lastUpdatedBy;

    /**
     * Column keys for paid, price and change, the same keys setProperty maps to those fields.
     * Entries must stay lower case because isNumericField lowercases only its argument.
     */
    public List<String> numericFields = new ArrayList<String>() {{
        add("dibayar");
        add("harga");
        add("kembalian");
    }};

    /**
     * Only null becomes "0"; an empty string is returned as is, unlike the NumberUtils checks in
     * the money getters.
     */
    public String getCreatedBy() {
        if(createdBy == null){
            return "0";
        }
        return createdBy;
    }

    public String getPaid() {
        if(NumberUtils.isEmpty(paid)){
            return "0";
        }
        return paid;
    }

    public String getPrice() {
        if(NumberUtils.isEmpty(price)){
            return "0";
        }
        return price;
    }

    public String getPaymentTypeId() {
        return paymentTypeId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    /**
     * An empty return id reads as "0", so every payment yields a numeric-looking return id.
     */
    public String getReturnId() {
        if(NumberUtils.isEmpty(returnId)){
            return "0";
        }
        return returnId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getIsCanceled() {
        if(isCanceled == null){
            return "0";
        }
        return isCanceled;
    }

    public String getPaymentType() {
        if(paymentType == null){
            return "";
        }
        return paymentType;
    }

    public String getChange() {
        if(NumberUtils.isEmpty(change)){
            return "0";
        }
        return change;
    }

    public String getNote() {
        return note;
    }

    /**
     * Lowercases the argument before comparing, so "Kembalian" matches "kembalian" and returns
     * true, while "id_pembayaran" returns false. A null argument throws NullPointerException.
     */
    public boolean isNumericField(String field) {
        for (String s : numericFields) {
            if (field.toLowerCase().equals(s)) {
                return true;
            }
        }
        return false;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    /**
     * Keys must match exactly and case-sensitively. Unknown keys are dropped without error, and a
     * null key throws NullPointerException.
     */
    public void setProperty(String key, String value) {
        switch (key) {
            case "id_pembayaran":
                this.paymentId = value;
                break;
            case "id_transaksi":
                this.transactionId = value;
                break;
            case "id_retur":
                this.returnId = value;
                break;
            case "harga":
                this.price = value;
                break;
            case "dibayar":
                this.paid = value;
                break;
            case "kembalian":
                this.change = value;
                break;
            case "id_jenis_bayar":
                this.paymentTypeId = value;
                break;
            case "jenis_bayar":
                this.paymentType = value;
                break;
            case "keterangan":
                this.note = value;
                break;
            case "cancel_note":
                this.cancelNote = value;
                break;
            case "is_cancel":
                this.isCanceled = value;
                break;
            case "is_delete":
                this.isDeleted = value;
                break;
            case "c_date":
                this.createdDate = value;
                break;
            case "lu":
                this.lastUpdated = value;
                break;
            case "c":
                this.createdBy = value;
                break;
            case "ns":
                this.lastUpdatedBy = value;
                break;
        }
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPaymentTypeId(String paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
