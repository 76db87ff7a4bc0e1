package com.wellero.vas.apicomponent.spacex;

import android.content.Context;

import com.rokejits.android.tool.utils.FileUtil;

import java.io.File;

/**
 * The folder where SpaceX components keep their working files.
 */
public class SpaceXFolder {
    public static String getTempFolder(Context context) {
        File folder = new File(FileUtil.getAppFolder(context), "spacex/temp");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
