// Stand-in for the maker's JSON helper (com.rokejits.android.tool.utils.JSONArrayBuilder): a
// chaining wrapper over org.json.JSONArray whose getters never throw.
package com.rokejits.android.tool.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class JSONArrayBuilder {
    private final JSONArray mArray;

    private JSONArrayBuilder(JSONArray array) {
        mArray = array != null ? array : new JSONArray();
    }

    public static JSONArrayBuilder create() {
        return new JSONArrayBuilder(null);
    }

    public static JSONArrayBuilder create(JSONArray array) {
        return new JSONArrayBuilder(array);
    }

    /** Parses json; null, "" or text that is not a JSON array gives an empty builder. */
    public static JSONArrayBuilder create(String json) {
        JSONArray array = null;
        if (json != null) {
            try {
                array = new JSONArray(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONArrayBuilder(array);
    }

    public JSONArrayBuilder put(Object value) {
        mArray.put(value);
        return this;
    }

    public JSONArray build() {
        return mArray;
    }

    public int length() {
        return mArray.length();
    }

    public Object get(int index) {
        return mArray.opt(index);
    }

    public String getString(int index) {
        Object value = mArray.opt(index);
        return value == null || value == org.json.JSONObject.NULL ? null : value.toString();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> toList() {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < mArray.length(); i++) {
            list.add((T) mArray.opt(i));
        }
        return list;
    }
}
