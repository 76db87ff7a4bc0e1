package com.wellero.vas.apicomponent.spacex;

import com.wellero.vas.hybridprotocol.engine.apicomponent.ApiComponentManager;

/**
 * The API manager for SpaceX components.
 */
public class SpaceXApiComponentManager extends ApiComponentManager {
}
