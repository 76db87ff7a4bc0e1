package com.wellero.android.cprm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.wellero.android.cprm.page.configupdate.ConfigUpdateActivity;
import com.wellero.android.cprm.page.main.MainProtocolActivity;
import com.wellero.android.cprm.page.splash.SplashProtocolFragment;
import com.wellero.android.cprm.utils.TCCUtils;

/**
 * Decides which page comes next: start -> splash -> access check -> config update -> stored session
 * check (when a token is stored) or login -> launcher page.
 */
public class DynamicLogic {

    /**
     * Started from the launcher, the splash opens; started again after the access check (the
     * access check's "after" intent), the config update opens.
     */
    public static void startNextPage(Activity activity) {
        if (Intent.ACTION_MAIN.equals(activity.getIntent().getAction())) {
            TCCUtils.gotoPage(activity, SplashProtocolFragment.class, MainProtocolActivity.class);
        } else {
            activity.startActivity(new Intent(activity, ConfigUpdateActivity.class));
        }
        activity.finish();
    }

    public static void onConfigUpdateSuccess(Activity activity) {
        if (TCCDataCenter.getInstance().isLogin()) {
            TCCUtils.gotoBeforeLoginPage(activity);
        } else {
            TCCUtils.gotoLoginPage(activity);
        }
    }

    public static void gotoNextPageAfterCheckToken(Activity activity) {
        TCCUtils.gotoLauncherPage(activity);
        activity.finish();
    }

    public static void gotoNextPageAfterLogin(Fragment fragment) {
        Activity activity = fragment.getActivity();
        TCCUtils.gotoLauncherPage(activity);
        activity.finish();
    }
}
