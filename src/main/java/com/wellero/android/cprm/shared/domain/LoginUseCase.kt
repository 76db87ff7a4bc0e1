/*
 * Logs in by trying account types in turn until one succeeds. login picks a starting type,
 * preferring the saved one when it is in the supported list, and doAuthen calls LoginRepository,
 * retrying with the next remaining type after each failure. The request in flight is kept in
 * loginDisposable so that cancelling the Single can dispose it.
 */
package com.wellero.android.cprm.shared.domain

import com.rokejits.android.tool.Log
import com.wellero.android.cprm.AccountType
import com.wellero.android.cprm.shared.model.AuthenSaveRepository
import com.wellero.android.cprm.shared.model.LoginRepository
import com.wellero.android.cprm.shared.model.LoginResult
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable

class LoginUseCase(
        private val mLoginRepository: LoginRepository,
        private val mAuthenSaveRepository: AuthenSaveRepository
) {
    private var loginDisposable: Disposable? = null

    fun login(userName: String, password: String, supportAccountTypeList: List<AccountType>): Single<LoginResult> {
        return Single.create<LoginResult> {
            // An empty list leaves no type to try, so the Single errors before any request.
            if (supportAccountTypeList.isEmpty()) {
                if (!it.isDisposed) {
                    it.onError(RuntimeException("Account type not specific!!"))
                }
                return@create
            }
            it.setCancellable {
                if (loginDisposable != null && !loginDisposable!!.isDisposed)
                    loginDisposable!!.dispose()
            }
            val accountType = mAuthenSaveRepository.getAccountType()
            val accountTypeList = ArrayList<AccountType>()
            accountTypeList.addAll(supportAccountTypeList)
            // Example: with supported [A, B], a saved B starts at B; a saved null, Unknown or C
            // starts at A.
            val type = if (accountType == null || accountType == AccountType.Unknown || !accountTypeList.contains(accountType)) {
                accountTypeList[0]
            } else accountType
            doAuthen(userName, password, type, accountTypeList, it)
        }
    }

    private fun doAuthen(
            userName: String,
            password: String,
            expectAccountType: AccountType,
            accountTypeList: MutableList<AccountType>,
            emitter: SingleEmitter<LoginResult>
    ) {
        Log.e("login $expectAccountType")
        // Each attempt overwrites loginDisposable, so cancellation disposes the latest attempt.
        loginDisposable = mLoginRepository.login(userName, password, expectAccountType).subscribe({ result ->
            if (!emitter.isDisposed) {
                emitter.onSuccess(result)
            }
        }, { e ->
            // On failure, fall back to the next remaining account type
            accountTypeList.remove(expectAccountType)
            // Example with [A, B, C] starting at A: A fails and is removed, B is taken out and
            // tried, leaving [C]; B fails, C is tried, leaving []; C fails and its error is
            // emitted, so only the last error reaches the subscriber.
            if (accountTypeList.isEmpty()) {
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            } else {
                doAuthen(userName, password, accountTypeList.removeAt(0), accountTypeList, emitter)
            }
        })
    }

}
