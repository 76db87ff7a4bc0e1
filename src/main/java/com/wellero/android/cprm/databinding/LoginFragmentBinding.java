/*
 * Data-binding base for the login_fragment layout. It exposes the login button, the user and
 * password edit texts, and three text views for changing the password, first use and forgotten
 * password. The static inflate and bind methods create instances. Overloads without a component
 * argument use DataBindingUtil's default component. The deprecated overloads take an explicit
 * binding component.
 */
package com.wellero.android.cprm.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellero.android.cprm.R;

public abstract class LoginFragmentBinding extends ViewDataBinding {
    public final Button loginLayoutButtonLoginBtn;
    public final EditText loginLayoutEdittextPassword;
    public final EditText loginLayoutEdittextUser;
    public final TextView loginLayoutTextviewChangePassword;
    public final TextView loginLayoutTextviewFirstUse;
    public final TextView loginLayoutTextviewForgotPassword;

    /**
     * The generated implementation passes the views in this exact order, already cast from its
     * bindings array.
     */
    protected LoginFragmentBinding(Object bindingComponent, View root, int localFieldCount
        , Button loginLayoutButtonLoginBtn, EditText loginLayoutEdittextPassword, EditText loginLayoutEdittextUser, TextView loginLayoutTextviewChangePassword, TextView loginLayoutTextviewFirstUse, TextView loginLayoutTextviewForgotPassword
        ) {
        super(bindingComponent, root, localFieldCount);
        this.loginLayoutButtonLoginBtn = loginLayoutButtonLoginBtn;
        this.loginLayoutEdittextPassword = loginLayoutEdittextPassword;
        this.loginLayoutEdittextUser = loginLayoutEdittextUser;
        this.loginLayoutTextviewChangePassword = loginLayoutTextviewChangePassword;
        this.loginLayoutTextviewFirstUse = loginLayoutTextviewFirstUse;
        this.loginLayoutTextviewForgotPassword = loginLayoutTextviewForgotPassword;
    }
    /**
     * attachToRoot decides whether the inflated root is added to the given parent.
     */
    public static LoginFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static LoginFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return ViewDataBinding.<LoginFragmentBinding>inflateInternal(inflater, R.layout.login_fragment, root, attachToRoot, bindingComponent);
    }
    public static LoginFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static LoginFragmentBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // Inflates with no parent and unattached; the caller is responsible for placing the root
        // view.
        return ViewDataBinding.<LoginFragmentBinding>inflateInternal(inflater, R.layout.login_fragment, null, false, bindingComponent);
    }
    /**
     * Binds a view that was already inflated from login_fragment.
     */
    public static LoginFragmentBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static LoginFragmentBinding bind(View view, Object bindingComponent) {
        // The layout id is checked by the binding lookup before the result is cast to this type.
        return (LoginFragmentBinding)bind(bindingComponent, view, R.layout.login_fragment);
    }
}
