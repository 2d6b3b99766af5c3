/*
 * Holds one technician-to-transaction row as strings, filled through setByKey from column keys or
 * through three setters. Unlike the ids in most of these models, both ids here default to "0"
 * rather than "" when NumberUtils.isEmpty reports them empty. The main flag also defaults to "0",
 * while the technician name defaults to "".
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;
import java.io.Serializable;

/**
 * Links a technician to a transaction.
 */
public class TechnicianAssignment implements Serializable {
    private String isMain, transactionId, technicianId, technicianLinkId, technicianName;
    /**
     * These are package-private values filled from the "is_delete", "lu" and "ns" keys; this class
     * has no getters for them.
     */
    String lastUpdated, nextSequence, isDeleted;
    public String getTechnicianId() {
        return NumberUtils.isEmpty(technicianId) ? "0" : technicianId;
    }

    public String getTransactionId() {
        return NumberUtils.isEmpty(transactionId) ? "0" : transactionId;
    }

    public String getIsMain() {
        return NumberUtils.isEmpty(isMain) ? "0" : isMain;
    }

    public String getTechnicianName() {
        return NumberUtils.isEmpty(technicianName) ? "" : technicianName;
    }

    /**
     * The main flag is read only from the key "is_utamba", spelled exactly as written. A row using
     * any other spelling leaves isMain unset, and getIsMain then applies its fallback. The
     * "id_transaksi_teknisi" key fills technicianLinkId, which has no setter, so it can be set
     * only here.
     */
    public void setByKey(String key, String value) {
        switch (key) {
            case "id_transaksi_teknisi":
                technicianLinkId = value;
                break;
            case "id_transaksi":
                transactionId = value;
                break;
            case "id_teknisi":
                technicianId = value;
                break;
            case "nama_teknisi":
                this.technicianName = value;
                break;
            case "is_utamba":
                isMain = value;
                break;
            case "is_delete":
                this.isDeleted = value;
                break;
            case "lu":
                this.lastUpdated = value;
                break;
            case "ns":
                this.nextSequence = value;
                break;
        }
    }

    public void setTechnicianId(String technicianId) {
        this.technicianId = technicianId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setIsMain(String isMain) {
        this.isMain = isMain;
    }

}
