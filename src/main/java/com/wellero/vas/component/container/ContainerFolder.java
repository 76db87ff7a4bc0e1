/*
 * Resolves the container folder tree under the app folder, with applications and temp subfolders,
 * and creates it on first use. The first getter call that finds its cached path empty builds all
 * three paths and creates any missing directories; later calls return the cached strings.
 */
package com.wellero.vas.component.container;

import android.content.Context;
import android.text.TextUtils;

import com.rokejits.android.tool.utils.FileUtil;

import java.io.File;

public class ContainerFolder {
    /**
     * Static caches, shared by every caller and kept for the process once set, whatever context
     * later calls pass in.
     */
    private static String CONTAINER_FOLDER;
    private static String TEMP_FOLDER;
    private static String APPLICATION_FOLDER;

    public static File getApplicationFolderAsFile(Context context) {
        return new File(getApplicationFolder(context));
    }

    public static String getApplicationFolder(Context context) {
        if (TextUtils.isEmpty(APPLICATION_FOLDER)) {
            initFolder(context);
        }
        return APPLICATION_FOLDER;
    }

    public static File getTempFolderAsFile(Context context) {
        return new File(getTempFolder(context));
    }

    public static String getTempFolder(Context context) {
        if (TextUtils.isEmpty(TEMP_FOLDER)) {
            initFolder(context);
        }
        return TEMP_FOLDER;
    }

    /**
     * All three paths are built together, so either getter also fills the cache for the other.
     */
    private static void initFolder(Context context) {
        CONTAINER_FOLDER = createFolder(FileUtil.getAppFolder(context), "container");
        APPLICATION_FOLDER = createFolder(CONTAINER_FOLDER, "applications");
        TEMP_FOLDER = createFolder(CONTAINER_FOLDER, "temp");
    }

    private static String createFolder(String parentFolder, String folderName) {
        File folder = new File(parentFolder, folderName);
        createFolder(folder);
        return folder.getAbsolutePath();
    }

    private static void createFolder(File folder) {
        // A folder that already exists is left as it is.
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }
}
