/*
 * Adapts the callback-based LogInTask into an RxJava Single. Each subscription builds and runs a
 * new task, flagged as a dealer login only for AccountType.Dealer. Success emits the token paired
 * with the requested account type. An API error becomes a RuntimeException carrying the message,
 * and the error code is dropped.
 */
package com.wellero.android.cprm.shared.model.executor

import android.content.Context

import com.wellero.android.cprm.AccountType
import com.wellero.android.cprm.api.task.LogInTask
import com.wellero.android.cprm.shared.model.LoginRepository
import com.wellero.android.cprm.shared.model.LoginResult

import io.reactivex.Single

class LoginRepositoryImpl(private val mContext: Context) : LoginRepository {

    override fun login(userName: String, password: String, accountType: AccountType): Single<LoginResult> {
        return Single.create { emitter ->

            val task = LogInTask(mContext, userName, password, (accountType == AccountType.Dealer)).setOnLoginListener(object : LogInTask.OnLoginListener {
                override fun onLogInSuccess(tokenId: String) {
                    // Callbacks that arrive after disposal are ignored, so nothing is emitted to a
                    // subscriber that has gone.
                    if (!emitter.isDisposed)
                        emitter.onSuccess(LoginResult(tokenId, accountType))
                }

                override fun onApiError(errorCode: Int, error: String) {
                    if (!emitter.isDisposed)
                        emitter.onError(RuntimeException(error))
                }
            })
            // Registered before execute, so disposing the subscription at any point while the task
            // runs stops it.
            emitter.setCancellable { task.stop() }
            task.execute()

        }
    }
}
