// Stand-in for the maker's data library: reads the reply of one connection as JSON. read() runs
// the connection on the calling thread.
package com.rokejits.android.tool.data.datareader;

import com.rokejits.android.tool.connection2.ConnectionListener;
import com.rokejits.android.tool.connection2.IConnection2;
import com.rokejits.android.tool.connection2.internet.InternetConnection;
import com.rokejits.android.tool.data.IDataReader;
import com.rokejits.android.tool.utils.IOUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class BaseDataReader implements IDataReader {
    private final IConnection2 mConnection;
    private int mReadCode = -1;
    private String mResponse;
    private JSONObject mJson;

    public BaseDataReader(IConnection2 connection) {
        mConnection = connection;
    }

    public IConnection2 getConnection() {
        return mConnection;
    }

    public void read() {
        mConnection.setConnectionListener(new ConnectionListener() {
            @Override
            public void onConnectFailed(IConnection2 connection, int errorCode, String message) {
                mReadCode = errorCode;
            }

            @Override
            public void onConnected(IConnection2 connection, InputStream in) {
                mResponse = IOUtils.readStringFromInputStream(in);
                mReadCode = mResponse != null ? HttpURLConnection.HTTP_OK : -1;
                try {
                    mJson = mResponse != null ? new JSONObject(mResponse) : null;
                } catch (JSONException e) {
                    mJson = null;
                }
            }
        });
        ((InternetConnection) mConnection).execute();
    }

    @Override
    public int getReadCode() {
        return mReadCode;
    }

    @Override
    public String getTableData(String key) {
        if (mJson == null || mJson.isNull(key)) return null;
        return String.valueOf(mJson.opt(key));
    }

    @Override
    public String getResponse() {
        return mResponse;
    }
}
