/*
 * Installs a process-wide uncaught-exception handler that logs each crash's stack trace, schedules
 * a mail chooser carrying it, and then passes the crash to whichever handler was installed before.
 * startTrack wraps the current default handler, so calling it twice chains two trackers and one
 * crash schedules two choosers.
 */
package com.wellero.android.cprm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rokejits.android.tool.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class UnCatchExceptionTracker {

    public static final void startTrack(Context context) {
        UnCatchExceptionTrackerHandler handler = new UnCatchExceptionTrackerHandler(context, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    static class UnCatchExceptionTrackerHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defauleHandler;
        private Context context;

        public UnCatchExceptionTrackerHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
            this.defauleHandler = defaultHandler;
            this.context = context;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {

            // The stack trace is printed into memory and decoded with the platform charset to get
            // it as text.
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();

            PrintWriter pwriter = new PrintWriter(outstr);
            e.printStackTrace(pwriter);
            pwriter.flush();

            String errorMessage = new String(outstr.toByteArray());
            Log.e("UnCatchExceptionTracker5 = " + new String(outstr.toByteArray()));

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash.reports@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "UnCatchException stacktrace");
            intent.putExtra(Intent.EXTRA_TEXT, errorMessage);
            intent.setType("text/html");

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, Intent.createChooser(intent, "Send mail"), 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The system alarm launches the chooser two seconds from now, rather than this
            // crashing thread starting it directly.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent);

            // Delegating afterwards keeps the platform's normal crash handling; with no earlier
            // handler the method just returns.
            if(defauleHandler != null)
                defauleHandler.uncaughtException(t, e);
        }
    }
}
