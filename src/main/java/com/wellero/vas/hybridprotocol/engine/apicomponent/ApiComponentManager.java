package com.wellero.vas.hybridprotocol.engine.apicomponent;

import android.content.Context;

import com.wellero.vas.hybridprotocol.engine.apicomponent.filter.IApiRequestFilter;
import com.wellero.vas.hybridprotocol.engine.contract.ProtocolParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes a web view's API requests: the first registered component whose filter accepts the
 * request, built with its (Context) constructor, answers it. The web view host calls init with
 * its context and parent before the first request.
 */
public class ApiComponentManager {
    private final List<Class<? extends ApiComponent>> mClasses = new ArrayList<>();
    private final List<IApiRequestFilter> mFilters = new ArrayList<>();
    private Context mContext;
    private ProtocolParent mParent;

    public void init(Context context, ProtocolParent parent) {
        mContext = context;
        mParent = parent;
    }

    public void registerComponent(Class<? extends ApiComponent> c, IApiRequestFilter filter) {
        mClasses.add(c);
        mFilters.add(filter);
    }

    /** False when no component took the request. */
    public boolean handleRequest(ApiResourceProtocolRequest request) {
        for (int i = 0; i < mClasses.size(); i++) {
            if (!mFilters.get(i).accept(request)) continue;
            try {
                ApiComponent component = mClasses.get(i).getConstructor(Context.class).newInstance(mContext);
                component.setProtocolParent(mParent);
                if (component.handleRequest(request)) return true;
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
