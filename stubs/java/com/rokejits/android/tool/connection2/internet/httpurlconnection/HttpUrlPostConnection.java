// Stand-in for the maker's connection library: an HTTP POST over java.net.HttpURLConnection (which
// follows the JVM's http.proxyHost settings), with a form body (values sent as the caller gives
// them) or a plain entity, and request properties as headers.
package com.rokejits.android.tool.connection2.internet.httpurlconnection;

import android.content.Context;

import com.rokejits.android.tool.connection2.IConnectionDescriptor;
import com.rokejits.android.tool.connection2.internet.InternetConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

public class HttpUrlPostConnection extends InternetConnection {
    private String mEntity = "";
    private HttpURLRestfulConnectionDescriptor mDescriptor = new HttpURLRestfulConnectionDescriptor();

    public HttpUrlPostConnection(Context context, String url) {
        super(context, url);
    }

    public HttpUrlPostConnection(Context context, String url, Hashtable<String, String> params) {
        super(context, url);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(param.getKey()).append('=').append(param.getValue());
        }
        mEntity = body.toString();
        addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public void putRequestProperty(String name, String value) {
        addHeader(name, value);
    }

    public void setPostEntity(String entity) {
        mEntity = entity;
    }

    public void setHttpURLConnectionDescriptor(HttpURLRestfulConnectionDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    @Override
    public IConnectionDescriptor getConnectionDescription() {
        return mDescriptor;
    }

    @Override
    protected InputStream onConnect() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        mDescriptor.mHttpUrlConnection = connection;
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(mTimeout);
        connection.setReadTimeout(mTimeout);
        connection.setDoOutput(true);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(mEntity.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
    }

    @Override
    protected int getStatusCode() throws IOException {
        return mDescriptor.mHttpUrlConnection.getResponseCode();
    }

    @Override
    protected void onStop() {
        HttpURLConnection connection = mDescriptor.mHttpUrlConnection;
        if (connection != null) connection.disconnect();
    }
}
