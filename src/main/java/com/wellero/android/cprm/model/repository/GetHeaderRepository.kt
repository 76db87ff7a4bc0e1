/*
 * Declares the header lookup as an RxJava Single for a token and account type.
 */
package com.wellero.android.cprm.model.repository

import com.wellero.android.cprm.AccountType

import io.reactivex.Single

import org.json.JSONObject

interface GetHeaderRepository {
    fun getHeader(pToken : String, pAccountType : AccountType): Single<JSONObject>
}
