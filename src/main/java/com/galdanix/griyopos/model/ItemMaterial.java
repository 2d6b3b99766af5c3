/*
 * Links an item to a material with an amount, and also holds the material name and unit
 * abbreviation taken from the same row. All values arrive as strings through setByKey or the
 * setters. Getters mix three kinds of result: the raw field (the two ids that may be null), a
 * NumberUtils.isEmpty fallback of "", and the "0" fallback used for the amount.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;
import java.io.Serializable;

public class ItemMaterial implements Serializable {
    /**
     * These ids and the amount stay as text; getAmount is the only numeric one and falls back to
     * "0".
     */
    private String itemMaterialId, itemId, materialId, amount;
    String lastUpdate, nsFlag, deleted;

    /**
     * These display values are filled only from the nama_item, nama_material, nama_unit and
     * singkatan_unit columns in setByKey, since no setter assigns them.
     */
    private String itemName, materialName;
    private String unitName, unitAbbrev;

    /**
     * Returns the field as is, so the result is null until setByKey or setItemId assigns it.
     */
    public String getItemId() {
        return itemId;
    }

    public String getItemMaterialId() {
        return itemMaterialId;
    }

    public String getMaterialId() {
        if (NumberUtils.isEmpty(materialId))
            return "";
        return materialId;
    }

    /**
     * An amount that NumberUtils.isEmpty reports empty becomes "0", so a row read without
     * jumlah_material still yields a parsable number.
     */
    public String getAmount() {
        if (NumberUtils.isEmpty(amount))
            return "0";
        return amount;
    }

    public String getMaterialName() {
        if (NumberUtils.isEmpty(materialName))
            return "";
        return materialName;
    }

    public String getUnitAbbrev() {
        if (NumberUtils.isEmpty(unitAbbrev))
            return "";
        return unitAbbrev;
    }

    // Assigns the field that matches the given column name.
    public void setByKey(String key, String value) {
        // A null key throws NullPointerException from the String switch; keys outside the listed
        // columns are ignored, and a repeated key keeps the last value.
        switch (key) {
            case "id_item_material":
                this.itemMaterialId = value;
                break;

            case "id_item":
                this.itemId = value;
                break;

            case "id_material":
                this.materialId = value;
                break;

            case "jumlah_material":
                this.amount = value;
                break;

            case "nama_item":
                this.itemName = value;
                break;

            case "nama_material":
                this.materialName = value;
                break;

            case "singkatan_unit":
                this.unitAbbrev = value;
                break;

            case "nama_unit":
                this.unitName = value;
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

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemMaterialId(String itemMaterialId) {
        this.itemMaterialId = itemMaterialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
