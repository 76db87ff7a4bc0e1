/*
 * Thin wrapper over one named SharedPreferences file that reads strings and hands out its editor.
 */
package com.wellero.vas.hybridprotocol.engine.data.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage over the app's SharedPreferences of the given name.
 */
public class DataCenterPreference {
    private final SharedPreferences mPreferences;

    public DataCenterPreference(Context context, String name, int mode) {
        mPreferences = context.getSharedPreferences(name, mode);
    }

    /**
     * Each call returns a new editor, and its changes are stored only once the caller commits or
     * applies it.
     */
    public SharedPreferences.Editor edit() {
        return mPreferences.edit();
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }
}
