/*
 * Fills the window with protocol_activity_layout during onProtocolCreate and reports
 * protocol_container as the container id for its views.
 */
package com.wellero.vas.hybridprotocol.ui.window;

import android.os.Bundle;

import com.wellero.vas.hybridprotocol.R;

/**
 * A protocol window whose views fill the screen.
 */
public class BaseProtocolActivity extends ProtocolActivity {

    @Override
    protected void onProtocolCreate(Bundle savedInstanceState) {
        setContentView(R.layout.protocol_activity_layout);
    }

    @Override
    protected int getContainerId() {
        return R.id.protocol_container;
    }
}
