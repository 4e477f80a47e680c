package com.iflytek.lab.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a JSON node of an answer into the callback's result. A request names its parser class,
 * which needs a public no-argument constructor.
 */
public abstract class AbstractParser {

    /**
     * A JSONException thrown here is what IflyException.getException maps to code "-2000".
     */
    public abstract Object parse(JSONObject json) throws JSONException;

    /**
     * Parses each object of the array; no array gives an empty list.
     */
    public List parseList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        // A null array gives an empty list. An element that is not an object throws JSONException.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parse(array.getJSONObject(i)));
        }
        return list;
    }
}
