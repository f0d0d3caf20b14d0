// Stand-in for Amazon APS' AdError (com.amazon.android:aps-sdk is not served here).
package com.amazon.device.ads;

public final class AdError {
    public enum ErrorCode {
        NO_FILL,
        NETWORK_ERROR
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
