// Stand-in for the maker's logic provider (com.rokejitsx.android.architecture.logic.MyLogicProvider):
// one logic object per activity and class, kept across the activity's recreation and cleared when
// the activity finishes for good. It hands on to the support library's ViewModelProvider.
package com.rokejitsx.android.architecture.logic;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.v4.app.FragmentActivity;

public class MyLogicProvider {
    private final ViewModelProvider mProvider;

    private MyLogicProvider(FragmentActivity activity) {
        mProvider = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory());
    }

    public static MyLogicProvider with(FragmentActivity activity) {
        return new MyLogicProvider(activity);
    }

    public <T extends ViewModel> T get(Class<T> logicClass) {
        return mProvider.get(logicClass);
    }
}
