/*
 * Data-binding base for the config_update_layout layout, exposing its progress bar, container and
 * two text views as final fields. The static inflate and bind methods create instances. Overloads
 * without a component argument use DataBindingUtil's default component.
 */
package com.wellero.android.cprm.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rokejits.android.tool.widget.ToolTextView;
import com.wellero.android.cprm.R;

public abstract class ConfigUpdateLayoutBinding extends ViewDataBinding {
    public final ProgressBar configLoadViewProgressbar;
    public final LinearLayout linearLayout;
    public final ToolTextView message;
    public final ToolTextView title;

    /**
     * Receives the views already located by the generated implementation class, which passes them
     * in this parameter order.
     */
    protected ConfigUpdateLayoutBinding(Object bindingComponent, View root, int localFieldCount
        , ProgressBar configLoadViewProgressbar, LinearLayout linearLayout, ToolTextView message, ToolTextView title
        ) {
        super(bindingComponent, root, localFieldCount);
        this.configLoadViewProgressbar = configLoadViewProgressbar;
        this.linearLayout = linearLayout;
        this.message = message;
        this.title = title;
    }
    /**
     * Inflates with an optional parent; attachToRoot decides whether the root view is added to
     * that parent.
     */
    public static ConfigUpdateLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfigUpdateLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return ViewDataBinding.<ConfigUpdateLayoutBinding>inflateInternal(inflater, R.layout.config_update_layout, root, attachToRoot, bindingComponent);
    }
    public static ConfigUpdateLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfigUpdateLayoutBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // Inflates with no parent and unattached, so the caller must add the returned root view to
        // a hierarchy.
        return ViewDataBinding.<ConfigUpdateLayoutBinding>inflateInternal(inflater, R.layout.config_update_layout, null, false, bindingComponent);
    }
    /**
     * Wraps a view that was already inflated from config_update_layout instead of inflating a new
     * one.
     */
    public static ConfigUpdateLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfigUpdateLayoutBinding bind(View view, Object bindingComponent) {
        // The layout id makes binding check that the view belongs to config_update_layout before
        // the cast.
        return (ConfigUpdateLayoutBinding)bind(bindingComponent, view, R.layout.config_update_layout);
    }
}
