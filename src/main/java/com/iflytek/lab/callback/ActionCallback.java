package com.iflytek.lab.callback;

import com.iflytek.lab.exception.IflyException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Callback of a request, called on the UI thread: onStart, then onRawResponse and onResponse or
 * onFailure, then onFinish. The result type is the type argument a subclass gives.
 */
public abstract class ActionCallback<T> {

    public void onStart() {
    }

    public abstract void onResponse(T result);

    public void onRawResponse(String response) {
    }

    public abstract void onFailure(IflyException e);

    public void onFinish() {
    }

    /**
     * The type argument given to ActionCallback by the subclass.
     */
    public Type getType() {
        Class<?> type = getClass();
        // Walks up to the direct subclass of ActionCallback, since a deeper subclass's own generic
        // superclass carries no result type.
        while (type.getSuperclass() != ActionCallback.class) {
            type = type.getSuperclass();
        }
        // A subclass that extends ActionCallback raw, without a type argument, makes this cast
        // throw ClassCastException.
        return ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Whether the declared result type is a list (a Collection).
     */
    public boolean isListType() {
        Type type = getType();
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        // A List<Book> gives the raw List and so true; a type variable or an array type gives
        // false.
        return type instanceof Class && Collection.class.isAssignableFrom((Class<?>) type);
    }
}
