/*
 * Links a unit to another unit through an amount and carries both unit names; setProperty loads it
 * using the same column keys ItemUnitDetail accepts for these fields. getAmount reads "0" when
 * empty and getIdUnit reads "" when null, while the conversion id and both names stay null until
 * set.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;

import java.io.Serializable;

public class UnitConversion implements Serializable {
    private String idUnit;
    private String idUnitConversion;
    private String amount;
    private String unitName;
    private String conversionUnitName;

    public String getIdUnit() {
        if(idUnit == null){
            return "";
        }
        return idUnit;
    }

    public String getIdUnitConversion() {
        return idUnitConversion;
    }

    /**
     * An empty amount reads as "0", so a conversion with no amount parses as zero.
     */
    public String getAmount() {
        if(NumberUtils.isEmpty(amount)){
            return "0";
        }
        return amount;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getConversionUnitName() {
        return conversionUnitName;
    }

    /**
     * Keys are case-sensitive; unknown ones are ignored, and a null key throws
     * NullPointerException.
     */
    public void setProperty(String key, String value) {
        switch (key) {
            case "id_unit":
                this.idUnit = value;
                break;
            case "id_unit_konversi":
                this.idUnitConversion = value;
                break;
            case "jumlah":
                this.amount = value;
                break;
            case "nama_unit":
                this.unitName = value;
                break;
            case "nama_unit_konversi":
                this.conversionUnitName = value;
                break;
        }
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
