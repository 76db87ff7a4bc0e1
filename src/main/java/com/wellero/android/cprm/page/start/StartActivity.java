/*
 * Entry activity with no layout of its own: right after the base onCreate it delegates to
 * DynamicLogic.startNextPage.
 */
package com.wellero.android.cprm.page.start;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellero.android.cprm.DynamicLogic;

public class StartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DynamicLogic.startNextPage(this);
    }
}
