/*
 * Holds one sales transaction as strings: customer, table and queue, tax, discounts, fees, totals
 * and profit, job status, notes, grouping and payment fields. Rows are loaded column by column
 * through setByKey, whose keys are the column names, and single values are changed through
 * setters. The moneyKeys list, checked by isMoneyKey, tells callers which column keys carry money
 * amounts, and every entry in it matches a setByKey case exactly. Getters substitute defaults by
 * two rules: some replace only null, others replace whatever NumberUtils.isEmpty reports empty.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionRecord implements Serializable {

    /**
     * Every value is kept as the raw string from its column, and no getter parses, trims or
     * validates it, so a number such as "25000" or a flag such as "1" stays text. processDate,
     * finishDate, paidDate, pickupDate and taxType are written by setByKey but have no getter in
     * this class.
     */
    private String customerId, transactionId, tableNumber, quantity, option,
            isReturn, isDelivery, points, taxType, tax, taxVat,
            initialTotal, extraDiscount, discountNote, discountType,
            adminFee, isDeleted,
            totalPrice, profit, pickupDate, isPriority,
            deliveryFee, plannedFinish, deliveryCalc, processDate,
            cancelNote, orderNote, internalNote, groupNumber,
            groupPrice, firstGroupDate, jobStatus, jobProgress, jobNote, createdDate, infoDetails,
            createdBy, lastUpdated, nextSequence, transactionCode, paid, queueNumber, isNonCash,
            customerFreeName, customerName, finishDate, isCancel, paidDate, technicianName;

    /**
     * Lists the column keys whose values are money amounts. Each instance builds its own list
     * through an anonymous ArrayList subclass (double-brace initialisation). The list is public
     * and mutable, so a caller adding a key changes what isMoneyKey answers for that object only.
     */
    public List<String> moneyKeys = new ArrayList<String>() {{
        add("dibayar");
        add("rekap_harga_total");
        add("rekap_harga_awal");
        add("pajak");
        add("delivery");
        add("admin_fee");
        add("laba_rugi");
    }};

    public String getCustomerId() {
        return customerId==null?"":customerId;
    }

    public String getTransactionId() {
        return transactionId==null?"":transactionId;
    }

    public String getCustomerName() {
        return customerName==null?"":customerName;
    }

    public String getCustomerFreeName() {
        return customerFreeName==null?"":customerFreeName;
    }

    public String getTechnicianName() {
        return technicianName==null?"":technicianName;
    }



    public String getGroupNumber() {
        return groupNumber==null?"":groupNumber;
    }

    public String getTableNumber() {
        // Both an empty value and "0" mean there is no table and show as "-". For example, "0"
        // gives "-" whichever branch catches it, and "12" gives "12".
        return NumberUtils.isEmpty(tableNumber)?"-":tableNumber.equals("0")?"-":tableNumber;
    }

    public String getQueueNumber() {
        return NumberUtils.isEmpty(queueNumber)?"0":queueNumber;
    }

    public String getOption() {
        return NumberUtils.isEmpty(option)?"0":option;
    }

    /**
     * tax and taxVat are separate columns that each fall back to "0" on their own; getTax never
     * adds taxVat.
     */
    public String getTax() {
        return NumberUtils.isEmpty(tax)?"0":tax;
    }

    public String getTaxVat() {
        return NumberUtils.isEmpty(taxVat)?"0":taxVat;
    }

    public String getAdminFee() {
        return NumberUtils.isEmpty(adminFee)?"0":adminFee;
    }

    public String getPoints() {
        return NumberUtils.isEmpty(points)?"0":points;
    }

    public String getInitialTotal() {
        return NumberUtils.isEmpty(initialTotal)?"0":initialTotal;
    }

    public String getTotalPrice() {
        return NumberUtils.isEmpty(totalPrice)?"0":totalPrice;
    }

    public String getProfit() {
        return NumberUtils.isEmpty(profit)?"0":profit;
    }

    public String getPlannedFinish() {
        return plannedFinish==null?"":plannedFinish;
    }

    public String getCreatedDate() {
        return createdDate==null?"":createdDate;
    }

    /**
     * The creator defaults to "0", not "", and only when null, so an empty string is returned as
     * is.
     */
    public String getCreatedBy() {
        return createdBy==null?"0":createdBy;
    }

    public String getQuantity() {
        return quantity==null?"0":quantity;
    }

    public String getCancelNote() {
        return cancelNote==null?"":cancelNote;
    }

    public String getOrderNote() {
        return orderNote==null?"":orderNote;
    }

    public String getInternalNote() {
        return internalNote==null?"":internalNote;
    }

    /**
     * jobStatus defaults to "0", while jobProgress and jobNote below default to ""; all three
     * replace only null.
     */
    public String getJobStatus() {
        return jobStatus==null?"0":jobStatus;
    }

    public String getJobProgress() {
        return jobProgress==null?"":jobProgress;
    }

    public String getIsPriority() {
        return isPriority==null?"0":isPriority;
    }

    public String getInfoDetails() {
        return infoDetails==null?"":infoDetails;
    }

    public String getTransactionCode() {
        return transactionCode==null?"":transactionCode;
    }

    /**
     * isDeleted, isCancel, isDelivery and isPriority default to "0" on null only, so an empty
     * string from a column is returned as "" rather than "0".
     */
    public String getIsDeleted() {
        return isDeleted==null?"0":isDeleted;
    }

    public String getIsCancel() {
        return isCancel==null?"0":isCancel;
    }

    public String getDeliveryFee() {
        return NumberUtils.isEmpty(deliveryFee)?"0":deliveryFee;
    }

    public String getIsDelivery() {
        return isDelivery==null?"0":isDelivery;
    }

    public String getDeliveryCalc() {
        // This is the only fallback here that is "1" rather than "0" or "", so an unset delivery
        // calculation value reads as "1".
        return NumberUtils.isEmpty(deliveryCalc)?"1":deliveryCalc;
    }

    public String getPaid() {
        return NumberUtils.isEmpty(paid)?"0":paid;
    }

    public String getGroupPrice() {
        // Only null becomes "0"; an empty group price is returned as "", unlike the isEmpty-based
        // money getters.
        return groupPrice==null?"0":groupPrice;
    }

    public String getFirstGroupDate() {
        return firstGroupDate==null?"":firstGroupDate;
    }

    public String getJobNote() {
        return jobNote==null?"":jobNote;
    }

    public String getIsNonCash() {
        // isNonCash and isReturn (below) default to "" rather than "0" like the other flags, so
        // for an unset flag a caller testing equals("0") gets false.
        return isNonCash==null?"":isNonCash;
    }

    public String getExtraDiscount() {
        return NumberUtils.isEmpty(extraDiscount)?"0":extraDiscount;
    }

    public String getIsReturn() {
        return isReturn==null?"":isReturn;
    }

    public String getDiscountNote() {
        return discountNote==null?"":discountNote;
    }

    public String getDiscountType() {
        return discountType==null?"":discountType;
    }

    /**
     * Lowercases the key with the default locale and compares the whole string to each entry. For
     * example, "PAJAK" becomes "pajak" and returns true, while "pajak_vat" returns false. A null
     * key throws NullPointerException. setByKey itself is case-sensitive, so "PAJAK" counts as a
     * money key here yet fills no field there.
     */
    public boolean isMoneyKey(String key) {
        for (String i : moneyKeys) {
            if (key.toLowerCase().equals(i)) return true;
        }
        return false;
    }

    // Stores a column value in the matching field; unknown keys are ignored.
    public void setByKey(String key, String value) {
        // Keys that share a root are distinct cases: "pajak" fills tax, "pajak_vat" fills taxVat
        // and "pajak_jenis" fills taxType, so the full key must match exactly. The key for
        // infoDetails is written in camel case, unlike the underscore keys, and a repeated key
        // keeps its last value.
        switch (key) {
            case "laba_rugi":
                profit = value;
                break;
            case "delivery":
                deliveryFee = value;
                break;
            case "delivery_calc":
                deliveryCalc = value;
                break;
            case "id_transaksi":
                transactionId = value;
                break;
            case "c":
                quantity = value;
                break;
            case "c_date":
                createdDate = value;
                break;
            case "c_by":
                createdBy = value;
                break;
            case "ns":
                nextSequence = value;
                break;
            case "lu":
                lastUpdated = value;
                break;
            case "id_pelanggan":
                customerId = value;
                break;
            case "nama_pelanggan":
                customerName = value;
                break;
            case "nama_pelanggan_bebas":
                customerFreeName = value;
                break;
            case "nama_teknisi":
                technicianName = value;
                break;
            case "harga_group_tanggal":
                groupPrice = value;
                break;
            case "tgl_proses":
                processDate = value;
                break;
            case "tgl_selesai":
                finishDate = value;
                break;
            case "tgl_lunas":
                paidDate = value;
                break;
            case "tgl_ambil":
                pickupDate = value;
                break;
            case "num_queue":
                queueNumber = value;
                break;
            case "meja":
                tableNumber = value;
                break;
            case "opsi":
                option = value;
                break;
            case "pajak_jenis":
                taxType = value;
                break;
            case "pajak":
                tax = value;
                break;
            case "pajak_vat":
                taxVat = value;
                break;
            case "diskon_plus":
                extraDiscount = value;
                break;
            case "diskon_plus_note":
                discountNote = value;
                break;
            case "diskon_plus_jenis":
                discountType = value;
                break;
            case "admin_fee":
                adminFee = value;
                break;
            case "poin":
                points = value;
                break;
            case "rekap_harga_awal":
                initialTotal = value;
                break;
            case "rekap_harga_total":
                totalPrice = value;
                break;
            case "rencana_selesai":
                plannedFinish = value;
                break;
            case "catatan_order":
                orderNote = value;
                break;
            case "catatan_internal":
                internalNote = value;
                break;
            case "status_pekerjaan":
                jobStatus = value;
                break;
            case "status_pekerjaan_progress":
                jobProgress = value;
                break;
            case "status_pekerjaan_catatan":
                jobNote = value;
                break;
            case "dibayar":
                paid = value;
                break;
            case "num_group_tanggal":
                groupNumber = value;
                break;
            case "first_group_tanggal":
                firstGroupDate = value;
                break;
            case "is_delivery":
                isDelivery = value;
                break;
            case "is_priority":
                isPriority = value;
                break;
            case "is_delete":
                isDeleted = value;
                break;
            case "is_retur":
                isReturn = value;
                break;
            case "is_cancel":
                isCancel = value;
                break;
            case "is_non_cash":
                isNonCash = value;
                break;
            case "cancel_note":
                cancelNote = value;
                break;
            case "kode_transaksi":
                transactionCode = value;
                break;
            case "infoDetails":
                infoDetails = value;
                break;

        }
    }

    /**
     * The points are stored as given; getPoints returns "0" in place of a value that
     * NumberUtils.isEmpty reports empty.
     */
    public void setPoints(String points) {
        this.points = points;
    }

    public void setAdminFee(String adminFee) {
        this.adminFee = adminFee;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public void setFirstGroupDate(String firstGroupDate) {
        this.firstGroupDate = firstGroupDate;
    }

    public void setGroupPrice(String groupPrice) {
        this.groupPrice = groupPrice;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setInfoDetails(String infoDetails) {
        this.infoDetails = infoDetails;
    }

    public void setPlannedFinish(String plannedFinish) {
        this.plannedFinish = plannedFinish;
    }

    public void setCancelNote(String cancelNote) {
        this.cancelNote = cancelNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public void setInternalNote(String internalNote) {
        this.internalNote = internalNote;
    }

    public void setDeliveryFee(String deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public void setDeliveryCalc(String deliveryCalc) {
        this.deliveryCalc = deliveryCalc;
    }

    /**
     * Storing "0" here makes getTableNumber show "-", the same as having no table.
     */
    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public void setQueueNumber(String queueNumber) {
        this.queueNumber = queueNumber;
    }

    public void setExtraDiscount(String extraDiscount) {
        this.extraDiscount = extraDiscount;
    }

    public void setDiscountNote(String discountNote) {
        this.discountNote = discountNote;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerFreeName(String customerFreeName) {
        this.customerFreeName = customerFreeName;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public void setIsCancel(String isCancel) {
        this.isCancel = isCancel;
    }

    public void setIsDelivery(String isDelivery) {
        this.isDelivery = isDelivery;
    }
}
