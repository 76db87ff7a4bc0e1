/*
 * Declares storage for a login session: save the token, user name, account type and header
 * together, replace only the header, and read the token and account type back.
 */
package com.wellero.android.cprm.shared.model

import com.rokejits.android.tool.utils.JSONObjectBuilder
import com.wellero.android.cprm.AccountType

interface AuthenSaveRepository {

    fun saveAuthen(token: String, userName: String, accountType: AccountType, header: JSONObjectBuilder)

    fun saveHeader(header: JSONObjectBuilder)

    fun getToken(): String?

    fun getAccountType(): AccountType?
}
