/*
 * Login screen on the hybrid protocol fragment: creating it signs out and wipes WebView cookies,
 * then the layout is filled with the saved user name and, if the build allows, the saved password.
 * Taps reach onHandlerViewAction through integer action IDs registered per view, and the login
 * button runs checkLogin, which validates input before login calls AuthenUseCase off the main
 * thread. Success stores the returned password if allowed and sets a LiveData flag whose observer
 * hides progress and hands navigation to DynamicLogic. Help links open ConfigModel URLs in a
 * browser, falling back to offering Chrome from the Play Store.
 */
package com.wellero.android.cprm.page.login;

import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.utils.AppUtils;
import com.wellero.android.cprm.AccountType;
import com.wellero.android.cprm.BuildConfig;
import com.wellero.android.cprm.DynamicLogic;
import com.wellero.android.cprm.R;
import com.wellero.android.cprm.TCCDataCenter;
import com.wellero.android.cprm.config.ConfigModel;
import com.wellero.android.cprm.databinding.LoginLayoutBinding;
import com.wellero.android.cprm.hybrid.TCCProtocolFragment;
import com.wellero.android.cprm.shared.domain.AuthenResult;
import com.wellero.android.cprm.shared.domain.AuthenUseCase;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends TCCProtocolFragment {

    /**
     * Set to true only by onLoginSuccess. Because it is observed with the fragment as lifecycle
     * owner, navigation runs only once the fragment is at least started, even if login finishes
     * while it is in the background.
     */
    private MutableLiveData<Boolean> mAuthenSuccessLiveData = new MutableLiveData<>();

    /**
     * Distinct IDs passed to registerViewAction and handed back to onHandlerViewAction; show and
     * hide are swapped on the same toggle view.
     */
    private static final int ACTION_LOGIN = 8773;
    private static final int ACTION_FORGOT_PASSWORD = 8774;
    private static final int ACTION_CHANGE_PASSWORD = 8775;
    private static final int ACTION_FIRST_USE = 8776;
    private static final int ACTION_SHOW_PASSWORD = 8777;
    private static final int ACTION_HIDE_PASSWORD = 8778;

    private LoginLayoutBinding mBinding;
    /**
     * Created on the first login attempt and reused for later ones.
     */
    private AuthenUseCase mAuthenUseCase;

    public LoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation with saved state, so each creation calls
        // logout and clears cookies before anything else.
        clearAllCookie();
        // Starts false so the observer's first delivery is ignored and only a later true triggers
        // navigation.
        mAuthenSuccessLiveData.setValue(false);
        mAuthenSuccessLiveData.observe(this, success -> {
            if (success) {
                sendProtocol(ProtocolBuilder.create().hideProgress().build());
                gotoNextPage();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mBinding must be assigned before init, which reads the edit texts and the toggle through
        // it.
        mBinding = LoginLayoutBinding.inflate(inflater, container, false);
        View view = mBinding.getRoot();
        initVersion(view);
        init();
        return view;
    }

    private void clearAllCookie() {
        TCCDataCenter.getInstance().logout();
        CookieManager cookieManager = CookieManager.getInstance();
        Log.e("clear all cookies old " + (cookieManager.getCookie("cprm.example") != null));
        // Removal is asynchronous. The "new" check runs in the callback so that it sees the result
        // after removal. The callback form exists from API 21; below it, logout() has removed them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(success -> {
                Log.e("Clear cookie " + success);
                Log.e("clear all cookies new " + (cookieManager.getCookie("cprm.example") != null));
            });
        }
    }

    private void initVersion(View view) {
        String version;
        try {
            version = AppUtils.getAppVersion(getContext());
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fallback when the package lookup fails, shown as "V.1.0".
            version = "1.0";
        }
        TextView versionView = view.findViewById(R.id.version);
        versionView.setText("V." + version);
    }

    private void init() {

        TCCDataCenter dataCenter = TCCDataCenter.getInstance();
        String userName = dataCenter.getUserName();
        // Prefills the stored user name; the password field is filled only when the build flag
        // allows saving passwords.
        mBinding.loginLayoutEdittextUser.setText(userName);

        if (BuildConfig.ENABLE_SAVE_PASSWORD) {
            String password = dataCenter.getPassword();
            mBinding.loginLayoutEdittextPassword.setText(password);
        }

        registerViewAction(mBinding.loginLayoutButtonLoginBtn, ACTION_LOGIN);
        registerViewAction(mBinding.loginLayoutTextviewForgotPassword, ACTION_FORGOT_PASSWORD);
        registerViewAction(mBinding.loginLayoutTextviewChangePassword, ACTION_CHANGE_PASSWORD);
        registerViewAction(mBinding.loginLayoutTextviewFirstUse, ACTION_FIRST_USE);

        // The toggle starts registered as show, and onHandlerViewAction swaps its registration on
        // every tap.
        registerViewAction(mBinding.passwordToggle, ACTION_SHOW_PASSWORD);
    }

    @Override
    protected void onHandlerViewAction(int action) {
        // Loaded on every tap, even for actions that do not read it.
        ConfigModel configModel = ConfigModel.load(getContext());
        switch (action) {
            case ACTION_LOGIN: {
                checkLogin();
                break;
            }
            case ACTION_FORGOT_PASSWORD: {
                openBrowser(configModel.resetPasswordUrl);
                break;
            }
            case ACTION_CHANGE_PASSWORD: {
                openBrowser(configModel.changePasswordUrl);
                break;
            }
            case ACTION_FIRST_USE: {
                openBrowser(configModel.firstUseUrl);
                break;
            }
            case ACTION_SHOW_PASSWORD:
            case ACTION_HIDE_PASSWORD: {
                ImageView view = mBinding.passwordToggle;
                EditText passwordEditText = mBinding.loginLayoutEdittextPassword;
                // Each branch re-registers the view with the opposite action, so taps alternate:
                // show, hide, show.
                switch (action) {
                    case ACTION_SHOW_PASSWORD: {
                        view.setImageResource(R.drawable.im_showpassword);
                        unregisterViewAction(view);
                        registerViewAction(view, ACTION_HIDE_PASSWORD);
                        // Plain text input reveals the password; adding
                        // TYPE_TEXT_VARIATION_PASSWORD in the hide branch masks it again.
                        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    }
                    case ACTION_HIDE_PASSWORD: {
                        view.setImageResource(R.drawable.im_hidepassword);
                        unregisterViewAction(view);
                        registerViewAction(view, ACTION_SHOW_PASSWORD);
                        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                    }
                }
                break;
            }
        }
    }

    private void openBrowser(String url) {
        try {
            // Any exception from AppUtils.openBrowser leads to a snackbar that offers to get
            // Chrome.
            AppUtils.openBrowser(getActivity(), url);
        }
        catch (Exception e) {
            showResolveBrowserException();
        }
    }

    private void showResolveBrowserException() {
        Snackbar snackbar = Snackbar.make(mBinding.getRoot(), R.string.login_activity_open_browser_exception, Snackbar.LENGTH_SHORT);
        snackbar.setAction(R.string.login_activity_open_browser_exception_resolve, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChromePlayStore();
            }
        });
        snackbar.show();
    }

    private void openChromePlayStore() {
        // Tries the Play Store app link first, then the same listing on the web, and shows an
        // alert only if both fail to start.
        if (!handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.chrome")))) {
            if (!handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.android.chrome")))) {
                showAlert(getString(R.string.login_activity_open_browser_exception));
            }
        }
    }

    private boolean handleIntent(Intent intent) {
        try {
            // Returns false instead of throwing when startActivity fails, for example when no
            // activity matches the intent.
            startActivity(intent);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    private void checkLogin() {
        String user = mBinding.loginLayoutEdittextUser.getText().toString();
        String password = mBinding.loginLayoutEdittextPassword.getText().toString();
        int userLength = user.length();

        // Checks run in order and stop at the first failure, each sending an alert protocol: empty
        // user, then a user length other than 8 or 10, then an empty password. Length counts the
        // raw text, so "1234567 " with a trailing space has length 8 and passes.
        if (userLength == 0) {
            sendProtocol(ProtocolBuilder.create().showAlert(null, getString(R.string.login_activity_username_warning)).build());
            return;
        }
        if (userLength != 8 && userLength != 10) {
            sendProtocol(ProtocolBuilder.create().showAlert(null, getString(R.string.login_activity_username_incorrect_warning)).build());
            return;
        }
        if (password.length() == 0) {
            sendProtocol(ProtocolBuilder.create().showAlert(null, getString(R.string.login_activity_password_warning)).build());
            return;
        }

        login();
    }

    private void login() {

        String user = mBinding.loginLayoutEdittextUser.getText().toString();
        // The password is sent as typed, the same text that checkLogin tested.
        String password = mBinding.loginLayoutEdittextPassword.getText().toString();

        if (mAuthenUseCase == null) {
            mAuthenUseCase = new AuthenUseCase(getContext());
        }

        List<AccountType> accountTypeList = initLoginAccountType();

        // The request runs on the io scheduler and results return on the main thread. Subscribing
        // first shows a progress dialog that cannot be cancelled, and both outcomes hide it before
        // continuing.
        mAuthenUseCase.login(user, password, accountTypeList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> sendProtocol(ProtocolBuilder.create().showProgress().canCancel(false).build()))
                .subscribe(authenResult -> {
                    hideProgress();
                    onLoginSuccess(authenResult);
                }, throwable -> {
                    hideProgress();
                    // The error's own message is shown directly in the alert.
                    showAlert(throwable.getMessage());
                });
    }

    private List<AccountType> initLoginAccountType() {

        // The account type comes from a fixed string: Unknown throws, All expands to Dealer plus
        // Employee, and any other type is used alone.
        AccountType accountType = AccountType.toAccountType("Dealer");
        if (accountType == AccountType.Unknown) {
            throw new RuntimeException("Account type not specific!!");
        }

        List<AccountType> accountTypeList = new ArrayList<>();
        if (accountType == AccountType.All) {
            accountTypeList.add(AccountType.Dealer);
            accountTypeList.add(AccountType.Employee);
        }
        else {
            accountTypeList.add(accountType);
        }

        return accountTypeList;
    }

    private void onLoginSuccess(AuthenResult authenResult) {
        TCCDataCenter dataCenter = TCCDataCenter.getInstance();
        if (BuildConfig.ENABLE_SAVE_PASSWORD) {
            // Stores the password from the authentication result, not the text typed in the field.
            dataCenter.setPassword(authenResult.getPassword());
        }

        // postValue hands the change to the main thread, where the observer set up in onCreate
        // sends a hide-progress protocol and navigates.
        mAuthenSuccessLiveData.postValue(true);
    }

    private void gotoNextPage() {
        // The next screen after login is chosen by DynamicLogic, not here.
        DynamicLogic.gotoNextPageAfterLogin(this);
    }
}
