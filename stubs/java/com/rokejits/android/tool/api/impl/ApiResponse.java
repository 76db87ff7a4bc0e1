// Stand-in for the maker's API library (com.rokejits.android.tool.api.impl.ApiResponse): the
// outcome of one ApiRequest.
package com.rokejits.android.tool.api.impl;

import com.rokejits.android.tool.data.IDataReader;

public class ApiResponse {
    private final String mTag;
    private final boolean mSuccess;
    private final int mErrorCode;
    private final String mError;
    private IDataReader mDataReader;

    private ApiResponse(String tag, boolean success, int errorCode, String error) {
        mTag = tag;
        mSuccess = success;
        mErrorCode = errorCode;
        mError = error;
    }

    public static ApiResponse success(String tag) {
        return new ApiResponse(tag, true, 0, null);
    }

    public static ApiResponse fail(String tag, int errorCode, String error) {
        return new ApiResponse(tag, false, errorCode, error);
    }

    public String getTag() {
        return mTag;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getError() {
        return mError;
    }

    public IDataReader getDataReader() {
        return mDataReader;
    }

    public void setDataReader(IDataReader dataReader) {
        mDataReader = dataReader;
    }
}
