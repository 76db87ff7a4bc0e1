/*
 * Holds the token and account type produced by a successful login.
 */
package com.wellero.android.cprm.shared.model

import com.wellero.android.cprm.AccountType

data class LoginResult(

        val token: String,
        val accountType: AccountType
)
