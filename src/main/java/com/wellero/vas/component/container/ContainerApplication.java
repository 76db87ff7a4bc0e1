/*
 * Represents one installed application as a folder on disk, together with an Info record that is
 * read from or written to a Manifest.json file inside that folder. The load factories parse that
 * manifest at construction. If it yields nothing, they fall back to an Info named after the
 * folder. The create factory builds an Info without touching the disk, so a folder that does not
 * exist yet can be described before writeInfo saves it. Info holds a name, md5, last-modified
 * time, an Ok/Updating status and a progress phase and percent, and toJSONObject adds the progress
 * only while updating. Folder helpers walk the tree recursively to count files and to check that
 * they can be written.
 */
package com.wellero.vas.component.container;

import android.content.Context;

import com.rokejits.android.tool.data.datareader.Xson;
import com.rokejits.android.tool.utils.FileUtil;
import com.rokejits.android.tool.utils.IOUtils;
import com.rokejits.android.tool.utils.JSONObjectBuilder;
import com.wellero.vas.component.container.model.ApplicationModel;
import com.wellero.vas.component.container.model.ApplicationStatusProgressModel;
import com.wellero.vas.hybridprotocol.engine.Protocol;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContainerApplication {
    private static final String MANIFEST = "Manifest.json";
    /**
     * Shared output pattern for lastModified, with English day and month names whatever the device
     * locale; writeInfo and Info.toJSONObject both use it, so the manifest and the JSON reply
     * format the time the same way.
     */
    private static SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
    private Context mContext;
    /**
     * Non-null after either constructor: create passes one in, and the loading constructor
     * substitutes a folder-named Info when the manifest is missing or its parse yields no model.
     */
    private Info mInfo;
    private File mApplicationFolder;

    /**
     * Serialises the protocol's data object back to a JSON string and reuses readInfo(String), so
     * it returns null in the same case that one does.
     */
    public static Info readInfo(Protocol protocol) {
        return readInfo(protocol.getData().build().toString());
    }

    /**
     * The name is used as a path, so a bare name resolves against the process working directory,
     * not the container applications folder.
     */
    public static ContainerApplication load(Context context, String applicationName) {
        return load(context, new File(applicationName));
    }

    public static ContainerApplication load(Context context, File applicationFolder) {
        return new ContainerApplication(context, applicationFolder);
    }

    /**
     * No disk read happens here: the Info holds only the folder name, with md5 null, lastModified
     * 0, status Ok and Downloading progress at 0 percent.
     */
    public static ContainerApplication create(Context context, File applicationFolder) {
        Info info = new Info(applicationFolder.getName());
        return new ContainerApplication(context, applicationFolder, info);
    }

    /**
     * The manifest is read once, here, so Info reflects the disk at load time; a later manifest
     * change needs a fresh load.
     */
    private ContainerApplication(Context context, File applicationFolder) {
        mContext = context;
        mApplicationFolder = applicationFolder;
        readInfo();
    }

    private ContainerApplication(Context context, File applicationFolder, Info info) {
        mContext = context;
        mApplicationFolder = applicationFolder;
        mInfo = info;
    }

    public Context getContext() {
        return mContext;
    }

    public Info getInfo() {
        return mInfo;
    }

    /**
     * Check that all files can write
     *
     * @return boolean flag can write all file in folder
     */
    public boolean canWrite() {
        // A missing folder gives false; an existing empty folder gives true, because the recursive
        // helper starts from true.
        return mApplicationFolder.exists() && canWrite(listFiles());
    }

    private boolean canWrite(File[] files) {
        boolean canWrite = true;
        if (files != null && files.length > 0) {
            for (File file : files) {
                // Folders themselves are never tested, only what they hold; one unwritable file
                // anywhere makes the result false, while the loop still visits the rest.
                canWrite &= file.isDirectory() ? canWrite(file.listFiles()) : file.canWrite();
            }
        }
        return canWrite;
    }

    public File[] listFiles() {
        return mApplicationFolder.listFiles();
    }

    public int fileCount() {
        return countFile(listFiles());
    }

    private int countFile(File[] files) {
        int count = 0;
        if (files != null && files.length > 0) {
            for (File file : files) {
                count += file.isDirectory() ? countFile(file.listFiles()) : 1;
            }
        }
        return count;
    }

    public JSONObjectBuilder toJSONObject() {
        if (mInfo != null) {
            return mInfo.toJSONObject();
        }
        return null;
    }

    public boolean isExist() {
        // Both constructors leave mInfo non-null, so this comes down to whether the folder exists
        // on disk.
        return mApplicationFolder.exists() && mInfo != null;
    }

    private void readInfo() {
        // Reset first so that an absent manifest or a failed read leaves null for the fallback
        // below.
        mInfo = null;
        File manifest = new File(mApplicationFolder, MANIFEST);
        if (manifest.exists()) {
            try {
                // The whole file is read into a string and handed to the static parser; a parse
                // with no model returns null and triggers the fallback.
                mInfo = readInfo(IOUtils.readStringFromInputStream(new FileInputStream(manifest)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Fallback keeps mInfo non-null by naming the entry after its folder.
        if (mInfo == null) {
            mInfo = new Info(mApplicationFolder.getName());
        }
    }

    public static Info readInfo(String jsonData) {
        // Null when the JSON maps to no model, so callers can tell a failed parse apart from a
        // real entry.
        ApplicationModel model = new Xson<>().fromJson(jsonData, ApplicationModel.class);
        if (model != null) {
            return new Info(model);
        }
        return null;
    }

    public void writeInfo() {
        File manifest = new File(mApplicationFolder, MANIFEST);
        if (manifest.exists()) {
            // The old manifest is deleted first, so the save below starts from an absent file.
            manifest.delete();
        }
        // Only name, md5 and the formatted lastModified are written; status and progress stay in
        // memory and are not saved by this method.
        JSONObjectBuilder objectBuilder = JSONObjectBuilder.create()
                .put("name", mInfo.name())
                .put("md5", mInfo.md5())
                .put("lastModified", SIMPLE_DATE_FORMAT.format(new Date(mInfo.lastModified())));
        String json = objectBuilder.build().toString();

        try {
            // Creates the folder, which an entry made by create may not have yet, before the
            // manifest is saved inside it.
            mApplicationFolder.mkdirs();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            FileUtil.saveFile(manifest.getAbsolutePath(), new ByteArrayInputStream(json.getBytes()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getFolder() {
        return mApplicationFolder;
    }

    public static class Info {
        private String mName;
        private String mMd5;
        private long mLastModified;
        /**
         * These defaults hold for Info(String): status Ok and a Downloading progress at 0 percent.
         */
        private Status mStatus = Status.Ok;
        private Progress mProgress = new Progress(StatusProgress.Downloading);

        private Info(ApplicationModel model) {
            mName = model.name;
            mMd5 = model.md5;
            mLastModified = model.lastModified;
            mStatus = Status.toStatus(model.status);
            // Progress is copied from the model only when the status is updating; otherwise the
            // default Downloading at 0 percent stays.
            if (mStatus == Status.Updating) {
                ApplicationStatusProgressModel statusProgress = model.statusProgressModel;
                // A null or unknown phase string maps to Downloading.
                mProgress.statusProgress(StatusProgress.toStatusProgress(statusProgress.status));
                mProgress.progress(statusProgress.progress);
            }
        }

        public Info(String name) {
            mName = name;
        }

        public String name() {
            return mName;
        }

        public long lastModified() {
            return mLastModified;
        }

        public void lastModified(long lastModified) {
            mLastModified = lastModified;
        }

        public String md5() {
            return mMd5;
        }

        public void md5(String md5) {
            mMd5 = md5;
        }

        public Status status() {
            return mStatus;
        }

        public void status(Status status) {
            mStatus = status;
        }

        protected void progress(Progress progress) {
            mProgress = progress;
        }

        public Progress progress() {
            return mProgress;
        }

        public JSONObjectBuilder toJSONObject() {
            Status status = status();
            JSONObjectBuilder objectBuilder = JSONObjectBuilder.create()
                    .put("name", name())
                    .put("md5", md5())
                    .put("lastModified", SIMPLE_DATE_FORMAT.format(new Date(lastModified())))
                    .put("status", status.toString());
            // statusProgress is added only while Updating, e.g. the base fields plus
            // "status":"updating" and "statusProgress":{"status":"extracting","progress":40}.
            if (status == Status.Updating) {
                Progress progress = progress();
                if (progress != null) {
                    JSONObject progressData = JSONObjectBuilder.create()
                            .put("status", progress.mStatusProgress.toString())
                            .put("progress", progress.mPercentProgress)
                            .build();
                    objectBuilder.put("statusProgress", progressData);
                }
            }
            return objectBuilder;
        }
    }

    public enum Status {
        Ok("ok"), Updating("updating");
        private String mStatus;

        /**
         * Any string other than "updating", including null or "Updating", maps to Ok, since the
         * comparison is exact and case-sensitive.
         */
        public static Status toStatus(String status) {
            Status s = Ok;
            if (Status.Updating.toString().equals(status)) {
                s = Status.Updating;
            }
            return s;
        }

        Status(String status) {
            mStatus = status;
        }

        @Override
        public String toString() {
            // Returns the lowercase wire value rather than the constant name; toStatus and the
            // JSON output both depend on this.
            return mStatus;
        }
    }

    public enum StatusProgress {
        Downloading("downloading"), Extracting("extracting"), Removing("removing");
        private String mStatus;

        /**
         * Null or unrecognised text falls back to Downloading, so "Removing" with a capital R
         * still gives Downloading.
         */
        public static StatusProgress toStatusProgress(String status) {
            StatusProgress s = Downloading;
            if (StatusProgress.Extracting.toString().equals(status)) {
                s = StatusProgress.Extracting;
            } else if (StatusProgress.Removing.toString().equals(status)) {
                s = StatusProgress.Removing;
            }
            return s;
        }

        StatusProgress(String status) {
            mStatus = status;
        }

        @Override
        public String toString() {
            return mStatus;
        }
    }

    /**
     * A mutable pair of phase and percent; the percent is stored as given, with no range check.
     */
    public static class Progress {
        private StatusProgress mStatusProgress;
        private int mPercentProgress;

        public Progress(StatusProgress statusProgress) {
            statusProgress(statusProgress);
        }

        public void statusProgress(StatusProgress progress) {
            mStatusProgress = progress;
        }

        public void progress(int percent) {
            mPercentProgress = percent;
        }

        public int progress() {
            return mPercentProgress;
        }

        public boolean isDownloading() {
            return mStatusProgress == StatusProgress.Downloading;
        }

        public boolean isExtracting() {
            return mStatusProgress == StatusProgress.Extracting;
        }

        public boolean isRemoving() {
            return mStatusProgress == StatusProgress.Removing;
        }
    }
}
