// Stand-in for the maker's API library (com.rokejits.android.tool.api.impl.ApiRequest): one API
// call. request() builds the reader (onInitialRequest) and reads it on a worker thread; the reply
// is judged on the main thread (onApiResponse) and the response fired to the listener there.
// stopRequest() cancels the connection and drops the response.
package com.rokejits.android.tool.api.impl;

import android.content.Context;

import com.rokejits.android.tool.connection2.handler.ErrorHandler;
import com.rokejits.android.tool.data.IDataReader;
import com.rokejits.android.tool.data.datareader.BaseDataReader;
import com.rokejits.android.tool.os.UIHandler;

public abstract class ApiRequest {

    public interface OnApiResponseListener {
        void onApiResponse(ApiResponse response);
    }

    private final Context mContext;
    private final String mTag;
    private ErrorHandler mErrorHandler;
    private OnApiResponseListener mListener;
    private volatile IDataReader mDataReader;
    private volatile boolean mStopped;

    public ApiRequest(Context context, String tag) {
        mContext = context;
        mTag = tag;
    }

    protected Context getContext() {
        return mContext;
    }

    protected abstract IDataReader onInitialRequest(Context context);

    protected abstract boolean isSuccess(IDataReader dataReader);

    protected abstract String getApiDescription(IDataReader dataReader);

    /** The success path: a reply that isSuccess fires a success, else a failure with its text. */
    protected void onApiResponse(IDataReader dataReader) {
        ApiResponse response = isSuccess(dataReader)
                ? ApiResponse.success(mTag)
                : ApiResponse.fail(mTag, dataReader.getReadCode(), getApiDescription(dataReader));
        response.setDataReader(dataReader);
        fireResponse(response);
    }

    protected void fireResponse(ApiResponse response) {
        if (!mStopped && mListener != null) {
            mListener.onApiResponse(response);
        }
    }

    public void request() {
        mStopped = false;
        final UIHandler handler = new UIHandler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IDataReader reader = mDataReader = onInitialRequest(mContext);
                if (reader instanceof BaseDataReader) {
                    ((BaseDataReader) reader).getConnection().setErrorHandler(mErrorHandler);
                    ((BaseDataReader) reader).read();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mStopped) onApiResponse(reader);
                    }
                });
            }
        }, mTag).start();
    }

    public void stopRequest() {
        mStopped = true;
        IDataReader reader = mDataReader;
        if (reader instanceof BaseDataReader) {
            ((BaseDataReader) reader).getConnection().stopConnect();
        }
    }

    @SuppressWarnings("unchecked")
    public static abstract class Builder<B extends Builder, R extends ApiRequest> {
        private final Context mContext;
        private ErrorHandler mErrorHandler;
        private OnApiResponseListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        protected Context getContext() {
            return mContext;
        }

        public B setErrorHandler(ErrorHandler errorHandler) {
            mErrorHandler = errorHandler;
            return (B) this;
        }

        public B setOnApiResponseListener(OnApiResponseListener listener) {
            mListener = listener;
            return (B) this;
        }

        protected abstract R onBuild();

        public R build() {
            R request = onBuild();
            ((ApiRequest) request).mErrorHandler = mErrorHandler;
            ((ApiRequest) request).mListener = mListener;
            return request;
        }
    }
}
