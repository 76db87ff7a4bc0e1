package com.wellero.vas.webcomponent.camera.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Settings the camera screens share: the screen size, read from the display of the screen that
 * made the instance. The preview size is picked to match its shape.
 */
public class CameraSetting {
    private static CameraSetting sInstance;

    private final Point mScreenResolution = new Point();

    private CameraSetting(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(mScreenResolution);
    }

    /** Null until newInstance has run. */
    public static CameraSetting getInstance() {
        return sInstance;
    }

    public static CameraSetting newInstance(Context context) {
        sInstance = new CameraSetting(context);
        return sInstance;
    }

    public Point getScreenResolution() {
        return mScreenResolution;
    }
}
