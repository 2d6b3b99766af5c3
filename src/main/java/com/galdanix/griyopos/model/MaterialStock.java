/*
 * Represents one stock entry of a material: purchase and expiry dates, buy and sell prices,
 * quantity, supplier and note, all held as strings. Data usually arrives column by column through
 * setByKey, but most fields also have a direct setter. Prices, stock and supplier id fall back to
 * "0" when NumberUtils.isEmpty reports them empty. Dates, note and supplier name fall back to "".
 * The two ids stockId and materialId are returned raw.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;
import java.io.Serializable;

public class MaterialStock implements Serializable {
    /**
     * Prices, quantity and dates are stored unparsed, so any numeric or date handling happens
     * outside this class.
     */
    private String stockId, materialId, supplierId, purchaseId, purchaseDate, buyPrice, sellPrice, stock, note, expiryDate;
    /**
     * These fields have package-private access, so classes in the same package can read or set
     * them without going through setByKey.
     */
    String lastUpdate, nsFlag, deleted;

    /**
     * Filled only by the nama_pemasok column in setByKey, since no setter assigns it.
     */
    private String supplierName;

    public String getBuyPrice() {
        if (NumberUtils.isEmpty(buyPrice))
            return "0";
        return buyPrice;
    }

    public String getSellPrice() {
        if (NumberUtils.isEmpty(sellPrice))
            return "0";
        return sellPrice;
    }

    /**
     * Returns the raw field, so the result is null until setByKey or setMaterialId assigns it.
     */
    public String getMaterialId() {
        return materialId;
    }

    /**
     * An empty supplier id becomes "0" rather than "", unlike getPurchaseId, which only maps null
     * to "".
     */
    public String getSupplierId() {
        if (NumberUtils.isEmpty(supplierId))
            return "0";
        return supplierId;
    }

    public String getPurchaseId() {
        return purchaseId == null ? "" : purchaseId;
    }

    /**
     * Returns the raw field, so the result is null until an id is assigned.
     */
    public String getStockId() {
        return stockId;
    }

    public String getNote() {
        if (NumberUtils.isEmpty(note))
            return "";
        return note;
    }

    public String getSupplierName() {
        if (NumberUtils.isEmpty(supplierName))
            return "";
        return supplierName;
    }

    /**
     * Falls back to "0", so an entry with no stok column still reads as a zero quantity string.
     */
    public String getStock() {
        if (NumberUtils.isEmpty(stock))
            return "0";
        return stock;
    }

    /**
     * Dates fall back to "" instead of a default date, so callers must treat an empty result as no
     * date.
     */
    public String getPurchaseDate() {
        if (NumberUtils.isEmpty(purchaseDate))
            return "";
        return purchaseDate;
    }

    public String getExpiryDate() {
        if (NumberUtils.isEmpty(expiryDate))
            return "";
        return expiryDate;
    }

    // Assigns the field that matches the given column name.
    public void setByKey(String key, String value) {
        // A null key throws NullPointerException from the String switch. Unknown keys are skipped,
        // and a repeated key overwrites the earlier value.
        switch (key) {
            case "id_stok":
                this.stockId = value;
                break;

            case "id_material":
                this.materialId = value;
                break;

            case "id_pemasok":
                this.supplierId = value;
                break;

            case "id_pembelian":
                this.purchaseId = value;
                break;

            case "stok":
                this.stock = value;
                break;

            case "tgl_beli":
                this.purchaseDate = value;
                break;

            case "tgl_exp":
                this.expiryDate = value;
                break;

            case "harga_beli":
                this.buyPrice = value;
                break;

            case "harga_jual":
                this.sellPrice = value;
                break;

            case "keterangan":
                this.note = value;
                break;

            case "nama_pemasok":
                this.supplierName = value;
                break;

            case "lu":
                this.lastUpdate = value;
                break;
            case "ns":
                this.nsFlag = value;
                break;
            case "is_delete":
                this.deleted = value;
                break;

        }
    }

    /**
     * Each setter stores its argument unchanged; a null or empty value is handled later by the
     * matching getter's fallback.
     */
    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setStockId(String stockId) {
        this.stockId = stockId;
    }

    public void setNote(String note) {
        this.note = note;
    }
    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
