package com.wellero.vas.readcard.vascardwrapper.smartcardreader.utils

import android.content.Context

object StorageUtility {

    /**
     * The string stored under pKey in the preference file pName, or null if there is none.
     */
    fun loadPreference(pContext: Context, pName: String, pKey: String): String? {
        return pContext.getSharedPreferences(pName, Context.MODE_PRIVATE).getString(pKey, null)
    }
}
