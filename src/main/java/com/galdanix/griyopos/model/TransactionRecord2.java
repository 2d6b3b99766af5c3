package com.galdanix.griyopos.model;

import app.util.NumberUtils;

/**
 * Model class representing a transaction record.
 * <p>
 * Stores details about a single transaction including financial amounts,
 * customer info, date/time, and metadata like points earned/redeemed.
 * </p>
 */
public class TransactionRecord2 {
    public TransactionRecord2() {
    }

    private String transactionId;
    private String customerName;
    private String transactionCode;
    private String branchId;

    private String total;
    private String discount;
    private String subtotal;
    private String tax;

    private String payment; // paid
    private String change;
    private String serviceCharge;

    private String pointsEarned;
    private String pointsRedeemed;

    private String date;
    private String time;

    // Setters
    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    // Getters with default fallback to avoid null or empty string
    public String getTime() {
        return NumberUtils.isEmpty(time) ? "0" : time;
    }

    public String getDate() {
        return NumberUtils.isEmpty(date) ? "0" : date;
    }

    public String getTax() {
        return NumberUtils.isEmpty(tax) ? "0" : tax;
    }

    public String getChange() {
        return NumberUtils.isEmpty(change) ? "0" : change;
    }

    /**
     * Returns the transaction ID, or an empty string if not set.
     */
    public String getTransactionId() {
        return transactionId != null ? transactionId : "";
    }

    /**
     * Returns the transaction code, or an empty string if not set.
     */
    public String getTransactionCode() {
        return transactionCode != null ? transactionCode : "";
    }

    /**
     * Returns the customer name, or an empty string if not set.
     */
    public String getCustomerName() {
        return customerName != null ? customerName : "";
    }

    /**
     * Returns the subtotal, or "0" if not set.
     */
    public String getSubtotal() {
        return NumberUtils.isEmpty(subtotal) ? "0" : subtotal;
    }

    /**
     * Returns the discount, or "0" if not set.
     */
    public String getDiscount() {
        return NumberUtils.isEmpty(discount) ? "0" : discount;
    }

    /**
     * Returns the service charge, or "0" if not set.
     */
    public String getServiceCharge() {
        return NumberUtils.isEmpty(serviceCharge) ? "0" : serviceCharge;
    }

    /**
     * Returns the points earned, or "0" if not set.
     */
    public String getPointsEarned() {
        return NumberUtils.isEmpty(pointsEarned) ? "0" : pointsEarned;
    }

    /**
     * Returns the points redeemed, or "0" if not set.
     */
    public String getPointsRedeemed() {
        return NumberUtils.isEmpty(pointsRedeemed) ? "0" : pointsRedeemed;
    }

    public String getTotal() {
        return NumberUtils.isEmpty(total) ? "0" : total;
    }

    // Setters
    public void setTime(String time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setChange(String change) {
        this.change = change;
    }

    /**
     * Sets the transaction ID.
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Sets the transaction code.
     */
    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    /**
     * Sets the customer name.
     */
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Sets the subtotal amount.
     */
    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    /**
     * Sets the discount amount.
     */
    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /**
     * Sets the service charge.
     */
    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    /**
     * Sets the points earned.
     */
    public void setPointsEarned(String pointsEarned) {
        this.pointsEarned = pointsEarned;
    }

    /**
     * Sets the points redeemed.
     */
    public void setPointsRedeemed(String pointsRedeemed) {
        this.pointsRedeemed = pointsRedeemed;
    }
}
