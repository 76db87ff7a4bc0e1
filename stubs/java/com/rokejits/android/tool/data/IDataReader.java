// Stand-in for the maker's data library (com.rokejits.android.tool.data.IDataReader): reads one
// reply. The read code is the HTTP status of the reply, or the connection's error code when none
// came; table data is a top-level value of the JSON reply as text.
package com.rokejits.android.tool.data;

public interface IDataReader {
    int getReadCode();

    String getTableData(String key);

    String getResponse();
}
