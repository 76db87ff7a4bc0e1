/*
 * Runs the splash screen as a timed sequence driven by a Handler. One second after the view is
 * created the icon animates in. Then the device UDID is stored, asking for the phone-state
 * permission first if needed, and the installed WebView provider is checked. Only when that check
 * passes does a second delayed message animate the icon out and launch the next activity. If the
 * check fails, the presenter shows an install or update dialog instead and the out animation is
 * never scheduled. The permission result comes back through onActivityResult, which resumes the
 * same sequence.
 */
package com.wellero.android.cprm.page.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rokejitsx.android.tool.permission.PermissionRequestActivity;
import com.wellero.android.cprm.BuildConfig;
import com.wellero.android.cprm.R;
import com.wellero.android.cprm.TCCDataCenter;
import com.wellero.android.cprm.analytic.TCCAnalytic;
import com.wellero.android.cprm.hybrid.TCCProtocolFragment;
import com.wellero.android.cprm.page.accessblocking.AccessBlockingActivity;
import com.wellero.android.cprm.page.configupdate.ConfigUpdateActivity;
import com.wellero.android.cprm.utils.TCCUtils;
import com.wellero.android.cprm.utils.WebViewUtils;
import com.wellero.vas.hybridprotocol.ui.view.base.contract.ProtocolPresenter;
import com.wellero.vas.utils.DeviceUtils;

public class SplashProtocolFragment extends TCCProtocolFragment
{
    /**
     * Typed reference to the same object initPresenter hands to the base class, so the WebView
     * install and update prompts can be called directly.
     */
    private SplashProtocolPresenter mSplashProtocolPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_layout, container, false);
    }

    @Override
    protected ProtocolPresenter initPresenter() {
        // Assigns and returns in one expression so the field and the base class share one
        // presenter instance.
        return mSplashProtocolPresenter = new SplashProtocolPresenter(this);
    }

    @Override
    public void onProtocolViewCreated(View root, Bundle savedInstanceState) {
        init();
    }

    private void init()
    {
        // With the always-login build flag on, the stored session is logged out on each start,
        // before the sequence begins.
        if(BuildConfig.ENABLE_ALWAYS_LOGIN) TCCDataCenter.getInstance().logout();
        // Starts the sequence: the in animation runs 1000 ms later through the handler.
        mHandler.sendEmptyMessageDelayed(ACTION_ANIMATION_IN, 1000/*ms*/);
    }

    /**
     * Pending step messages would otherwise still fire after destroy, when getView() in the
     * animation steps can return null.
     */
    @Override
    public void onDestroy() {
        /***************** remove all sending messages *****************/
        mHandler.removeMessages(ACTION_ANIMATION_IN);
        mHandler.removeMessages(ACTION_ANIMATION_OUT);
        /***************************************************************/

        super.onDestroy();
    }

    /**
     * Dispatches the two delayed step messages and ignores any other what value. Built without a
     * Looper argument, so it runs on the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ACTION_ANIMATION_IN:
                    startInAnimation();
                    break;
                case ACTION_ANIMATION_OUT:
                    startOutAnimation();
                    break;
            }
        }
    };

    private void startInAnimation()
    {
        final View iconApp = getView().findViewById(R.id.icon);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.app_icon_in_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                iconApp.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only after the in animation ends are the logo and text shown and the UDID and
                // WebView checks begun.
                showSubView();
                checkUdid();
            }
        });
        iconApp.startAnimation(animation);
    }
    private static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    /**
     * Routes the permission screen's result back to onActivityResult. It must differ from request
     * codes that the base class handles, or those results would be taken here.
     */
    private static final int REQUEST_PERMISSION_CODE = 551;
    private void checkUdid()
    {
        // A stored UDID skips the permission step entirely. Only an empty or null one has to be
        // read from the device.
        if(TextUtils.isEmpty(TCCDataCenter.getInstance().getUDID()))
        {
            if(TCCUtils.isPermissionGranted(getActivity(), READ_PHONE_STATE)) {
                saveUdid();
                checkSystemWebViewVersion();
            } else {
                // The sequence pauses here and resumes in onActivityResult under
                // REQUEST_PERMISSION_CODE.
                PermissionRequestActivity.requestPermissions(this, REQUEST_PERMISSION_CODE, READ_PHONE_STATE);
            }
        } else {
            checkSystemWebViewVersion();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_PERMISSION_CODE:
                // Same two steps as the granted branch of checkUdid, so the sequence continues
                // once the permission screen closes.
                saveUdid();
                checkSystemWebViewVersion();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void checkSystemWebViewVersion()
    {
        WebViewUtils.WebViewVersionStatus webViewVersionStatus = WebViewUtils.checkSystemWebViewVersion(getActivity());
        // Only Granted advances to the out animation. The other two statuses send an analytic
        // event and hand control to the presenter's dialog, which leaves the splash on screen.
        switch (webViewVersionStatus)
        {
            case NeedInstall:
                TCCAnalytic.sendWebViewVersionNeedInstall(getActivity());
                mSplashProtocolPresenter.askForInstallSystemWebView();
                break;
            case NeedUpdate:
                TCCAnalytic.sendWebViewVersionNeedUpdate(getActivity());
                mSplashProtocolPresenter.askForUpdateSystemWebView();
                break;
            case Granted:
                nextAnimation();
                break;
        }
    }

    private void saveUdid()
    {
        String udid = DeviceUtils.getUDID(getActivity());
        TCCDataCenter.getInstance().setUDID(udid);
    }

    /**
     * Holds the fully shown splash for 1500 ms before the out animation message fires.
     */
    private void nextAnimation()
    {
        /** Send msg for ACTION_ANIMATION_OUT */
        mHandler.sendEmptyMessageDelayed(ACTION_ANIMATION_OUT, 1500/*ms*/);
    }

    private void startOutAnimation()
    {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.app_icon_out_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                goneSubView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goneView(R.id.icon);
                // The next page is launched only once the out animation has completed.
                gotoNextPage();
            }
        });
        getView().findViewById(R.id.icon).startAnimation(animation);
    }

    private void gotoNextPage()
    {
        Activity activity = getActivity();
        // A build flag chooses which screen follows the splash.
        if(BuildConfig.ENABLE_ACCESS_BLOCKING) {
            startActivity(new Intent(activity, AccessBlockingActivity.class));
        } else {
            startActivity(new Intent(activity, ConfigUpdateActivity.class));
        }
        // The splash activity is finished so Back does not return to it, and the zero transition
        // resources switch screens without a system animation.
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    private void showSubView()
    {
        showView(R.id.logo);
        showView(R.id.text);
    }
    private void goneSubView()
    {
        goneView(R.id.logo);
        goneView(R.id.text);
    }

    /*============================================================================================/
     * static fields
     *============================================================================================*/

    private static final int ACTION_ANIMATION_IN                = 1126;
    /**
     * Message what codes for the two handler steps. They only need to differ from each other
     * within this handler.
     */
    private static final int ACTION_ANIMATION_OUT               = 1127;
}
