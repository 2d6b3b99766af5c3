package com.galdanix.griyopos.model;

import app.util.NumberUtils;

import java.io.Serializable;

/**
 * Model class representing a price record for an item.
 * <p>
 * Stores the price, quantity, date, and identifiers
 * for the item and price entry.
 * </p>
 */
public class ItemPriceRecord implements Serializable {

    // Identifier for the date-item combination
    private String dateItemId;

    // Date of the price record (string format)
    private String date;

    // Identifier of the item
    private String itemId;

    // Quantity at this price
    private String quantity;

    // Price
    private String price;

    private boolean enabled = false;

    public ItemPriceRecord() {
        // Default constructor
    }

    /**
     * Returns the price of the item, or "0" if it is null or empty.
     */
    public String getPrice() {
        return NumberUtils.isEmpty(price) ? "0" : price;
    }

    /**
     * Returns the item ID, or an empty string if it is null or empty.
     */
    public String getItemId() {
        return NumberUtils.isEmpty(itemId) ? "" : itemId;
    }

    /**
     * Returns the quantity of items, or "0" if it is null or empty.
     */
    public String getQuantity() {
        return NumberUtils.isEmpty(quantity) ? "0" : quantity;
    }

    /**
     * Returns the date of the record, or an empty string if it is null or empty.
     */
    public String getDate() {
        return NumberUtils.isEmpty(date) ? "" : date;
    }

    /**
     * Returns the dateItemId, or an empty string if it is null or empty.
     */
    public String getDateItemId() {
        return NumberUtils.isEmpty(dateItemId) ? "" : dateItemId;
    }

    // Setters

    public void setPrice(String price) {
        this.price = price;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateItemId(String dateItemId) {
        this.dateItemId = dateItemId;
    }

    /**
     * Sets a property based on a field key.
     *
     * @param key   The property key.
     * @param value The value to set.
     */
    public void setProperty(String key, String value) {
        switch (key) {
            case "tgl_id_item":
                this.setDateItemId(value);
                break;
            case "id_item":
                this.setItemId(value);
                break;
            case "jumlah":
                this.setQuantity(value);
                break;
            case "harga":
                this.setPrice(value);
                break;
            case "tgl":
                this.setDate(value);
                break;
            default:
                break;
        }
    }
}
