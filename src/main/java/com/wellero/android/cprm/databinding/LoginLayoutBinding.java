/*
 * Data-binding base for the login_layout layout. Unlike login_fragment, its login button is a
 * ToolTextView and its inputs are ToolEditTexts. It adds a password-toggle ImageView and a version
 * text view. The final fields hold the views, and the static inflate and bind methods create
 * instances through ViewDataBinding. Overloads without a component argument use DataBindingUtil's
 * default component.
 */
package com.wellero.android.cprm.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rokejits.android.tool.widget.ToolEditText;
import com.rokejits.android.tool.widget.ToolTextView;
import com.wellero.android.cprm.R;

public abstract class LoginLayoutBinding extends ViewDataBinding {
    public final ToolTextView loginLayoutButtonLoginBtn;
    public final ToolEditText loginLayoutEdittextPassword;
    public final ToolEditText loginLayoutEdittextUser;
    public final ToolTextView loginLayoutTextviewChangePassword;
    public final ToolTextView loginLayoutTextviewFirstUse;
    public final ToolTextView loginLayoutTextviewForgotPassword;
    public final ImageView passwordToggle;
    public final ToolTextView version;

    /**
     * Subclasses supply the eight views in this order, so the parameter order must match the
     * assignments below.
     */
    protected LoginLayoutBinding(Object bindingComponent, View root, int localFieldCount
        , ToolTextView loginLayoutButtonLoginBtn, ToolEditText loginLayoutEdittextPassword, ToolEditText loginLayoutEdittextUser, ToolTextView loginLayoutTextviewChangePassword, ToolTextView loginLayoutTextviewFirstUse, ToolTextView loginLayoutTextviewForgotPassword, ImageView passwordToggle, ToolTextView version
        ) {
        super(bindingComponent, root, localFieldCount);
        this.loginLayoutButtonLoginBtn = loginLayoutButtonLoginBtn;
        this.loginLayoutEdittextPassword = loginLayoutEdittextPassword;
        this.loginLayoutEdittextUser = loginLayoutEdittextUser;
        this.loginLayoutTextviewChangePassword = loginLayoutTextviewChangePassword;
        this.loginLayoutTextviewFirstUse = loginLayoutTextviewFirstUse;
        this.loginLayoutTextviewForgotPassword = loginLayoutTextviewForgotPassword;
        this.passwordToggle = passwordToggle;
        this.version = version;
    }
    /**
     * The root view is added to the parent only when attachToRoot is true.
     */
    public static LoginLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * This overload takes an explicit binding component in place of the default one.
     */
    @Deprecated
    public static LoginLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return ViewDataBinding.<LoginLayoutBinding>inflateInternal(inflater, R.layout.login_layout, root, attachToRoot, bindingComponent);
    }
    public static LoginLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static LoginLayoutBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // Inflates without a parent and unattached; the caller must add the returned root to a
        // hierarchy.
        return ViewDataBinding.<LoginLayoutBinding>inflateInternal(inflater, R.layout.login_layout, null, false, bindingComponent);
    }
    /**
     * Binds an existing view inflated from login_layout instead of inflating a new one.
     */
    public static LoginLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static LoginLayoutBinding bind(View view, Object bindingComponent) {
        // Passing the layout id lets the binding lookup check the view before it is cast to
        // LoginLayoutBinding.
        return (LoginLayoutBinding)bind(bindingComponent, view, R.layout.login_layout);
    }
}
