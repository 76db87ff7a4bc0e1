// Stand-in for Crashlytics (an outside crash-report service, not served): no kit is started, so
// getInstance() is null and callers skip their reports.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return null;
    }
}
