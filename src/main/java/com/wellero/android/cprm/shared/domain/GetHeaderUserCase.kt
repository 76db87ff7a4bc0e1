/*
 * Thin pass-through that fetches the header for a token and account type by delegating to the
 * injected GetHeaderRepository, adding no logic of its own.
 */
package com.wellero.android.cprm.shared.domain

import com.rokejits.android.tool.utils.JSONObjectBuilder
import com.wellero.android.cprm.AccountType
import com.wellero.android.cprm.shared.model.GetHeaderRepository
import io.reactivex.Single

class GetHeaderUserCase(
        private val mGetHeaderRepository: GetHeaderRepository
) {
    fun getHeader(token: String, accountType: AccountType): Single<JSONObjectBuilder> {
        return mGetHeaderRepository
                .getHeader(token, accountType)
    }
}
