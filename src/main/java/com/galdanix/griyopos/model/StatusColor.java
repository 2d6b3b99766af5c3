/*
 * Maps a status id string to a background hex colour and a matching text colour through two static
 * switches, so ids "1" to "4" get distinct backgrounds with white text and any other id gets
 * "#eeeeee" with "#333333".
 */
package com.galdanix.griyopos.model;

import java.io.Serializable;

public class StatusColor implements Serializable {

    /**
     * A null id throws NullPointerException, because a switch on a String dereferences its
     * argument.
     */
    public static String getStatusColor(String id_status) {
        String default_color = "#eeeeee";
        switch (id_status) {
            case "4":
                default_color = "#046103";
                break;
            case "3":
                default_color = "#189686";
                break;
            case "2":
                default_color = "#8d8f13";
                break;
            case "1":
                default_color = "#910f03";
                break;
        }

        return default_color;
    }

    public static String getStatusTextColor(String id_status) {
        String default_color = "#ffffff";
        switch (id_status) {
            case "1":
            case "2":
            case "3":
            case "4":
                default_color = "#ffffff";
                break;
            default:
                default_color = "#333333";
                break;
        }
        return default_color;
    }

}
