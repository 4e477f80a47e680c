package com.iflytek.lab.callback;

/**
 * A second receiver of a result, next to the main callback.
 */
public interface AdditionCallback<T> {
    /**
     * Receives the result, next to the main callback.
     */
    void callback(T t);
}
