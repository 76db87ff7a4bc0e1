// Stand-in for the maker's architecture library (com.rokejitsx.android.architecture.lifecycle):
// the marker that views with a lifecycle (fragments, activities) carry.
package com.rokejitsx.android.architecture.lifecycle;

public interface LifeCycleOwner {
}
