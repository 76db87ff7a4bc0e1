/*
 * Keeps an ordered list of entries, each a component class or a live instance plus its filters,
 * and offers a protocol to them in turn. For an accepted entry it gets the component, gives it
 * this manager's parent and the protocol as source, and stops at the first that returns true.
 * Classes are built anew for each protocol through their (Context) constructor, so only live
 * instances keep state between protocols.
 */
package com.wellero.vas.hybridprotocol.engine.component;

import android.content.Context;

import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.Protocol;
import com.wellero.vas.hybridprotocol.engine.contract.IProtocolFilter;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers a protocol to its components in registration order, until one handles it. A component
 * gets this manager's parent and the protocol as its source first. Callbacks are not offered:
 * they go to their caller only.
 */
public class ComponentManagerImpl implements ComponentManager {
    private final Context mContext;
    private final ProtocolParent mParent;
    private final List<Entry> mEntries = new ArrayList<>();

    public ComponentManagerImpl(Context context, ProtocolParent parent) {
        mContext = context;
        mParent = parent;
    }

    @Override
    public <T extends ProtocolComponent> void registerComponent(Class<T> c, IProtocolFilter... filter) {
        mEntries.add(new Entry(c, null, filter));
    }

    @Override
    public <T extends ProtocolComponent> void registerComponent(Class<T> c, IProtocolFilter filter) {
        registerComponent(c, new IProtocolFilter[]{filter});
    }

    @Override
    public <T extends ProtocolComponent> void addComponent(T component, IProtocolFilter... filter) {
        mEntries.add(new Entry(null, component, filter));
    }

    @Override
    public <T extends ProtocolComponent> void addComponent(T component, IProtocolFilter filter) {
        addComponent(component, new IProtocolFilter[]{filter});
    }

    @Override
    public boolean handleProtocol(Protocol protocol) {
        // Callbacks are answered by their caller directly, never by the first matching component
        // here.
        if (protocol.action == BasicProtocol.ACTION_CALLBACK) return false;
        // Iterating a copy lets a component register or add entries while it handles a protocol
        // without a ConcurrentModificationException; such new entries are offered from the next
        // protocol on.
        for (Entry entry : new ArrayList<>(mEntries)) {
            if (!entry.accept(protocol)) continue;
            ProtocolComponent component = entry.component(mContext);
            // A class without a public (Context) constructor is skipped rather than failing, and
            // the later entries still get the protocol.
            if (component == null) continue;
            component.setProtocolParent(mParent);
            // A live component that declines keeps the source of what it still shows (a dialog).
            Protocol previous = component.getSourceProtocol();
            component.setSourceProtocol(protocol);
            if (component.handleProtocol(protocol)) return true;
            component.setSourceProtocol(previous);
        }
        return false;
    }

    private static class Entry {
        private final Class<? extends ProtocolComponent> mClass;
        private final ProtocolComponent mInstance;
        private final IProtocolFilter[] mFilters;

        Entry(Class<? extends ProtocolComponent> c, ProtocolComponent instance, IProtocolFilter[] filters) {
            mClass = c;
            mInstance = instance;
            mFilters = filters;
        }

        boolean accept(Protocol protocol) {
            // No filters, or an empty varargs call, means every protocol is offered; the filters
            // are ORed together, and a null filter in the array is passed over.
            if (mFilters == null || mFilters.length == 0) return true;
            for (IProtocolFilter filter : mFilters) {
                if (filter != null && filter.accept(protocol)) return true;
            }
            return false;
        }

        ProtocolComponent component(Context context) {
            if (mInstance != null) return mInstance;
            try {
                // A new instance is built for each accepted protocol, so a class-registered
                // component's fields start fresh every time.
                return mClass.getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
