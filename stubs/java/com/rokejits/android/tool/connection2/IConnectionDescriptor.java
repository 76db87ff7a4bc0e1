// Stand-in for the maker's connection descriptor type (com.rokejits.android.tool.connection2.IConnectionDescriptor).
package com.rokejits.android.tool.connection2;

public interface IConnectionDescriptor {
}
