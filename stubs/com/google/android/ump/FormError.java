/* Stand-in for the User Messaging Platform (no consent forms here): an error as code and message. */
package com.google.android.ump;

public class FormError {

    /** Code used when a form is asked for but none is available here. */
    public static final int CODE_FORM_UNAVAILABLE = 1;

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

    @Override
    public String toString() {
        return "FormError{" + errorCode + ": " + message + "}";
    }
}
