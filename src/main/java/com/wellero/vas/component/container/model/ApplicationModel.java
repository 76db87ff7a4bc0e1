package com.wellero.vas.component.container.model;

import com.rokejits.android.tool.data.annotations.SerializedName;

/**
 * An application's Manifest.json or broadcast info, read with Xson.
 */
public class ApplicationModel {
    public String name;
    public String md5;
    /** Epoch ms; the JSON holds it as a date string, which Xson reads into a long. */
    public long lastModified;
    public String status;
    @SerializedName("statusProgress")
    public ApplicationStatusProgressModel statusProgressModel;
}
