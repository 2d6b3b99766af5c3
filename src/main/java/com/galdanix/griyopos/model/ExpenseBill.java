/*
 * Holds one expense bill as strings, filled either field by field through setters or key by key
 * through setProperty, which maps stored column names onto fields. Getters handle missing data in
 * three ways: numeric fields fall back to "0" when NumberUtils reports them empty, identifier and
 * text fields fall back to an empty string only when null, and a few return the raw field, which
 * may be null. Since it is Serializable and every field is a String, an instance can be passed
 * whole between components.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;

import java.io.Serializable;

/**
 * Model class representing a bill (tagihan / invoice) for expense.
 * <p>
 * This model holds information about a billed expense,
 * including cost, quantity, deductions, items, and supplier information.
 * </p>
 */
public class ExpenseBill implements Serializable {

    /**
     * Deletion flag as text. getIsDeleted turns null into "0" but returns an empty string
     * unchanged.
     */
    private String isDeleted;
    private String supplierName; // Name of the supplier
    private String unit;         // Unit description
    private String billId;
    private String amount;
    private String balance;
    private String expenseTransactionId;         // Related expense ID
    private String expenseItemId;
    private String supplierId;
    private String purchaseId;
    private String itemName;     // Name of the item
    private String cost;         // Cost of the bill
    private String quantity;    // Quantity of items
    private String description;  // Description of the bill
    /**
     * Bill date is kept as the raw string from its source, with no parsing or format check here.
     */
    private String billDate;
    /**
     * Cash-fund flag as text, read back as "0" when null or empty.
     */
    private String isCashFund;
    private String deduction;

    private String code;
    private String lastUpdated;

    private String note;

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUnit(String amount) {
        this.amount = amount;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    // =========================
    // GETTERS
    // =========================

    public String getCost() {
        // Cost is text, so callers parse it themselves; an unset or empty value reads as "0"
        // rather than null.
        return NumberUtils.isEmpty(cost) ? "0" : cost;
    }

    public String getBillId() {
        // Returns null when no id was set, unlike the supplier and purchase ids below, so callers
        // must check for it.
        return billId;
    }

    public String getBalance() {
        return balance;
    }

    public String getExpenseItemId() {
        return expenseItemId != null ? expenseItemId : "";
    }

    public String getExpenseTransactionId() {
        return expenseTransactionId != null ? expenseTransactionId : "";
    }

    public String getSupplierId() {
        return supplierId != null ? supplierId : "";
    }
    public String getPurchaseId() {
        return purchaseId != null ? purchaseId : "";
    }
    public String getIsDeleted() {
        // Only null falls back here. An empty string set through setProperty("is_delete", "")
        // comes back as "", whereas getIsCashFund would turn the same "" into "0".
        return isDeleted != null ? isDeleted : "0";
    }

    public String getIsCashFund() {
        return NumberUtils.isEmpty(isCashFund) ? "0" : isCashFund;
    }

    public String getQuantity() {
        return NumberUtils.isEmpty(quantity) ? "0" : quantity;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public String getItemName() {
        return itemName != null ? itemName : "";
    }
    public String getSupplierName() {
        return supplierName != null ? supplierName : "";
    }

    public String getAmount() {
        // Returns the stored field unchanged, so the result may be null.
        return amount;
    }

    public String getDeduction() {
        return NumberUtils.isEmpty(deduction) ? "0" : deduction;
    }

    public String getUnit() {
        return unit != null ? unit : "";
    }

    public String getBillDate() {
        // May return null; setBillDate and the "tgl_tagihan" key are the only writers.
        return billDate;
    }

    // =========================
    // SETTERS
    // =========================

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setExpenseItemId(String expenseItemId) {
        this.expenseItemId = expenseItemId;
    }

    public void setExpenseTransactionId(String expenseTransactionId) {
        this.expenseTransactionId = expenseTransactionId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }
    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }
    public void setIsCashFund(String isCashFund) {
        this.isCashFund = isCashFund;
    }

    // =========================
    // DYNAMIC SETTER
    // =========================

    public void setProperty(String key, String value) {

        // Keys are stored column names, and each case writes exactly one field. A key with no
        // matching case is ignored without error. Switching on a String calls hashCode on it, so a
        // null key throws NullPointerException. Passing a null value clears the field, and the
        // getters then apply their defaults.
        switch (key) {

            case "c":
                this.code = value;
                break;

            case "lu":
                this.lastUpdated = value;
                break;

            case "ns":
                this.note = value;
                break;

            case "is_delete":
                this.isDeleted = value;
                break;


            case "id_biaya_transaksi":
                this.expenseTransactionId = value;
                break;

            case "id_biaya_item":
                this.expenseItemId = value;
                break;
            case "id_pemasok":
                this.supplierId = value;
                break;

            case "id_pembelian":
                this.purchaseId = value;
                break;

            case "is_uang_kas":
                this.isCashFund = value;
                break;

            case "nama_pemasok":
                this.supplierName = value;
                break;

            case "nama_item":
                this.itemName = value;
                break;

            // "biaya" and "jumlah" feed numeric getters, so an empty string stored here reads back
            // as "0".
            case "biaya":
                this.cost = value;
                break;

            case "jumlah":
                this.quantity = value;
                break;

            case "keterangan":
                this.description = value;
                break;

            case "tgl_tagihan":
                this.billDate = value;
                break;

            case "pengurang":
                this.deduction = value;
                break;
            case "satuan":
                this.unit = value;
                break;
        }
    }
}
