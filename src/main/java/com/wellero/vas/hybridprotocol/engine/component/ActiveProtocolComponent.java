package com.wellero.vas.hybridprotocol.engine.component;

import android.content.Context;

/**
 * A component that lives as one instance (added with addComponent), so it keeps its state across
 * protocols.
 */
public abstract class ActiveProtocolComponent extends ProtocolComponent {
    public ActiveProtocolComponent(Context context) {
        super(context);
    }
}
