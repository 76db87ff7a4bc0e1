/*
 * Declares fetching a header for a token and account type as an RxJava Single, with three integer
 * codes named for failure cases.
 */
package com.wellero.android.cprm.shared.model

import com.rokejits.android.tool.utils.JSONObjectBuilder
import com.wellero.android.cprm.AccountType

import io.reactivex.Single

interface GetHeaderRepository {

    fun getHeader(token: String, accountType: AccountType): Single<JSONObjectBuilder>

    companion object {
        const val GET_HEADER_FAILED: Int = 2197603
        const val GET_HEADER_INVALID_TOKEN: Int = 2197604
        const val GET_HEADER_CONNECTION_FAIL: Int = 2197605
    }
}
