package com.iflytek.lab.callback;

import com.iflytek.lab.exception.IflyException;

import org.json.JSONArray;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Collection;
import java.util.List;

/**
 * Callback of a request, called on the UI thread: onStart, then onRawResponse and onResponse or
 * onFailure, then onFinish. The result type is the type argument a subclass gives; a subclass
 * that gives none (a raw one) gets a List or an object, after what the answer holds.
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
     * The type argument given to ActionCallback by the subclass, or null for a raw subclass.
     */
    public Type getType() {
        Class<?> type = getClass();
        while (type.getSuperclass() != ActionCallback.class) {
            type = type.getSuperclass();
        }
        Type superType = type.getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            return null;
        }
        Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
        return argument instanceof TypeVariable ? null : argument;
    }

    /**
     * Whether the declared result type is a list (a Collection).
     */
    public boolean isListType() {
        Type type = getType();
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        return type instanceof Class && Collection.class.isAssignableFrom((Class<?>) type);
    }

    /**
     * Whether the result is a list: as declared, or for a raw callback whether the JSON node is an
     * array.
     */
    public boolean isListType(Object node) {
        return getType() != null ? isListType() : node instanceof JSONArray;
    }

    /**
     * The type to read the JSON node as: the declared one, or for a raw callback List or Object.
     */
    public Type getType(Object node) {
        Type type = getType();
        return type != null ? type : isListType(node) ? List.class : Object.class;
    }
}
