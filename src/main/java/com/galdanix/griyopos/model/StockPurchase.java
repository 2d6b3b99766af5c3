/*
 * Represents one stock purchase entry keyed to an item through the id_item column rather than a
 * material. Otherwise the fields, fallbacks and column keys follow the same pattern as
 * MaterialStock. Prices, stock and supplier id fall back to "0" when NumberUtils.isEmpty reports
 * them empty. Dates, note and supplier name fall back to "". The stock and item ids are returned
 * raw and can be null.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;
import java.io.Serializable;

public class StockPurchase implements Serializable {
    /**
     * All values are kept as unparsed text, including buy and sell prices, stock quantity and both
     * dates.
     */
    private String stockId, itemId, supplierId, purchaseId, purchaseDate, buyPrice, sellPrice, stock, note, expiryDate;
    /**
     * These fields have package-private access, so other classes in this package can set them
     * directly.
     */
    String lastUpdate, nsFlag, deleted;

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
     * Returns the raw field, so the result is null until setByKey or setItemId assigns it.
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * An empty supplier id reads back as "0", while getPurchaseId turns only null into "".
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
     * Falls back to "0", so an entry with no stok column still yields a zero quantity string.
     */
    public String getStock() {
        if (NumberUtils.isEmpty(stock))
            return "0";
        return stock;
    }

    /**
     * An empty date reads back as "", which callers must treat as no date.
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
        // A null key throws NullPointerException from the String switch. Unknown keys are ignored,
        // and the last value for a repeated key wins.
        switch (key) {
            case "id_stok":
                this.stockId = value;
                break;

            case "id_item":
                this.itemId = value;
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

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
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
    /**
     * Each setter stores its argument unchanged; empty or null values are handled only when the
     * matching getter applies its fallback.
     */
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
