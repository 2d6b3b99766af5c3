package com.galdanix.griyopos.model;

import app.util.NumberUtils;
import java.io.Serializable;

/**
 * One row of the payment report: a date, month or payment method with its net total and the
 * number of payments. The label reads as "" and the numbers as "0" when unset.
 */
public class PaymentSummary implements Serializable {
    private String date;
    private String total;
    private String count;

    public String getDate() {
        if (NumberUtils.isEmpty(date))
            return "";
        return date;
    }

    public String getLabel() {
        return getDate();
    }

    public String getName() {
        return getDate();
    }

    public String getTotal() {
        if (NumberUtils.isEmpty(total))
            return "0";
        return total;
    }

    public String getAmount() {
        return getTotal();
    }

    public String getNumTrx() {
        if (NumberUtils.isEmpty(count))
            return "0";
        return count;
    }

    public String getTrxCount() {
        return getNumTrx();
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
