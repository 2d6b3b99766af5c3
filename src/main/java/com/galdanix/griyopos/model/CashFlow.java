/*
 * Represents one row of cash movement whose fields are filled column by column through setByKey
 * and read back through getters with fallbacks. The row can link to a transaction, a payment or an
 * expense through separate id fields, and it carries the amounts tunai, non_tunai and pengurang as
 * strings. Getters that guard with NumberUtils.isEmpty turn blank amounts into "0" or "". Getters
 * that guard with a null test turn only null into their fallback.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;
import java.io.Serializable;

public class CashFlow implements Serializable {
    /**
     * Every id is kept as a String; getters for missing ids return "" except getPaymentTypeId and
     * getCashCode, which return "0".
     */
    private String cashFlowId, transactionId, paymentId, expenseId, paymentType, paymentTypeId, cashCode;
    private String tunai, nonTunai, deduction, cDate, inOut, note;
    private String supplierName, expenseName;
    /**
     * Flag values are stored exactly as received from setByKey; no parsing to boolean happens in
     * this class.
     */
    private String isCancelBayar, isDeleteBiaya, isDelete;
    private String lastUpdate, nsFlag;

    public void setNote(String note) {
        this.note = note;
    }
    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setNonTunai(String nonTunai) {
        this.nonTunai = nonTunai;
    }

    public void setTunai(String tunai) {
        this.tunai = tunai;
    }

    public String getCDate() {
        return cDate == null ? "" : cDate;
    }

    public String getCashCode() {
        return cashCode == null ? "0" : cashCode;
    }

    public String getCashFlowId() {
        return cashFlowId == null ? "" : cashFlowId;
    }

    public String getPaymentTypeId() {
        if (NumberUtils.isEmpty(paymentTypeId))
            return "0";
        return paymentTypeId;
    }

    public String getPaymentId() {
        return paymentId == null ? "" : paymentId;
    }

    public String getExpenseId() {
        return expenseId == null ? "" : expenseId;
    }

    public String getTransactionId() {
        return transactionId == null ? "" : transactionId;
    }

    /**
     * A missing direction defaults to "in", so a row with no in_out value is read as incoming.
     */
    public String getInOut() {
        if (NumberUtils.isEmpty(inOut))
            return "in";
        return inOut;
    }

    /**
     * Returns "" for any value NumberUtils.isEmpty treats as empty, so callers can compare the
     * result with a string without a null check.
     */
    public String getIsCancelBayar() {
        if (NumberUtils.isEmpty(isCancelBayar))
            return "";
        return isCancelBayar;
    }

    /**
     * Returns the field without a fallback, so the result is null until setByKey receives
     * "is_delete" or the field is otherwise assigned.
     */
    public String getIsDelete() {
        return isDelete;
    }

    public String getIsDeleteBiaya() {
        if (NumberUtils.isEmpty(isDeleteBiaya))
            return "";
        return isDeleteBiaya;
    }

    public String getPaymentType() {
        if (NumberUtils.isEmpty(paymentType))
            return "";
        return paymentType;
    }

    public String getNote() {
        return note == null ? "" : note;
    }

    /**
     * Null becomes "0", matching the fallback StoreProfile uses for its own lastUpdate.
     */
    public String getLastUpdate() {
        return lastUpdate == null ? "0" : lastUpdate;
    }

    public String getSupplierName() {
        return supplierName == null ? "" : supplierName;
    }

    public String getExpenseName() {
        return expenseName == null ? "" : expenseName;
    }

    /**
     * The amount fields tunai and non_tunai fall back to "0", but the deduction getter below falls
     * back to "".
     */
    public String getNonTunai() {
        if (NumberUtils.isEmpty(nonTunai))
            return "0";
        return nonTunai;
    }

    /**
     * An empty deduction comes back as "", not "0", so a caller summing it with the other amounts
     * must handle the empty string.
     */
    public String getDeduction() {
        if (NumberUtils.isEmpty(deduction))
            return "";
        return deduction;
    }

    public String getTunai() {
        if (NumberUtils.isEmpty(tunai))
            return "0";
        return tunai;
    }

    public void setCDate(String cDate) {
        this.cDate = cDate;
    }

    // Assigns the field that matches the given column name.
    public void setByKey(String key, String value) {
        // Switching on a String calls key.hashCode(), so a null key throws NullPointerException. A
        // key that matches no case is silently ignored, and a repeated key overwrites the earlier
        // value. The value is stored unchecked, so a null value simply leaves the getter fallback
        // in effect.
        switch (key) {
            case "c_date":
                this.cDate = value;
                break;

            case "tunai":
                this.tunai = value;
                break;

            case "non_tunai":
                this.nonTunai = value;
                break;

            // The single-letter column "c" fills cashCode, which getCashCode reads back with a "0"
            // fallback.
            case "c":
                this.cashCode = value;
                break;

            case "id_cash_flow":
                this.cashFlowId = value;
                break;

            case "id_jenis_bayar":
                this.paymentTypeId = value;
                break;

            case "id_pembayaran":
                this.paymentId = value;
                break;

            case "id_pengeluaran":
                this.expenseId = value;
                break;

            case "id_transaksi":
                this.transactionId = value;
                break;

            case "in_out":
                this.inOut = value;
                break;

            case "pengurang":
                this.deduction = value;
                break;

            case "jenis_bayar":
                this.paymentType = value;
                break;

            case "keterangan":
                this.note = value;
                break;

            case "nama_pemasok":
                this.supplierName = value;
                break;

            case "nama_pengeluaran":
                this.expenseName = value;
                break;

            // The "lu" column fills lastUpdate, which getLastUpdate returns with a "0" fallback.
            case "lu":
                this.lastUpdate = value;
                break;
            case "ns":
                this.nsFlag = value;
                break;
            case "is_cancel_bayar":
                this.isCancelBayar = value;
                break;

            case "is_delete":
                this.isDelete = value;
                break;

            case "is_delete_biaya":
                this.isDeleteBiaya = value;
                break;
        }
    }

    public void setPaymentTypeId(String paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setExpenseId(String expenseId) {
        this.expenseId = expenseId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setInOut(String inOut) {
        this.inOut = inOut;
    }
}
