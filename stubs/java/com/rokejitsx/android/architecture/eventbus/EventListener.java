// Stand-in for the maker's event listener (com.rokejitsx.android.architecture.eventbus.EventListener).
package com.rokejitsx.android.architecture.eventbus;

public interface EventListener<T> {
    void onEvent(T event);
}
