/*
 * Implements session storage by writing to and reading from the TCCDataCenter singleton, so every
 * instance shares one state. saveAuthen stores all four values, building the header JSON, and then
 * calls WebViewUtils.initialCookies. saveHeader replaces only the header and skips the cookie
 * step. The getters return whatever the data center holds, which may be null.
 */
package com.wellero.android.cprm.shared.model.executor

import com.rokejits.android.tool.utils.JSONObjectBuilder
import com.wellero.android.cprm.AccountType
import com.wellero.android.cprm.TCCDataCenter
import com.wellero.android.cprm.shared.model.AuthenSaveRepository
import com.wellero.android.cprm.utils.WebViewUtils

class AuthenSaveRepositoryImpl: AuthenSaveRepository {
    override fun saveAuthen(token: String, userName: String, accountType: AccountType, header: JSONObjectBuilder) {

        TCCDataCenter.getInstance().setToken(token)
        TCCDataCenter.getInstance().setUserName(userName)
        TCCDataCenter.getInstance().setAccountType(accountType)
        TCCDataCenter.getInstance().setHeader(header.build())
        WebViewUtils.initialCookies()

    }

    override fun saveHeader(header: JSONObjectBuilder) {

        TCCDataCenter.getInstance().setHeader(header.build())

    }

    override fun getToken(): String? {
        return TCCDataCenter.getInstance().getToken()
    }

    override fun getAccountType(): AccountType? {
        return TCCDataCenter.getInstance().getAccountType()
    }
}
