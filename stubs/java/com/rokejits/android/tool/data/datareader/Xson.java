// Stand-in for the maker's JSON-to-object mapper (com.rokejits.android.tool.data.datareader.Xson):
// fills the public fields of a class from a JSON object over org.json. A field's key is its
// @SerializedName, else its name. Strings, numbers, booleans, JSONObject/JSONArray and nested
// classes map; a long field also takes a date string ("EEE, dd MMM yyyy HH:mm:ss zzz") as epoch
// millis. A value of another type leaves the field at its default.
package com.rokejits.android.tool.data.datareader;

import com.rokejits.android.tool.connection2.IConnection2;
import com.rokejits.android.tool.data.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Xson<T> {

    /** Null when json is null or not a JSON object. */
    public <E> E fromJson(String json, Class<E> clazz) {
        if (json == null) return null;
        try {
            return fromJson(new JSONObject(json), clazz);
        } catch (JSONException e) {
            return null;
        }
    }

    public <E> E fromJson(JSONObject json, Class<E> clazz) {
        if (json == null) return null;
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            for (Field field : clazz.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                SerializedName name = field.getAnnotation(SerializedName.class);
                Object value = json.opt(name != null ? name.value() : field.getName());
                if (value != null && value != JSONObject.NULL) {
                    setField(object, field, value);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private void setField(Object object, Field field, Object value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(object, value.toString());
        } else if ((type == int.class || type == Integer.class) && value instanceof Number) {
            field.set(object, ((Number) value).intValue());
        } else if (type == long.class || type == Long.class) {
            Long millis = value instanceof Number ? Long.valueOf(((Number) value).longValue()) : parseDate(value.toString());
            if (millis != null) field.set(object, millis);
        } else if ((type == double.class || type == Double.class) && value instanceof Number) {
            field.set(object, ((Number) value).doubleValue());
        } else if ((type == float.class || type == Float.class) && value instanceof Number) {
            field.set(object, ((Number) value).floatValue());
        } else if ((type == boolean.class || type == Boolean.class) && value instanceof Boolean) {
            field.set(object, value);
        } else if (type.isInstance(value)) {
            field.set(object, value);
        } else if (value instanceof JSONObject && !type.isPrimitive() && type != JSONArray.class) {
            field.set(object, fromJson((JSONObject) value, type));
        }
    }

    private static Long parseDate(String text) {
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).parse(text).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /** Builds the reader of a connection's JSON reply. */
    public static class Builder<T> {
        private IConnection2 mConnection;

        public Builder<T> setConnection(IConnection2 connection) {
            mConnection = connection;
            return this;
        }

        public BaseDataReader build() {
            return new BaseDataReader(mConnection);
        }
    }
}
