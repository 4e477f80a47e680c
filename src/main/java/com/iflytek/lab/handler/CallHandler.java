package com.iflytek.lab.handler;

/**
 * A running request that its starter may cancel.
 */
public interface CallHandler {
    /**
     * Implementations decide what a cancelled request still reports; NetworkHandler ignores a null
     * call.
     */
    void cancel();
}
