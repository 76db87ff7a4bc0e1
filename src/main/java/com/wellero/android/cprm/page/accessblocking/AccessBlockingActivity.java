/*
 * Shows a spinning app icon, then hands control to the AccessBlocking library after a 500 ms
 * delay. The library receives two intents, one for ConfigUpdateActivity and one for StartActivity,
 * and decides which one the flow continues with.
 */
package com.wellero.android.cprm.page.accessblocking;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rokejits.android.tool.os.UIHandler;
import com.wellero.android.cprm.R;
import com.wellero.android.cprm.TCCDataCenter;
import com.wellero.android.cprm.hybrid.TCCProtocolActivity;
import com.wellero.android.cprm.page.configupdate.ConfigUpdateActivity;
import com.wellero.android.cprm.page.start.StartActivity;
import com.truelife.mobile.android.access_blocking.util.AccessBlocking;

public class AccessBlockingActivity extends TCCProtocolActivity
{

    @Override
    protected void onProtocolCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.access_blocking_layout);
        // The check and the animation start 500 ms after the layout is set, posted through
        // UIHandler.
        new UIHandler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                startIconAnimation();
                checkAccessBlocking();
            }
        }, 500);
    }

    private void checkAccessBlocking()
    {
        // CLEAR_TOP closes any activities above an existing instance of the target; NO_ANIMATION
        // suppresses the transition, and both intents get the same flags.
        Intent intentUpdate = new Intent(this, ConfigUpdateActivity.class);
        intentUpdate.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intentAfter = new Intent(this, StartActivity.class);
        intentAfter.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AccessBlocking abl = AccessBlocking.getInstance(this, intentUpdate, intentAfter);
        abl.checking("cprm", "9.97", TCCDataCenter.getInstance().getUDID(), "android");
    }

    private void gotoConfigUpdatePage()
    {
        startActivity(new Intent(this, ConfigUpdateActivity.class));
        finish();
    }

    private void startIconAnimation()
    {
        final View view = findViewById(R.id.icon);
        // The animator resource defines the animated property; here each cycle is set to 1000 ms
        // and restarts endlessly, so the icon spins until the activity goes away.
        final ObjectAnimator iconAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.app_icon_spin_animator);
        iconAnimator.setTarget(view);
        iconAnimator.setDuration(1000);
        iconAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        iconAnimator.setRepeatMode(ObjectAnimator.RESTART);
        iconAnimator.start();
    }
}
