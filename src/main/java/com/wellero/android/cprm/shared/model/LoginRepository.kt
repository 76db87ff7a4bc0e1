/*
 * Declares a login call that yields a LoginResult through an RxJava Single, plus three integer
 * codes named for login failure cases.
 */
package com.wellero.android.cprm.shared.model

import com.wellero.android.cprm.AccountType

import io.reactivex.Single

interface LoginRepository {

    fun login(userName: String, password: String, accountType: AccountType): Single<LoginResult>

    companion object {
        const val LOGIN_FAILED: Int = 100451
        const val LOGIN_USERNAME_PASSWORD_FAILED: Int = 100452
        const val LOGIN_CONNECTION_FAILED: Int = 100453
    }
}
