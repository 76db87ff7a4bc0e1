/*
 * Host activity for protocol views. It supplies TCCProtocolViewAdapter to turn protocols into
 * fragments and handles the logout action itself, passing every other action to the base class.
 */
package com.wellero.android.cprm.hybrid;

import com.wellero.android.cprm.TCCDataCenter;
import com.wellero.android.cprm.page.login.LoginFragment;
import com.wellero.android.cprm.page.main.MainProtocolActivity;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolFactory;
import com.wellero.vas.hybridprotocol.ui.window.BaseProtocolActivity;
import com.wellero.vas.hybridprotocol.ui.window.contract.ProtocolViewAdapter;

public class TCCProtocolActivity extends BaseProtocolActivity {

    @Override
    protected ProtocolViewAdapter initProtocolViewAdapter() {
        return new TCCProtocolViewAdapter();
    }

    private void logout(){
        // Session data is cleared before the login screen is started, so the new screen does not
        // see the old account.
        TCCDataCenter.getInstance().logout();
        ProtocolFactory.startProtocolActivity(this, MainProtocolActivity.class
                , ProtocolBuilder.create()
                        .replaceView(LoginFragment.class).build());
        // Runs after the new activity has been started, closing every activity below it in the
        // task so the back button cannot return to signed-in pages.
        finishAffinity();
    }

    @Override
    public boolean handleProtocol(Protocol protocol) {
        // Only ACTION_LOGOUT is consumed here; any other action, including unknown ones, falls
        // through to the base handler.
        switch (protocol.action){
            case TCCProtocol.ACTION_LOGOUT:
                logout();
                return true;
        }
        return super.handleProtocol(protocol);
    }
}
