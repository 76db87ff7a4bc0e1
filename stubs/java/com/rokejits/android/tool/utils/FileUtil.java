// Stand-in for the maker's file helper (com.rokejits.android.tool.utils.FileUtil).
package com.rokejits.android.tool.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /** The app's private files folder. */
    public static String getAppFolder(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** Writes the stream to path (parent folders made) and closes the stream. */
    public static void saveFile(String path, InputStream in) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static void saveFile(String path, byte[] data) throws IOException {
        saveFile(path, new java.io.ByteArrayInputStream(data));
    }

    public static FileInputStream openFile(String path) throws FileNotFoundException {
        return new FileInputStream(path);
    }
}
