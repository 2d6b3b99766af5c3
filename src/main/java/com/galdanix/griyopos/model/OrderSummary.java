/*
 * Gathers an order's header values, its money amounts as strings, a StoreProfile and its OrderLine
 * list into one object. The object is filled only through setters.
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;
import java.util.List;

public class OrderSummary implements Serializable {
    private String recordId, name, status, note, tax, total, subtotal, shipping, discount, amount;

    /**
     * Keeps the caller's list reference rather than a copy, so later additions or removals on that
     * list show up in this summary.
     */
    public void setLines(List<OrderLine> lines) {
        this.lines = lines;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    private StoreProfile info;
    private List<OrderLine> lines;

    public void setNote(String note) {
        this.note = note;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setInfo(StoreProfile info) {
        this.info = info;
    }


}
