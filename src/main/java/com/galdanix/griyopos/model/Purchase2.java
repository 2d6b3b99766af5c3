/*
 * Holds one purchase header: supplier, totals, paid amount, extra cost, cash-flow and processed
 * flags, a reference and audit columns. Rows are loaded column by column through setProperty, and
 * the typed setters fill the same fields directly. Getters turn missing values into defaults so
 * callers never see null from them: "0" for money, supplier id, flags, invoice number, creator and
 * lastUpdated, and "" for the created date, reference, description and supplier name. approvedBy,
 * branch, warehouse and idPurchase are returned unchanged and may be null.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;

import java.io.Serializable;

public class Purchase2 implements Serializable {
    private String invoiceNumber;
    private String createdDate;
    private String approvedBy;
    private String warehouse;
    private String branch;
    private String idPurchase;
    private String idSupplier;
    private String supplierName;
    private String name;
    private String reference;
    private String total;
    private String paid;
    private String isCashFlow;
    private String description;
    private String isProcessed;
    private String extraCost;

    /**
     * These four have package access, so other classes in this package can assign them without
     * setters.
     */
    String createdBy;
    String lastUpdated;
    String lastUpdatedBy;
    String isDeleted;

    public String getExtraCost() {
        if(NumberUtils.isEmpty(extraCost)){
            return "0";
        }
        return extraCost;
    }

    /**
     * An empty invoice number reads as "0", the same default the numeric fields use.
     */
    public String getInvoiceNumber() {
        if(NumberUtils.isEmpty(invoiceNumber)){
            return "0";
        }
        return invoiceNumber;
    }

    public String getCreatedDate() {
        if (createdDate == null) {
            return "";
        }
        return createdDate;
    }

    public String getReference(){
        if(reference == null){
            return "";
        }
        return reference;
    }

    /**
     * Only null is replaced; an empty string comes back unchanged.
     */
    public String getCreatedBy() {
        if (createdBy == null) {
            return "0";
        }
        return createdBy;
    }

    /**
     * An empty paid amount reads as "0", the same default getTotal and getExtraCost use.
     */
    public String getPaid() {
        if (NumberUtils.isEmpty(paid)) {
            return "0";
        }
        return paid;
    }

    public String getApprovedBy() {
        return approvedBy;
    }

    public String getBranch() {
        return branch;
    }

    /**
     * An empty supplier id reads as "0" rather than null or empty.
     */
    public String getIdSupplier() {
        if (NumberUtils.isEmpty(idSupplier)) {
            return "0";
        }
        return idSupplier;
    }

    /**
     * Unlike getIsCashFlow, this replaces only null, so an empty isProcessed string is returned as
     * is and does not equal "0".
     */
    public String getIsProcessed() {
        if (isProcessed == null) {
            return "0";
        }
        return isProcessed;
    }

    public String getIsCashFlow() {
        if (NumberUtils.isEmpty(isCashFlow)) {
            return "0";
        }
        return isCashFlow;
    }

    public String getDescription() {
        if(description == null){
            return "";
        }
        return description;
    }

    /**
     * Falls back to "0", whereas getCreatedDate falls back to "", so the two date-like getters
     * differ on empty input.
     */
    public String getLastUpdated() {
        if(NumberUtils.isEmpty(lastUpdated)){
            return "0";
        }
        return lastUpdated;
    }

    public String getSupplierName() {
        if(supplierName == null){
            return "";
        }
        return supplierName;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public String getTotal() {
        if(NumberUtils.isEmpty(total)){
            return "0";
        }
        return total;
    }

    public String getIdPurchase() {
        return idPurchase;
    }

    public void setExtraCost(String extraCost) {
        this.extraCost = extraCost;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setReference(String reference){
        this.reference = reference;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    /**
     * Maps stored column keys to fields, case-sensitively; "col1" fills reference and "biaya_lain"
     * fills extraCost. Unknown keys are ignored, including any for invoice number, approval,
     * warehouse or branch, and a null key throws NullPointerException.
     */
    public void setProperty(String key, String value){
        switch (key){
            case "id_pembelian":
                this.idPurchase = value;
                break;
            case "nama":
                this.name = value;
                break;
            case "id_pemasok":
                this.idSupplier = value;
                break;
            case "nama_pemasok":
                this.supplierName = value;
                break;
            case "total":
                this.total = value;
                break;
            case "dibayar":
                this.paid = value;
                break;
            case "is_uang_kas":
                this.isCashFlow = value;
                break;
            case "keterangan":
                this.description = value;
                break;
            case "biaya_lain":
                this.extraCost = value;
                break;
            case "is_proses":
                this.isProcessed = value;
                break;
            // The reference is carried in the generic "col1" column.
            case "col1":
                this.reference = value;
                break;
            case "c_date":
                this.createdDate = value;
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
        }
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setIdSupplier(String idSupplier) {
        this.idSupplier = idSupplier;
    }

    public void setIsProcessed(String isProcessed) {
        this.isProcessed = isProcessed;
    }

    public void setIsCashFlow(String isCashFlow) {
        this.isCashFlow = isCashFlow;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setIdPurchase(String idPurchase) {
        this.idPurchase = idPurchase;
    }
}
