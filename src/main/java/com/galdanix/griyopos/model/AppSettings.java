/*
 * Holds the application settings as plain strings and hands each back through a getter that
 * substitutes a fallback when the value is missing, so callers get a usable string without null
 * checks. The getters work in two ways. Most test only for null, so a stored empty string comes
 * back unchanged. The rest go through NumberUtils.isEmpty, so anything that helper reports as
 * empty is replaced by the fallback. The class is Serializable and every field is a String, so the
 * whole object can be written out with Java serialization.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;
import java.io.Serializable;

public class AppSettings implements Serializable {
    /**
     * Numeric settings such as decimal places, tax rate and copy counts are kept as text here and
     * returned as text, so any caller that does arithmetic must parse them itself.
     */
    private String companyName, currencySymbol, decimalPlaces, roundingMode;
    private String paymentNote, accountNumber, bankName;

    private String appTitle, version, supportEmail;
    private String taxRate, discount, printerName, printerAddress, printerPort, showPrice, maxRetries, expiryDays;
    private String paperCopies, printMode;
    private String receiptHeader, receiptFooter, receiptExtra, receiptNote, quantityLabel, signature, footerNote;
    private String receiptExtra2, receiptHeaderExtra, cashier;
    private String reportTitle, reportSubtitle, logoPath, pin, shareUrl, shareApp;
    private String paymentTerms, dateFormat, language;
    private String backupHours, backupPath, backupFolder;
    private String bluetoothPrinter, printerFooter;
    private String secondaryPrinter, customLabel1, customLabel2;

    public String getCustomLabel1() {
        return customLabel1 == null ? "" : customLabel1;
    }

    public String getCustomLabel2() {
        return customLabel2 == null ? "" : customLabel2;
    }

    /**
     * Only null becomes "0"; a stored "" is returned as is, so a caller parsing this result still
     * has to handle an empty string.
     */
    public String getDecimalPlaces() {
        return decimalPlaces == null ? "0" : decimalPlaces;
    }

    /**
     * Null becomes "1"; like getDecimalPlaces, an empty string is not replaced.
     */
    public String getRoundingMode() {
        return roundingMode == null ? "1" : roundingMode;
    }

    public String getCompanyName() {
        return companyName == null ? "" : companyName;
    }

    /**
     * Null yields "Rp", while a stored empty string is returned unchanged rather than falling
     * back.
     */
    public String getCurrencySymbol() {
        return currencySymbol == null ? "Rp" : currencySymbol;
    }

    /**
     * Unlike the null-only getters above, this asks NumberUtils.isEmpty, so any value that helper
     * treats as empty falls back to "1"; otherwise the text is returned without parsing.
     */
    public String getShowPrice() {
        if (NumberUtils.isEmpty(showPrice))
            return "1";
        return showPrice;
    }

    /**
     * Falls back to "30" when NumberUtils.isEmpty reports the value empty; non-numeric text is not
     * checked and passes straight through.
     */
    public String getExpiryDays() {
        if (NumberUtils.isEmpty(expiryDays))
            return "30";
        return expiryDays;
    }

    /**
     * Null becomes "ori"; no other value is checked, so any stored mode string is returned as is.
     */
    public String getPrintMode() {
        return printMode == null ? "ori" : printMode;
    }

    /**
     * Falls back to "5" for whatever NumberUtils.isEmpty counts as empty.
     */
    public String getMaxRetries() {
        if (NumberUtils.isEmpty(maxRetries))
            return "5";
        return maxRetries;
    }

    public String getPaperCopies() {
        return paperCopies == null ? "1" : paperCopies;
    }

    public String getQuantityLabel() {
        return quantityLabel == null ? "qty" : quantityLabel;
    }

    public String getPaymentNote() {
        return paymentNote == null ? "" : paymentNote;
    }

    public String getPaymentTerms() {
        return paymentTerms == null ? "" : paymentTerms;
    }

    public String getAccountNumber() {
        return accountNumber == null ? "" : accountNumber;
    }

    public String getBankName() {
        return bankName == null ? "" : bankName;
    }

    public String getReceiptNote() {
        return receiptNote == null ? "" : receiptNote;
    }

    public String getReceiptExtra2() {
        return receiptExtra2 == null ? "" : receiptExtra2;
    }

    public String getReceiptExtra() {
        return receiptExtra == null ? "" : receiptExtra;
    }

    public String getReceiptHeaderExtra() {
        return receiptHeaderExtra == null ? "" : receiptHeaderExtra;
    }

    public String getLanguage() {
        return language == null ? "en" : language;
    }

    public String getPrinterFooter() {
        return printerFooter == null ? "" : printerFooter;
    }

    /**
     * The fallback here is "", so the isEmpty check only turns any value that helper treats as
     * empty into the empty string.
     */
    public String getCashier() {
        if (NumberUtils.isEmpty(cashier))
            return "";
        return cashier;
    }

    public String getVersion() {
        return version == null ? "" : version;
    }

    public String getAppTitle() {
        return appTitle == null ? "" : appTitle;
    }

    public String getSupportEmail() {
        return supportEmail == null ? "" : supportEmail;
    }

    public String getReceiptFooter() {
        return receiptFooter == null ? "" : receiptFooter;
    }

    /**
     * Falls back to "0" when empty, so a caller that parses this gets zero tax rather than a parse
     * failure on missing input.
     */
    public String getTaxRate() {
        if (NumberUtils.isEmpty(taxRate))
            return "0";
        return taxRate;
    }

    public String getReceiptHeader() {
        return receiptHeader == null ? "" : receiptHeader;
    }

    public String getPrinterName() {
        return printerName == null ? "" : printerName;
    }

    public String getPrinterAddress() {
        return printerAddress == null ? "" : printerAddress;
    }

    public String getPrinterPort() {
        return printerPort == null ? "" : printerPort;
    }

    public String getSecondaryPrinter() {
        return secondaryPrinter == null ? "" : secondaryPrinter;
    }

    public String getBluetoothPrinter() {
        return bluetoothPrinter == null ? "" : bluetoothPrinter;
    }

    public String getShareUrl() {
        return shareUrl == null ? "" : shareUrl;
    }

    public String getBackupPath() {
        return backupPath == null ? "" : backupPath;
    }

    /**
     * Null becomes "24", but unlike getExpiryDays this checks null only, so a stored "" is
     * returned unchanged.
     */
    public String getBackupHours() {
        return backupHours == null ? "24" : backupHours;
    }

    public String getBackupFolder() {
        return backupFolder == null ? "" : backupFolder;
    }

    public String getReportTitle() {
        return reportTitle == null ? "" : reportTitle;
    }

    public String getReportSubtitle() {
        return reportSubtitle == null ? "" : reportSubtitle;
    }

    public String getPin() {
        if (NumberUtils.isEmpty(pin))
            return "1234";
        return pin;
    }

    public String getLogoPath() {
        return logoPath == null ? "" : logoPath;
    }

    public String getSignature() {
        return signature == null ? "" : signature;
    }

    public String getFooterNote() {
        return footerNote == null ? "" : footerNote;
    }

    /**
     * Falls back to "0" for whatever NumberUtils.isEmpty treats as empty, matching getTaxRate.
     */
    public String getDiscount() {
        if (NumberUtils.isEmpty(discount))
            return "0";
        return discount;
    }

    public String getDateFormat() {
        return dateFormat == null ? "" : dateFormat;
    }

    /**
     * When NumberUtils.isEmpty reports the value empty, the package name "com.whatsapp" is
     * returned in its place.
     */
    public String getShareApp() {
        if (NumberUtils.isEmpty(shareApp))
            return "com.whatsapp";
        return shareApp;
    }
}
