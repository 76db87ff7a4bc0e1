// Stand-in for the maker's connection library: describes an HttpUrlPostConnection's request by
// the java.net.HttpURLConnection that made it (status and headers can be read from it after).
package com.rokejits.android.tool.connection2.internet.httpurlconnection;

import com.rokejits.android.tool.connection2.IConnectionDescriptor;

import java.net.HttpURLConnection;

public class HttpURLRestfulConnectionDescriptor implements IConnectionDescriptor {
    HttpURLConnection mHttpUrlConnection;

    public HttpURLConnection getHttpUrlConnection() {
        return mHttpUrlConnection;
    }
}
