/*
 * Records one change to a stocked item. It holds before-and-after pairs for stock, price and base
 * price, plus the quantity, item, transaction and description. Values come in through setByKey
 * with column keys or through four setters. Getters return "" or "0" when an id, the description
 * or the quantity is null, and "0" when NumberUtils.isEmpty reports one of the six price or stock
 * values empty.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;
import java.io.Serializable;

public class StockLog implements Serializable {
    public String getQuantity() {
        return quantity==null?"0":quantity;
    }

    public String getItemId() {
        return itemId==null?"":itemId;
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

    public String getNewBasePrice() {
        return NumberUtils.isEmpty(newBasePrice)?"0":newBasePrice;
    }

    public String getNewStock() {
        return NumberUtils.isEmpty(newStock)?"0":newStock;
    }

    public String getPreviousPrice() {
        return NumberUtils.isEmpty(previousPrice)?"0":previousPrice;
    }
    public String getPreviousBasePrice() {
        return NumberUtils.isEmpty(previousBasePrice)?"0":previousBasePrice;
    }

    public String getPreviousStock() {
        return NumberUtils.isEmpty(previousStock)?"0":previousStock;
    }

    /**
     * Each "pre_" key fills a previous value and each "post_" key fills the matching new value, so
     * one log row yields both sides of the change. Keys are case-sensitive, and "harga" and
     * "harga_dasar" are distinct keys that fill different pairs.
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
            case "id_item": itemId = value;
            break;
            case "pre_harga": previousPrice = value;
            break;
            case "post_harga": newPrice = value;
            break;
            case "pre_harga_dasar": previousBasePrice = value;
            break;
            case "post_harga_dasar": newBasePrice = value;
            break;
            case "pre_stok": previousStock = value;
            break;
            case "post_stok": newStock = value;
            break;
        }
    }

    /**
     * Only the stock pair and the two ids have setters here, so the price pairs and the
     * description can be filled only through setByKey.
     */
    private String logId, userId, itemId, transactionId, previousPrice, newPrice, previousBasePrice, newBasePrice,
            previousStock, newStock,
            description, quantity, nextSequence;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setNewStock(String newStock) {
        this.newStock = newStock;
    }

    public void setPreviousStock(String previousStock) {
        this.previousStock = previousStock;
    }
}
