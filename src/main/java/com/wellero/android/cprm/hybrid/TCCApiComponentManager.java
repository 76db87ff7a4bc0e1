/*
 * Component manager that adds nothing to SpaceXApiComponentManager; TCCWebViewProtocolFragment
 * creates one to hold its API components.
 */
package com.wellero.android.cprm.hybrid;

import com.wellero.vas.apicomponent.spacex.SpaceXApiComponentManager;

public class TCCApiComponentManager extends SpaceXApiComponentManager {
}
