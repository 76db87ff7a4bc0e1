/*
 * Carries a result code and optional JSON data across a Parcel. writeToParcel writes the int and
 * then the data as text, and CREATOR reads them back in that same order.
 */
package com.wellero.vas.hybridprotocol.engine;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A window's result: a result code and optional JSON data (kept as text in the parcel).
 */
public class ProtocolResult implements Parcelable {
    private final int mResultCode;
    private final JSONObject mData;

    private ProtocolResult(int resultCode, JSONObject data) {
        mResultCode = resultCode;
        mData = data;
    }

    /**
     * Same as create(resultCode, null).
     */
    public static ProtocolResult create(int resultCode) {
        return new ProtocolResult(resultCode, null);
    }

    public static ProtocolResult create(int resultCode, JSONObject data) {
        return new ProtocolResult(resultCode, data);
    }

    public int getResultCode() {
        return mResultCode;
    }

    public JSONObject getData() {
        return mData;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResultCode);
        // Null data is written as a null string, and readString then returns null, so the result
        // comes back with no data.
        dest.writeString(mData != null ? mData.toString() : null);
    }

    public static final Creator<ProtocolResult> CREATOR = new Creator<ProtocolResult>() {
        @Override
        public ProtocolResult createFromParcel(Parcel in) {
            int resultCode = in.readInt();
            String data = in.readString();
            try {
                return new ProtocolResult(resultCode, data != null ? new JSONObject(data) : null);
            } catch (JSONException e) {
                // Text that fails to parse keeps the result code but drops the data instead of
                // failing the read.
                return new ProtocolResult(resultCode, null);
            }
        }

        @Override
        public ProtocolResult[] newArray(int size) {
            return new ProtocolResult[size];
        }
    };
}
