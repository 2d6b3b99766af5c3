// Stand-in for Google's User Messaging Platform com.google.android.ump.FormError (the UMP library is not
// served by Maven Central). The stand-ins never report one.
package com.google.android.ump;

/** An error of the consent flow: a code and a message. */
public final class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
