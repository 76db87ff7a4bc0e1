/*
 * Checks whether a previously saved session can be reused: it reads the stored token and account
 * type, refetches the header with them, stores the new header and emits true. A missing value or a
 * header failure ends the Single with an error rather than false.
 */
package com.wellero.android.cprm.shared.domain

import android.content.Context
import android.text.TextUtils
import com.wellero.android.cprm.shared.model.AuthenSaveRepository
import com.wellero.android.cprm.shared.model.executor.AuthenSaveRepositoryImpl
import com.wellero.android.cprm.model.repository.executor.GetHeaderRepositoryImpl
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable

class BeforeLoginUseCase(context: Context) {
    private val mGetHeaderUserCase = GetHeaderUserCase(GetHeaderRepositoryImpl(context))
    private val mAuthenSaveRepository: AuthenSaveRepository = AuthenSaveRepositoryImpl()

    fun check(): Single<Boolean> {
        return Single.create<Boolean> { emitter ->
            var getHeaderDisposable: Disposable? = null
            // Disposing the returned Single also disposes the inner header request, if one has
            // started.
            emitter.setCancellable {
                if (getHeaderDisposable != null && !getHeaderDisposable!!.isDisposed)
                    getHeaderDisposable!!.dispose()
            }
            val token = mAuthenSaveRepository.getToken()
            val accountType = mAuthenSaveRepository.getAccountType()
            // A null or empty token, or no saved account type, fails at once without any header
            // request.
            if (TextUtils.isEmpty(token) || accountType == null) {
                fail(emitter)
            } else {
                if (!TextUtils.isEmpty(token)) {
                    getHeaderDisposable = mGetHeaderUserCase.getHeader(token!!, accountType)
                            .subscribe({
                                mAuthenSaveRepository.saveHeader(it)
                                success(emitter)
                            }, {
                                fail(emitter)
                            })
                } else {
                    fail(emitter)
                }
            }
        }
    }

    /**
     * Both helpers skip a disposed emitter, so a header callback arriving after cancellation emits
     * nothing.
     */
    private fun success(it: SingleEmitter<Boolean>) {
        if (!it.isDisposed) {
            it.onSuccess(true)
        }
    }

    private fun fail(it: SingleEmitter<Boolean>) {
        if (!it.isDisposed) {
            it.onError(RuntimeException("Failed"))
        }
    }
}
