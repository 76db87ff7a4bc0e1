/*
 * Launcher screen that behaves like MainProtocolActivity except that pressing back does nothing.
 */
package com.wellero.android.cprm.page.launcher;

import com.wellero.android.cprm.page.main.MainProtocolActivity;

public class LauncherProtocolActivity extends MainProtocolActivity {

    public LauncherProtocolActivity() {
    }

    @Override
    public void onBackPressed() {

    }
}
