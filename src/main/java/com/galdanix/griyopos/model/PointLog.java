/*
 * Records one change to a customer's points. It holds the points amount, the final points, the
 * linked customer, point entry and transaction, and a description. Values arrive as strings from
 * setByKey or the setters. Getters return "" or "0" in place of missing values: ids, description
 * and quantity are checked only for null, while the two point amounts are checked with
 * NumberUtils.isEmpty.
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;
import java.io.Serializable;

public class PointLog implements Serializable {
    public String getQuantity() {
        return quantity==null?"0":quantity;
    }

    public String getCustomerId() {
        return customerId==null?"":customerId;
    }

    public String getPointId() {
        return pointId==null?"":pointId;
    }

    public String getTransactionId() {
        return transactionId==null?"":transactionId;
    }

    public String getDescription() {
        return description==null?"":description;
    }

    public String getPoints() {
        return NumberUtils.isEmpty(points)?"0":points;
    }

    /**
     * Example of the two rules: getCustomerId on a row never given "id_pelanggan" returns "", but
     * an empty string given for it is returned unchanged, whereas the point amounts also pass
     * through NumberUtils.isEmpty.
     */
    public String getFinalPoints() {
        return NumberUtils.isEmpty(finalPoints)?"0":finalPoints;
    }
    /**
     * Keys are compared exactly and case-sensitively. Unlisted keys leave every field unchanged,
     * and the same key sent twice keeps the later value.
     */
    public void setByKey(String key, String value) {
        switch (key) {
            case "id_log": logId = value;
                break;
            case "c": quantity = value;
                break;
            case "ns": nextSequence = value;
                break;
            case "id_transaksi": transactionId = value;
                break;
            case "keterangan": description = value;
                break;
            case "id_user": userId = value;
                break;
            case "id_pelanggan": customerId = value;
                break;
            case "id_poin": pointId = value;
                break;
            case "poin": points = value;
                break;
            case "poin_akhir": finalPoints = value;
                break;
        }
    }

    private String logId, userId, customerId, transactionId, pointId,
            points, finalPoints, description, quantity, nextSequence;

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setFinalPoints(String finalPoints) {
        this.finalPoints = finalPoints;
    }
}
