/*
 * Extends ProtocolBuilder with the container action names and their numeric ids. A helper puts a
 * list of bundle paths as the "list" parameter of an updateApplication action.
 */
package com.wellero.vas.component.container;

import com.rokejits.android.tool.utils.JSONArrayBuilder;
import com.wellero.vas.hybridprotocol.engine.ProtocolBuilder;

/**
 * Builds container protocols; the action names are registered by ContainerServiceRegister.
 */
public class ContainerProtocolBuilder extends ProtocolBuilder {
    public static final String LIST_APPLICATION = "listApplication";
    public static final String UPDATE_APPLICATION = "updateApplication";
    public static final String REMOVE_APPLICATION = "removeApplication";
    public static final String APPLICATION_INFO = "applicationInfo";
    /**
     * These ids must match the ones ContainerServiceRegister pairs with the names and puts in its
     * filter.
     */
    public static final int ACTION_LIST_APPLICATION = 1024;
    public static final int ACTION_UPDATE_APPLICATION = 1025;
    public static final int ACTION_REMOVE_APPLICATION = 1026;
    public static final int ACTION_APPLICATION_INFO = 1027;

    public static ContainerProtocolBuilder create() {
        return new ContainerProtocolBuilder();
    }

    /** Installs or updates each bundle: an asset path or an http url, optionally "|md5". */
    public ContainerProtocolBuilder updateApplication(String... paths) {
        JSONArrayBuilder list = JSONArrayBuilder.create();
        // Paths keep their given order; calling with no paths puts an empty list.
        for (String path : paths) list.put(path);
        action(UPDATE_APPLICATION).putParam("list", list.build());
        return this;
    }
}
