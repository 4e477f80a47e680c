package com.iflytek.drip.exception;

/**
 * Stand-in for the iFlytek payment SDK's exception: thrown when the billing service cannot be set up.
 */
public class DripPayException extends Exception {

    public DripPayException(String message) {
        super(message);
    }
}
