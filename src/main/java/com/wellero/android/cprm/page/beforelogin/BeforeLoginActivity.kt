/*
 * Shows a start screen that runs the BeforeLoginUseCase check and routes the user based on its
 * outcome. The check runs on an io thread, and its result is delivered on the main thread. On
 * success, the WebView cookies are initialised and DynamicLogic picks the next page. On any error,
 * the login page is opened and this screen finishes.
 */
package com.wellero.android.cprm.page.beforelogin

import android.os.Bundle

import com.wellero.android.cprm.DynamicLogic
import com.wellero.android.cprm.R
import com.wellero.android.cprm.hybrid.TCCProtocolActivity
import com.wellero.android.cprm.shared.domain.BeforeLoginUseCase
import com.wellero.android.cprm.utils.TCCUtils
import com.wellero.android.cprm.utils.WebViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BeforeLoginActivity : TCCProtocolActivity() {

    private var mCheckDisposable : Disposable? = null

    override fun onProtocolCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.before_login_layout)
        checkToken()
    }

    private fun checkToken() {
        // Started as soon as the layout is set; the Disposable is kept only so onDestroy can
        // dispose it.
        mCheckDisposable = BeforeLoginUseCase(context).check()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                onGetHeaderSuccess()
            }) {
                // Every error, whatever its cause, leads to the login page.
                onGetHeaderFail()
            }
    }

    override fun onDestroy() {
        // A check still running is stopped, so it does not navigate from a destroyed screen.
        mCheckDisposable?.dispose()
        super.onDestroy()
    }

    private fun onGetHeaderFail() {
        gotoLoginPage()
    }

    private fun onGetHeaderSuccess() {
        // Cookies are initialised before navigating, so the next page starts with them.
        WebViewUtils.initialCookies()
        gotoLauncherPage()
    }

    private fun gotoLauncherPage() {
        DynamicLogic.gotoNextPageAfterCheckToken(this)
    }

    private fun gotoLoginPage() {
        TCCUtils.gotoLoginPage(this)
        // In this class, finish is called only on the failure path.
        finish()
    }

}
