/*
 * Records one change to a material: its stock and price before and after, the quantity involved,
 * the linked transaction and a description. Rows arrive through setByKey or the setters and are
 * read through getters that substitute defaults. Two default rules are mixed. Quantity, material
 * id, transaction id and description are replaced only when null, so an empty string passes
 * through. The price and stock pairs fall back to "0" whenever NumberUtils.isEmpty reports them
 * empty.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;
import java.io.Serializable;

public class MaterialLog implements Serializable {
    public String getQuantity() {
        // Only null becomes "0"; a quantity set to an empty string is returned as "" rather than
        // "0".
        return quantity==null?"0":quantity;
    }

    public String getMaterialId() {
        return materialId==null?"":materialId;
    }

    public String getTransactionId() {
        return transactionId==null?"":transactionId;
    }

    public String getDescription() {
        return description==null?"":description;
    }

    public String getNewPrice() {
        return NumberUtils.isEmpty(newPrice)?"0":newPrice;
    }

    public String getNewStock() {
        return NumberUtils.isEmpty(newStock)?"0":newStock;
    }

    public String getPreviousPrice() {
        return NumberUtils.isEmpty(previousPrice)?"0":previousPrice;
    }

    public String getPreviousStock() {
        return NumberUtils.isEmpty(previousStock)?"0":previousStock;
    }

    /**
     * Keys must match exactly. The quantity arrives under the short key "c", and each "pre_" key
     * fills a previous value while each "post_" key fills the matching new one. Any key not listed
     * leaves every field unchanged.
     */
    public void setByKey(String key, String value) {
        switch (key) {
            case "id_log": logId = value;
                break;
            case "c": quantity = value;
                break;
            case "ns": nextSequence = value;
                break;
            case "id_transaksi": transactionId = value;
                break;
            case "keterangan": description = value;
                break;
            case "id_user": userId = value;
                break;
            case "id_material": materialId = value;
                break;
            case "pre_harga": previousPrice = value;
                break;
            case "post_harga": newPrice = value;
                break;
            case "pre_stok": previousStock = value;
                break;
            case "post_stok": newStock = value;
                break;
        }
    }

    private String logId, userId, materialId, transactionId, previousPrice, newPrice,
    previousStock, newStock,
            description, quantity, nextSequence;

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNewPrice(String newPrice) {
        this.newPrice = newPrice;
    }

    public void setNewStock(String newStock) {
        this.newStock = newStock;
    }

    public void setPreviousStock(String previousStock) {
        this.previousStock = previousStock;
    }

}
