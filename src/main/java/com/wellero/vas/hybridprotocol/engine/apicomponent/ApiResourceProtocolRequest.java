package com.wellero.vas.hybridprotocol.engine.apicomponent;

import android.net.Uri;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One API request from a web page, and its response once a component has answered (maybe
 * later, from another thread).
 */
public class ApiResourceProtocolRequest {
    private final Uri mUri;
    private final CountDownLatch mAnswered = new CountDownLatch(1);
    private volatile int mStatusCode;
    private volatile String mResponse;

    public ApiResourceProtocolRequest(Uri uri) {
        mUri = uri;
    }

    public Uri uri() {
        return mUri;
    }

    /** Records the response; only the first one counts. */
    public void response(int statusCode, String body) {
        if (mAnswered.getCount() == 0) return;
        mStatusCode = statusCode;
        mResponse = body;
        mAnswered.countDown();
    }

    /** Waits up to timeoutMillis for the response; false when none came. */
    public boolean waitForResponse(long timeoutMillis) throws InterruptedException {
        return mAnswered.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getResponse() {
        return mResponse;
    }
}
