package com.wellero.vas.component.container.utils;

import com.rokejits.android.tool.Log;
import com.rokejits.android.tool.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Folder helpers of the container.
 */
public class FileUtils {

    /** Logs every file under folder. */
    public static void printFileList(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            Log.e(file.getAbsolutePath());
            if (file.isDirectory()) printFileList(file);
        }
    }

    /** Deletes everything inside folder; the folder stays. */
    public static void clearFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) clearFolder(file);
            file.delete();
        }
    }

    /** Copies src into dst (made if missing), recursively; false when a file could not be copied. */
    public static boolean copyFolder(File src, File dst) {
        dst.mkdirs();
        File[] files = src.listFiles();
        if (files == null) return true;
        for (File file : files) {
            File target = new File(dst, file.getName());
            if (file.isDirectory()) {
                if (!copyFolder(file, target)) return false;
            } else {
                try {
                    FileUtil.saveFile(target.getAbsolutePath(), new FileInputStream(file));
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }
}
