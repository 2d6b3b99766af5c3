/*
 * Carries one line of an order as strings: line id, quantity, unit type, price and product name.
 * It only accepts values through its setters and has no read methods of its own.
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class OrderLine implements Serializable {
    private String lineId, quantity, unitType, price, productName;

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPrice(String price) {
        this.price = price;
    }


}
