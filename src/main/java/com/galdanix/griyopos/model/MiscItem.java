/*
 * Holds a miscellaneous entry's id and name, set either through setProperty with the keys
 * "id_misc" and "nama" or through the setters; getName returns "" when no name is set, while
 * getIdMisc can return null.
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class MiscItem implements Serializable {
    String idMisc;
    String name;

    public String getIdMisc() {
        return idMisc;
    }

    public String getName() {
        if(name == null){
            return "";
        }
        return name;
    }

    public void setProperty(String key, String value) {
        switch (key) {
            case "id_misc":
                this.idMisc = value;
                break;
            case "nama":
                this.name = value;
                break;
        }
    }

    public void setIdMisc(String idMisc) {
        this.idMisc = idMisc;
    }

    public void setName(String name) {
        this.name = name;
    }
}
