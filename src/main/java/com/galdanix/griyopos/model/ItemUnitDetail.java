/*
 * Describes an item in one unit: the item and unit ids, the id of the unit it converts to, an
 * amount and a price, plus the names and abbreviations of both units. setProperty fills it from
 * column keys, and numericFields with isNumericField tells callers which of those keys hold
 * numbers; only "harga", the price key, is listed. Price and amount read as "0" when empty and
 * idUnit as "" when null, while the other ids and the abbreviations stay null until set.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemUnitDetail implements Serializable {
    private String idItemUnit;
    private String idItem;
    private String idUnit;
    private String idUnitConversion;
    private String amount;
    private String price;

    private String unitName;
    private String conversionUnitName;

    private String unitAbbreviation;
    private String conversionUnitAbbreviation;


    /**
     * A per-instance, public and mutable list built with an anonymous ArrayList subclass. Its
     * entries must be lower case because isNumericField lowercases only its argument.
     */
    public List<String> numericFields = new ArrayList<String>() {{
        add("harga");
    }};

    public String getPrice() {
        if(NumberUtils.isEmpty(price)){
            return "0";
        }
        return price;
    }

    public String getIdItem() {
        return idItem;
    }

    public String getIdItemUnit() {
        return idItemUnit;
    }

    public String getIdUnit() {
        if(idUnit == null){
            return "";
        }
        return idUnit;
    }

    public String getIdUnitConversion() {
        return idUnitConversion;
    }

    public String getAmount() {
        if(NumberUtils.isEmpty(amount)){
            return "0";
        }
        return amount;
    }

    public String getUnitAbbreviation() {
        return unitAbbreviation;
    }

    public String getConversionUnitAbbreviation() {
        return conversionUnitAbbreviation;
    }

    /**
     * Lowercases the field name and compares it with each list entry, so "HARGA" and "harga" both
     * return true while "jumlah" returns false. A null field throws NullPointerException.
     */
    public boolean isNumericField(String field) {
        for (String s : numericFields) {
            if (field.toLowerCase().equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys are case-sensitive here, unlike isNumericField, which accepts any case; unknown keys
     * are ignored.
     */
    public void setProperty(String key, String value) {
        switch (key) {
            case "id_item":
                this.idItem = value;
                break;
            case "id_item_unit":
                this.idItemUnit = value;
                break;
            case "id_unit":
                this.idUnit = value;
                break;
            case "id_unit_konversi":
                this.idUnitConversion = value;
                break;
            case "jumlah":
                this.amount = value;
                break;
            case "singkatan_unit":
                this.unitAbbreviation = value;
                break;
            case "singkatan_unit_konversi":
                this.conversionUnitAbbreviation = value;
                break;
            case "nama_unit":
                this.unitName = value;
                break;
            case "harga":
                this.price = value;
                break;
            case "nama_unit_konversi":
                this.conversionUnitName = value;
                break;
        }
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setIdItem(String idItem) {
        this.idItem = idItem;
    }

    public void setIdItemUnit(String idItemUnit) {
        this.idItemUnit = idItemUnit;
    }

    public void setIdUnit(String idUnit) {
        this.idUnit = idUnit;
    }

    public void setIdUnitConversion(String idUnitConversion) {
        this.idUnitConversion = idUnitConversion;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }


}
