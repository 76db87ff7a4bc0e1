// Stand-in for the maker's base activity (com.rokejitsx.android.architecture.view.LifeCycleActivity):
// an AppCompat activity that carries the lifecycle-owner marker.
package com.rokejitsx.android.architecture.view;

import android.support.v7.app.AppCompatActivity;

import com.rokejitsx.android.architecture.lifecycle.LifeCycleOwner;

public class LifeCycleActivity extends AppCompatActivity implements LifeCycleOwner {
}
