/*
 * Describes a unit of measure: its id, name, abbreviation and decimal flag. It is filled from
 * column keys through setByKey or set field by field. Its getters replace only null, with "" for
 * the text values and "0" for the decimal flag, so an empty string given by a caller is returned
 * as empty.
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class MeasurementUnit implements Serializable {

    private String unitId, abbreviation, isDecimal, name;
    String lastUpdated, nextSequence, isDeleted;

    public String getUnitId() {
        return unitId==null?"":unitId;
    }
    public String getIsDecimal() {
        return isDecimal==null?"0":isDecimal;
    }
    public String getName() {
        return name==null?"":name;
    }
    public String getAbbreviation() {
        return abbreviation==null?"":abbreviation;
    }
    public void setByKey(String key, String value) {
        switch (key) {
            case "id_unit": unitId = value;
                break;
            case "nama": name = value;
                break;
            // The abbreviation arrives here under "singkatan", whereas Material reads its unit
            // abbreviation from "unit_singkatan".
            case "singkatan": abbreviation = value;
                break;
            case "is_decimal": isDecimal = value;
                break;
            case "is_delete": this.isDeleted = value;
                break;
            case "lu": this.lastUpdated = value;
                break;
            case "ns": this.nextSequence = value;
                break;
        }
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setIsDecimal(String isDecimal) {
        this.isDecimal = isDecimal;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }
}
