/*
 * Replacement (stand-in) for the platform SDK's error type: thrown when the platform refuses a
 * request or can't be reached.
 */
package com.android.business.exception;

public class BusinessException extends Exception {
    public int errorCode;

    public BusinessException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
