/*
 * Holds one material row as strings. It is filled column by column through setByKey or through a
 * few direct setters, and read back through getters that apply defaults. Nothing is converted or
 * checked on write. Defaults are applied only on read: the numeric values (prices, quantity,
 * stocks) fall back to "0", and the ids, name, dates and unit abbreviation fall back to "",
 * whenever NumberUtils.isEmpty reports the stored value empty.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;
import java.io.Serializable;

public class Material implements Serializable {

    /**
     * Every field keeps the raw string it was given, so a number such as "12.5" stays text and
     * callers parse it themselves.
     */
    private String purchaseDate, expiryDate,
            materialQuantity, materialId, price, purchasePrice,
            unitId, name, unitName, unitAbbreviation, isDecimal,
            stockId, stock, purchaseStock;
    /**
     * These are package-private, unlike the fields above, so other classes in this package can
     * read them directly; setByKey fills them from the "lu", "ns" and "is_delete" keys.
     */
    String lastUpdated, nextSequence, isDeleted;

    public String getPrice() {
        // The default is applied at read time, so a price stored as "15000" is returned unchanged,
        // while one that NumberUtils.isEmpty reports empty comes back as "0" and the field itself
        // is left as it was.
        return NumberUtils.isEmpty(price)?"0":price;
    }

    public String getPurchasePrice() {
        return NumberUtils.isEmpty(purchasePrice)?"0":purchasePrice;
    }

    public String getMaterialId() {
        return NumberUtils.isEmpty(materialId)?"":materialId;
    }

    public String getUnitId() {
        return NumberUtils.isEmpty(unitId)?"":unitId;
    }

    public String getMaterialQuantity() {
        return NumberUtils.isEmpty(materialQuantity)?"0":materialQuantity;
    }

    public String getName() {
        return NumberUtils.isEmpty(name)?"":name;
    }

    public String getStock() {
        return NumberUtils.isEmpty(stock)?"0":stock;
    }

    public String getPurchaseStock() {
        return NumberUtils.isEmpty(purchaseStock)?"0":purchaseStock;
    }

    public String getExpiryDate() {
        return NumberUtils.isEmpty(expiryDate)?"":expiryDate;
    }

    public String getPurchaseDate() {
        return NumberUtils.isEmpty(purchaseDate)?"":purchaseDate;
    }

    public String getUnitAbbreviation() {
        return NumberUtils.isEmpty(unitAbbreviation)?"":unitAbbreviation;
    }

    /**
     * Compares the key exactly and case-sensitively against the column names below and stores the
     * value unchanged. A key with no case leaves the object as it was, a repeated key keeps the
     * later value, and a null key makes the String switch throw NullPointerException.
     */
    public void setByKey(String key, String value) {
        switch (key) {
            case "id_material": materialId = value;
                break;
            case "id_stok": stockId = value;
                break;
            case "id_unit": unitId = value;
                break;
            case "nama": name = value;
                break;
            case "nama_unit": unitName = value;
                break;
            case "unit_singkatan": unitAbbreviation = value;
                break;
            case "is_decimal": isDecimal = value;
                break;
            case "harga": price = value;
                break;
            case "harga_kulakan": purchasePrice = value;
                break;
            case "stok": stock = value;
                break;
            case "stok_kulakan": purchaseStock = value;
                break;
            case "jumlah_material": materialQuantity = value;
                break;
            case "tgl_exp": expiryDate = value;
                break;
            case "tgl_kulakan": purchaseDate = value;
                break;
            case "is_delete": isDeleted = value;
                break;
            case "lu": lastUpdated = value;
                break;
            case "ns": nextSequence = value;
                break;
        }
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setStockId(String stockId) {
        this.stockId = stockId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
