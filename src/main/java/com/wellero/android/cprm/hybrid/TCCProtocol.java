/*
 * Constants pairing the logout action name with its numeric code, which TCCServiceRegister
 * registers together.
 */
package com.wellero.android.cprm.hybrid;

import com.wellero.vas.hybridprotocol.engine.BasicProtocol;

public interface TCCProtocol extends BasicProtocol {
    int ACTION_LOGOUT = 4352;
    String LOGOUT = "logout";
}
