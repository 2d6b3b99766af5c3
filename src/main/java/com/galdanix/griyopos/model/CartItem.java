package com.galdanix.griyopos.model;

import app.util.NumberUtils;

/**
 * Model class representing an item entry.
 * <p>
 * Stores item code, name, price, and quantity.
 * </p>
 */
public class CartItem {

    /**
     * Default constructor.
     */
    public CartItem() {
        // Empty constructor
    }

    private String itemCode;

    private String itemName;

    private String quantity;

    private String price;

    /**
     * Returns quantity as string, default "0" if null or empty.
     */
    public String getQuantity() {
        return NumberUtils.isEmpty(quantity) ? "0" : quantity;
    }

    /**
     * Returns price as string, default "0" if null or empty.
     */
    public String getPrice() {
        return NumberUtils.isEmpty(price) ? "0" : price;
    }

    /**
     * Returns item name as string, default "0" if null or empty.
     */
    public String getItemName() {
        return NumberUtils.isEmpty(itemName) ? "0" : itemName;
    }

    /**
     * Returns item code as string, default "0" if null or empty.
     */
    public String getItemCode() {
        return NumberUtils.isEmpty(itemCode) ? "0" : itemCode;
    }

    // Setters

    /**
     * Sets the quantity.
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * Sets the price.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Sets the item name.
     */
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * Sets the item code.
     */
    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }
}
