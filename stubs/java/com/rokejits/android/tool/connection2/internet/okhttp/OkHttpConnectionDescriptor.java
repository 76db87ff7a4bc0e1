// Stand-in for the maker's connection library: describes an OkHttpPostConnection's request by the
// okhttp3 reply it received (null when none came).
package com.rokejits.android.tool.connection2.internet.okhttp;

import com.rokejits.android.tool.connection2.IConnectionDescriptor;

import okhttp3.Response;

public class OkHttpConnectionDescriptor implements IConnectionDescriptor {
    public Response response;
}
