/*
 * Holds a user's permissions as string flags, one field per capability, each read through a getter
 * that substitutes a fixed default when the field is null. Seventeen defaults are "0", four are
 * "1" and access_trx defaults to "30", so a permission object with no values set still answers
 * every getter. Setters store values as given, and only null triggers a default, so an empty
 * string is passed through.
 */
package com.galdanix.griyopos.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class UserPermission implements Serializable {
    /**
     * The fields have package access, so code in this package that reads them directly sees null
     * where the getters would give a default.
     */
    String access_trx;
    String allow_decrease_stock;
    String allow_diskon;
    String allow_edit_produk;
    String allow_edit_material;
    String allow_incoming_stock;
    String allow_increase_stock;
    String allow_expense;
    String allow_expense_report;
    String allow_stock_report;
    String allow_sales_report;
    String allow_piutang_report;
    String allow_payment_report;
    String allow_cashflow;
    /**
     * hide_buy_price is one of the seventeen fields with a "0" default, read through
     * getHide_buy_price.
     */
    String hide_buy_price;
    String allow_profit;
    String allow_retur;
    String allow_cancel_trx;
    String allow_purchase;
    String allow_debt;
    String allow_extra_trx;
    String allow_lapor_bos;

    /**
     * Defaults to "30", the only default here that is neither "0" nor "1".
     */
    public String getAccess_trx() {
        return access_trx == null ? "30" : access_trx;
    }
    
    /**
     * One of four permissions that default to "1" when unset; the others are allow_extra_trx,
     * allow_lapor_bos and allow_retur.
     */
    public String getAllow_cancel_trx() {
        return allow_cancel_trx == null ? "1" : allow_cancel_trx;
    }

    /**
     * Every getter that does not default to "1" or "30" falls back to "0" on null, seventeen in
     * all.
     */
    public String getAllow_cashflow() {
        return allow_cashflow == null ? "0" : allow_cashflow;
    }

    public String getAllow_debt() {
        return allow_debt == null ? "0" : allow_debt;
    }

    public String getAllow_decrease_stock() {
        return allow_decrease_stock == null ? "0" : allow_decrease_stock;
    }

    public String getAllow_diskon() {
        return allow_diskon == null ? "0" : allow_diskon;
    }

    public String getAllow_edit_material() {
        return allow_edit_material == null ? "0" : allow_edit_material;
    }

    public String getAllow_edit_produk() {
        return allow_edit_produk == null ? "0" : allow_edit_produk;
    }

    public String getAllow_expense() {
        return allow_expense == null ? "0" : allow_expense;
    }

    /**
     * Defaults to "1" like allow_cancel_trx, so an unset value reads as "1".
     */
    public String getAllow_extra_trx() {
        return allow_extra_trx == null ? "1" : allow_extra_trx;
    }

    public String getAllow_expense_report() {
        return allow_expense_report == null ? "0" : allow_expense_report;
    }

    public String getAllow_incoming_stock() {
        return allow_incoming_stock == null ? "0" : allow_incoming_stock;
    }

    public String getAllow_increase_stock() {
        return allow_increase_stock == null ? "0" : allow_increase_stock;
    }

    /**
     * Also defaults to "1" when unset.
     */
    public String getAllow_lapor_bos() {
        return allow_lapor_bos == null ? "1" : allow_lapor_bos;
    }

    public String getAllow_payment_report() {
        return allow_payment_report == null ? "0" : allow_payment_report;
    }

    public String getAllow_piutang_report() {
        return allow_piutang_report == null ? "0" : allow_piutang_report;
    }

    public String getAllow_profit() {
        return allow_profit == null ? "0" : allow_profit;
    }

    public String getAllow_purchase() {
        return allow_purchase == null ? "0" : allow_purchase;
    }

    /**
     * The last of the four "1" defaults.
     */
    public String getAllow_retur() {
        return allow_retur == null ? "1" : allow_retur;
    }

    public String getAllow_sales_report() {
        return allow_sales_report == null ? "0" : allow_sales_report;
    }

    public String getAllow_stock_report() {
        return allow_stock_report == null ? "0" : allow_stock_report;
    }

    /**
     * Defaults to "0" when unset, the same as the report and edit flags above.
     */
    public String getHide_buy_price() {
        return hide_buy_price == null ? "0" : hide_buy_price;
    }

    /**
     * Passing null restores the getter's default, "30" here, because the getters test only for
     * null.
     */
    public void setAccess_trx(String access_trx) {
        this.access_trx = access_trx;
    }
    
    /**
     * Storing "" instead of null makes the getter return "" rather than the "1" default.
     */
    public void setAllow_cancel_trx(String allow_cancel_trx) {
        this.allow_cancel_trx = allow_cancel_trx;
    }

    public void setAllow_cashflow(String allow_cashflow) {
        this.allow_cashflow = allow_cashflow;
    }

    public void setAllow_debt(String allow_debt) {
        this.allow_debt = allow_debt;
    }

    public void setAllow_decrease_stock(String allow_decrease_stock) {
        this.allow_decrease_stock = allow_decrease_stock;
    }

    public void setAllow_diskon(String allow_diskon) {
        this.allow_diskon = allow_diskon;
    }

    public void setAllow_edit_material(String allow_edit_material) {
        this.allow_edit_material = allow_edit_material;
    }

    public void setAllow_edit_produk(String allow_edit_produk) {
        this.allow_edit_produk = allow_edit_produk;
    }

    public void setAllow_expense(String allow_expense) {
        this.allow_expense = allow_expense;
    }

    /**
     * Setting null on allow_extra_trx returns it to its "1" default on the next read.
     */
    public void setAllow_extra_trx(String allow_extra_trx) {
        this.allow_extra_trx = allow_extra_trx;
    }

    public void setAllow_expense_report(String allow_expense_report) {
        this.allow_expense_report = allow_expense_report;
    }

    public void setAllow_incoming_stock(String allow_incoming_stock) {
        this.allow_incoming_stock = allow_incoming_stock;
    }

    public void setAllow_increase_stock(String allow_increase_stock) {
        this.allow_increase_stock = allow_increase_stock;
    }

    public void setAllow_lapor_bos(String allow_lapor_bos) {
        this.allow_lapor_bos = allow_lapor_bos;
    }

    public void setAllow_payment_report(String allow_payment_report) {
        this.allow_payment_report = allow_payment_report;
    }

    public void setAllow_piutang_report(String allow_piutang_report) {
        this.allow_piutang_report = allow_piutang_report;
    }

    public void setAllow_profit(String allow_profit) {
        this.allow_profit = allow_profit;
    }

    public void setAllow_purchase(String allow_purchase) {
        this.allow_purchase = allow_purchase;
    }

    public void setAllow_retur(String allow_retur) {
        this.allow_retur = allow_retur;
    }

    public void setAllow_sales_report(String allow_sales_report) {
        this.allow_sales_report = allow_sales_report;
    }

    public void setAllow_stock_report(String allow_stock_report) {
        this.allow_stock_report = allow_stock_report;
    }

    /**
     * Like every setter here, stores the value unchecked; the getter's "0" default applies only
     * while the field is null.
     */
    public void setHide_buy_price(String hide_buy_price) {
        this.hide_buy_price = hide_buy_price;
    }

}
