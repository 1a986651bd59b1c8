// Stand-in for the IP-camera cloud SDK (its cloud service and cameras cannot be had here).
package com.videogo.exception;

/**
 * A failed blocking cloud call, with the cloud's error code.
 */
public class BaseException extends Exception {
    private final int mErrorCode;

    public BaseException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
