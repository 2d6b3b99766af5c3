/*
 * Carries a catalog's display options as plain strings: whether to send a PDF, a footer text, and
 * whether to show the image, description, price and stock. Every getter maps null to an empty
 * string, including the flags, so an unset flag matches no particular flag value.
 */
package com.galdanix.griyopos.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class CatalogAttr implements Serializable {
    private String send_pdf;
    private String footer;
    private String show_image;
    private String show_desc;
    private String show_price;
    private String show_stock;

    public String getFooter() {
        return footer == null ? "" : footer;
    }

    public String getSend_pdf() {
        return send_pdf == null ? "" : send_pdf;
    }

    public String getShow_desc() {
        return show_desc == null ? "" : show_desc;
    }

    public String getShow_image() {
        return show_image == null ? "" : show_image;
    }

    public String getShow_price() {
        return show_price == null ? "" : show_price;
    }

    public String getShow_stock() {
        return show_stock == null ? "" : show_stock;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setSend_pdf(String send_pdf) {
        this.send_pdf = send_pdf;
    }

    public void setShow_desc(String showDesc) {
        this.show_desc = showDesc;
    }

    public void setShow_image(String show_image) {
        this.show_image = show_image;
    }

    public void setShow_price(String show_price) {
        this.show_price = show_price;
    }

    public void setShow_stock(String show_stock) {
        this.show_stock = show_stock;
    }
}
