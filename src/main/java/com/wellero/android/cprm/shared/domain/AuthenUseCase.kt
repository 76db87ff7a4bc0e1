/*
 * Runs the full login flow: LoginUseCase authenticates and settles on an account type,
 * GetHeaderUserCase then fetches the header with the returned token, and everything is saved
 * before being emitted as an AuthenResult. The same AuthenSaveRepository instance is shared with
 * LoginUseCase.
 */
package com.wellero.android.cprm.shared.domain

import android.content.Context
import com.wellero.android.cprm.AccountType
import com.wellero.android.cprm.shared.model.AuthenSaveRepository
import com.wellero.android.cprm.shared.model.LoginResult
import com.wellero.android.cprm.shared.model.executor.AuthenSaveRepositoryImpl
import com.wellero.android.cprm.shared.model.executor.LoginRepositoryImpl
import com.wellero.android.cprm.model.repository.executor.GetHeaderRepositoryImpl
import io.reactivex.Single

class AuthenUseCase(context: Context) {
    private val mAuthenSaveRepository: AuthenSaveRepository = AuthenSaveRepositoryImpl()
    private val mLoginUseCase = LoginUseCase(LoginRepositoryImpl(context), mAuthenSaveRepository)
    private val mGetHeaderUserCase = GetHeaderUserCase(GetHeaderRepositoryImpl(context))

    fun login(userName: String, password: String, supportAccountTypeList: List<AccountType>): Single<AuthenResult> {
        // Keeps the login step's result, because the map step only receives the header; flatMap
        // sets it before map runs, so the non-null assertions hold.
        var loginResult: LoginResult? = null
        return mLoginUseCase
                .login(userName, password, supportAccountTypeList)
                .flatMap {
                    loginResult = it
                    mGetHeaderUserCase.getHeader(it.token, it.accountType)
                }
                .map {
                    // Saving happens before the result is emitted; the password goes only into the
                    // result, not to saveAuthen.
                    mAuthenSaveRepository.saveAuthen(loginResult!!.token, userName, loginResult!!.accountType, it)
                    AuthenResult(
                            userName,
                            password,
                            loginResult!!.token,
                            loginResult!!.accountType,
                            it
                    )
                }
    }
}
