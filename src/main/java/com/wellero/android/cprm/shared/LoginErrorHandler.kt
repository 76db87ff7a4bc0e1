/*
 * Turns login error codes from LoginRepository into localized messages: the three login failure
 * codes each map to a string resource, and any other code falls through to the TCCErrorHandler
 * base handling.
 */
package com.wellero.android.cprm.shared

import android.content.Context
import com.wellero.android.cprm.R
import com.wellero.android.cprm.api.TCCErrorHandler
import com.wellero.android.cprm.shared.model.LoginRepository

class LoginErrorHandler(private val mContext: Context) : TCCErrorHandler(mContext) {

    /**
     * For the three login codes errorMessage is ignored; only the base class receives it.
     */
    override fun handlerError(errorCode: Int, errorMessage: String): String {
        return when (errorCode) {
            LoginRepository.LOGIN_FAILED -> mContext.getString(R.string.login_activity_login_failed)
            LoginRepository.LOGIN_USERNAME_PASSWORD_FAILED -> mContext.getString(R.string.login_activity_login_username_password_failed)
            LoginRepository.LOGIN_CONNECTION_FAILED -> mContext.getString(R.string.login_activity_login_connection_failed)
            else -> super.handlerError(errorCode, errorMessage)
        }
    }
}
