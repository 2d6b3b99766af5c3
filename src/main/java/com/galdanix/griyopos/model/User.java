/*
 * Holds one user row: credentials, display name, an admin flag, a permission string holding JSON,
 * and audit columns, loaded through setProperty or the setters. getIsAdmin and getProfitAccess
 * decide access. Only an admin flag of exactly "1" counts as admin, and for other users profit
 * access comes from the permission JSON parsed into UserPermission. Text getters return "" for
 * null, while getCreatedBy returns "0".
 */
package com.galdanix.griyopos.model;

import app.util.NumberUtils;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * Fields have package access, so other classes in this package can set them directly without
     * going through setProperty.
     */
    String userId;
    String username;
    String password;
    String name;
    String isAdmin;
    String permission;
    String lastUpdated;
    String createdBy;
    String lastUpdatedBy;
    String isDeleted;

    public String getCreatedBy() {
        if(createdBy == null){
            return "0";
        }
        return createdBy;
    }

    public String getUserId() {
        if(userId == null){
            return "";
        }
        return userId;
    }

    /**
     * NumberUtils.isEmpty turns an empty or missing flag into "0", so callers comparing with "1"
     * treat such users as non-admins.
     */
    public String getIsAdmin() {
        if(NumberUtils.isEmpty(isAdmin)){
            return "0";
        }
        return isAdmin;
    }

    public String getProfitAccess() {
        // Admins see profit; other users when their stored permission allows it.
        if (getIsAdmin().equals("1")) {
            return "1";
        }
        // getPermission gives "" when unset, and Gson returns null for empty input, which the next
        // line maps to "0". With a non-empty string the result is whatever getAllow_profit
        // returns, null included, and malformed JSON makes Gson throw JsonSyntaxException.
        UserPermission userPermission = new com.google.gson.Gson().fromJson(getPermission(), UserPermission.class);
        return userPermission == null ? "0" : userPermission.getAllow_profit();
    }

    public String getName() {
        if(name == null){
            return "";
        }
        return name;
    }

    public String getPassword() {
        if(password == null){
            return "";
        }
        return password;
    }

    public String getPermission() {
        if(permission == null){
            return "";
        }
        return permission;
    }

    public String getUsername() {
        if(username == null){
            return "";
        }
        return username;
    }

    /**
     * Keys are case-sensitive; unknown ones are ignored, and a null key throws
     * NullPointerException.
     */
    public void setProperty(String key, String value){
        switch (key){
            case "id_user":
                this.userId = value;
                break;
            case "username":
                this.username = value;
                break;
            case "password":
                this.password = value;
                break;
            case "nama":
                this.name = value;
                break;
            case "is_admin":
                this.isAdmin = value;
                break;
            case "permission":
                this.permission = value;
                break;
            case "lu":
                this.lastUpdated = value;
                break;
            case "c":
                this.createdBy = value;
                break;
            case "ns":
                this.lastUpdatedBy = value;
                break;
            case "is_delete":
                this.isDeleted= value;
                break;
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
