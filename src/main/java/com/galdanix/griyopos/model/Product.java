/*
 * Carries a product's catalogue data as plain strings: identifiers and codes, names, prices and
 * costs, stock levels, physical attributes, category and brand ids, an image address, flags and
 * free text. Unlike Debt, Payment or Purchase2, it has no setProperty method and no defaults, so
 * every getter returns exactly what its setter last stored, or null if that setter never ran. No
 * field is checked or derived from another; profit, for example, is stored as given and not
 * computed from price and cost. Because every field is a String, the class serializes without
 * extra work.
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class Product implements Serializable {

    private String idProduct;
    private String code;
    private String shortName;
    private String status;
    private String barcode;
    /**
     * price, purchasePrice, cost, profit, discount and tax are unparsed strings. Callers must
     * parse them and handle null, since no getter substitutes "0".
     */
    private String price;
    /**
     * Flags such as isActive and isFavorite are strings, not booleans, and the class places no
     * limit on their values.
     */
    private String isActive;
    private String alias;
    private String purchasePrice;
    private String name;
    private String unit;
    /**
     * minStock and stock are set independently, and nothing compares them.
     */
    private String minStock;
    /**
     * height, width, size and color are free strings with no unit or format enforced.
     */
    private String height;
    private String location;
    private String supplier;
    private String cost;
    private String profit;
    private String sku;
    private String stock;
    private String width;
    private String tags;
    private String color;
    private String size;
    private String imageUrl;
    private String isFavorite;
    private String discount;
    /**
     * Stored as given; nothing here checks that the category or brand id refers to an existing
     * record.
     */
    private String idCategory;
    private String tax;
    private String idBrand;
    private String description;
    private String note;

    /**
     * Getters and setters are interleaved in no particular order; each one simply reads or writes
     * its own field.
     */
    public String getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public String getWidth() {
        return width;
    }

    /**
     * note and description are separate fields, so setting one leaves the other untouched.
     */
    public void setNote(String note) {
        this.note = note;
    }

    public void setIdProduct(String idProduct) {
        this.idProduct = idProduct;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setPurchasePrice(String purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setMinStock(String minStock) {
        this.minStock = minStock;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getNote() {
        return note;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getIdProduct() {
        return idProduct;
    }

    public void setIdCategory(String idCategory) {
        this.idCategory = idCategory;
    }

    public String getDescription() {
        return description;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getCode() {
        return code;
    }

    public void setIdBrand(String idBrand) {
        this.idBrand = idBrand;
    }

    public String getShortName() {
        return shortName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPrice() {
        return price;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getAlias() {
        return alias;
    }

    public String getPurchasePrice() {
        return purchasePrice;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getMinStock() {
        return minStock;
    }

    public String getHeight() {
        return height;
    }

    public String getLocation() {
        return location;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getCost() {
        return cost;
    }

    public String getProfit() {
        return profit;
    }

    public String getSku() {
        return sku;
    }

    public String getStock() {
        return stock;
    }

    public String getTags() {
        return tags;
    }

    public String getDiscount() {
        return discount;
    }

    public String getIdCategory() {
        return idCategory;
    }

    public String getTax() {
        return tax;
    }

    public String getIdBrand() {
        return idBrand;
    }

    public String getStatus() {
        return status;
    }
}
