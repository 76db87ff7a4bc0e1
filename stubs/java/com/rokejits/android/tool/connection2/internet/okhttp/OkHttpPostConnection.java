// Stand-in for the maker's connection library: an HTTP POST of one body over okhttp3 (whose
// default proxy selector follows the JVM's http.proxyHost settings).
package com.rokejits.android.tool.connection2.internet.okhttp;

import android.content.Context;

import com.rokejits.android.tool.connection2.IConnectionDescriptor;
import com.rokejits.android.tool.connection2.internet.InternetConnection;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpPostConnection extends InternetConnection {
    private final MediaType mMediaType;
    private final String mBody;
    private final OkHttpConnectionDescriptor mDescriptor = new OkHttpConnectionDescriptor();
    private volatile Call mCall;

    public OkHttpPostConnection(Context context, String url, MediaType mediaType, String body) {
        super(context, url);
        mMediaType = mediaType;
        mBody = body;
    }

    /** The client the request is made with; a subclass may configure its own. */
    protected OkHttpClient.Builder createClientBuilder() {
        return new OkHttpClient.Builder();
    }

    @Override
    public IConnectionDescriptor getConnectionDescription() {
        return mDescriptor;
    }

    @Override
    protected InputStream onConnect() throws IOException {
        OkHttpClient client = createClientBuilder()
                .connectTimeout(mTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(mTimeout, TimeUnit.MILLISECONDS)
                .build();
        Request.Builder request = new Request.Builder().url(mUrl).post(RequestBody.create(mMediaType, mBody));
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        mCall = client.newCall(request.build());
        mDescriptor.response = mCall.execute();
        return mDescriptor.response.body().byteStream();
    }

    @Override
    protected int getStatusCode() {
        return mDescriptor.response.code();
    }

    @Override
    protected void onStop() {
        Call call = mCall;
        if (call != null) call.cancel();
    }
}
