/*
 * Holds a named template with an id and its content text, filled through setByKey or the setters.
 * Every getter turns null into "".
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class Template implements Serializable {
    private String id, name, content;
    String lastUpdate, nsFlag, deleted;

    public String getId() {
        return id == null ? "" : id;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    // Assigns the field that matches the given column name.
    public void setByKey(String key, String value) {
        // A null key throws NullPointerException from the String switch. Unmatched keys are
        // ignored, and a repeated "isi" replaces the earlier content.
        switch (key) {
            case "id_template":
                this.id = value;
                break;

            case "nama":
                this.name = value;
                break;

            case "isi":
                this.content = value;
                break;

            case "lu":
                this.lastUpdate = value;
                break;
            case "ns":
                this.nsFlag = value;
                break;
            case "is_delete":
                this.deleted = value;
                break;

        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setName(String name) {
        this.name = name;
    }
}
