/*
 * Builds an Anchor from one JSON object, filling defaults for missing optional fields; only the
 * label array is required.
 */
package com.alnedex.hmreader.app.book.parser;

import android.util.Log;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.bean.Anchor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorParser extends AbstractParser {

    @Override
    public Object parse(JSONObject jsonObject) throws JSONException {
        return parseAnchor(jsonObject);
    }

    public Anchor parseAnchor(JSONObject json) throws JSONException {
        Anchor anchor = new Anchor();
        // optInt gives 0 when "id" is absent, so such anchors get id "0".
        anchor.setAnchorId(String.valueOf(json.optInt("id")));
        anchor.setAvatar(json.optString("iconUrl"));
        anchor.setName(json.optString("name"));
        // A present key is read with optInt, so an "effect" that is not a number yields 0, while a
        // missing key yields 1.
        if(json.has("effect")){
            anchor.setEffect(json.optInt("effect"));
        }else{
            anchor.setEffect(1);
        }
        anchor.setOffLine(json.optBoolean("isOffLine"));
        anchor.setOffLineUrl(json.optString("offLineUrl"));
        anchor.setPacketSize(json.optString("packetSize"));

        anchor.setIdentifier(json.optString("identifer"));
        anchor.setSummary( json.optString("summary"));
        // getJSONArray throws JSONException when "label" is absent or not an array, so the whole
        // parse fails.
        JSONArray labelArray = json.getJSONArray("label");
        String labels ="";
        // Each label is prefixed with a space, so ["a","b"] becomes " a b", and an empty array
        // gives "".
        for (int i=0; i< labelArray.length(); i++) {
            labels += (" " + labelArray.getString(i));
        }
        anchor.setLabels(labels);

        anchor.setIsNew(false);
        Log.e("host",anchor.getIdentifier());
        return anchor;
    }
}
