/*
 * Immutable value holding the outcome of a successful login: credentials, token, resolved account
 * type and fetched header.
 */
package com.wellero.android.cprm.shared.domain

import com.rokejits.android.tool.utils.JSONObjectBuilder
import com.wellero.android.cprm.AccountType

data class AuthenResult(
        val userName: String,
        val password: String,
        val token: String,
        val accountType: AccountType,
        val header: JSONObjectBuilder
)
