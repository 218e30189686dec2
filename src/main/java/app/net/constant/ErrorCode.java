/*
 * Error codes, each with a fixed message that toString returns. Concatenating a code into a string
 * therefore shows its message, not the constant name.
 */
package app.net.constant;

/**
 * Error codes reported to the delegates; toString gives the message.
 */
public enum ErrorCode {
    ERROR_UNKNOWN("Unknown error"),
    ERROR_NO_CONNECTION("No network connection"),
    ERROR_INVALID_CONTEXT("Invalid context"),
    ERROR_MISSING_PERMISSION("Missing INTERNET or ACCESS_NETWORK_STATE permission"),
    ERROR_INVALID_APP_DETAIL("Invalid appId or appKey");

    public final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
