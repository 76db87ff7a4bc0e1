/*
 * Sorts an application source path into http, absolute file or asset, and derives from it a name
 * and an editable path. Type and name are fixed at construction, but setExtension rewrites only
 * the path, so deepCopy gives a separate object to edit. Asset paths are parsed under the
 * android_asset file URI so that their last segment can be read like any other path's.
 */
package com.wellero.vas.component.container;

import android.net.Uri;
import android.text.TextUtils;

import com.rokejits.android.tool.utils.HttpUtils;

public class ContainerFile {
    private Type mType;
    private String mPath;
    private String mName;

    public ContainerFile(String path) {
        mPath = path;
        // Type must be set before name, because getUri, called by getName, reads mType.
        mType = getType(mPath);
        mName = getName(mPath);
    }

    public String getName() {
        return mName;
    }

    public ContainerFile deepCopy() {
        return new ContainerFile(mPath);
    }

    public void setExtension(String extension) {
        Uri uri = getUri(mPath);
        String segment = uri.getLastPathSegment();
        if (segment != null) {
            int index = segment.indexOf(".");
            if (index != -1) { // replace existing extension
                // Cuts at the last dot of the whole path, e.g. "apps/game.v2.zip" becomes
                // "apps/game.v2.properties".
                mPath = mPath.substring(0, mPath.lastIndexOf("."));
                mPath = mPath + "." + extension;
            } else if (!TextUtils.isEmpty(mName)) {
                mPath = mPath + "." + extension;
            }
        }
    }

    private String getName(String path) {
        Uri uri = getUri(path);
        String name = uri.getLastPathSegment();
        if (name != null) {
            int index = name.indexOf(".");
            if (index != -1) { // strip extension
                name = name.substring(0, index);
            }
        }
        return name;
    }

    private Uri getUri(String path) {
        String uriPath = path;
        if (isAsset()) {
            uriPath = "file:///android_asset/" + uriPath;
        }
        return Uri.parse(uriPath);
    }

    public boolean isAsset() {
        return isType(Type.Asset);
    }

    public boolean isFile() {
        return isType(Type.File);
    }

    public boolean isHttp() {
        return isType(Type.Http);
    }

    public boolean isType(Type type) {
        return mType.equals(type);
    }

    private Type getType(String path) {
        // The order matters: http is tested first, then a leading slash, and anything else,
        // including a relative file path, is treated as an asset.
        if (HttpUtils.isHttpConnection(path)) {
            return Type.Http;
        } else if (path.startsWith("/")) {
            return Type.File;
        } else {
            return Type.Asset;
        }
    }

    public String getPath() {
        return mPath;
    }

    public enum Type {
        Asset, File, Http
    }
}
