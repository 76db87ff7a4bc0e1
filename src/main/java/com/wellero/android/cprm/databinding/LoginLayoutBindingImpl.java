/*
 * Generated data-binding class for the login screen layout, which finds the root ScrollView and
 * eight child views and holds them for the LoginLayoutBinding base class. A dirty-flag field
 * tracks whether a rebind is pending. Nothing is bound from data: no variables are stored and
 * executeBindings only clears the flags.
 */
package com.wellero.android.cprm.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.wellero.android.cprm.R;

public class LoginLayoutBindingImpl extends LoginLayoutBinding  {

    /**
     * Kept null because the layout has no included layouts to map.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 is left for the root view,
        // so 9 slots are requested below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.version, 1);
        sViewsWithIds.put(R.id.login_layout_edittext_user, 2);
        sViewsWithIds.put(R.id.login_layout_edittext_password, 3);
        sViewsWithIds.put(R.id.passwordToggle, 4);
        sViewsWithIds.put(R.id.login_layout_button_login_btn, 5);
        sViewsWithIds.put(R.id.login_layout_textview_forgot_password, 6);
        sViewsWithIds.put(R.id.login_layout_textview_change_password, 7);
        sViewsWithIds.put(R.id.login_layout_textview_first_use, 8);
    }
    // views
    private final android.widget.ScrollView mboundView0;

    public LoginLayoutBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the view tree once and fills an array of 9 views in the slot order
        // from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast matches a slot to the view type the base class expects, e.g. slot 4
     * (passwordToggle) is an ImageView and slot 1 (version) a ToolTextView.
     */
    private LoginLayoutBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.rokejits.android.tool.widget.ToolTextView) bindings[5]
            , (com.rokejits.android.tool.widget.ToolEditText) bindings[3]
            , (com.rokejits.android.tool.widget.ToolEditText) bindings[2]
            , (com.rokejits.android.tool.widget.ToolTextView) bindings[7]
            , (com.rokejits.android.tool.widget.ToolTextView) bindings[8]
            , (com.rokejits.android.tool.widget.ToolTextView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (com.rokejits.android.tool.widget.ToolTextView) bindings[1]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind so the first executeBindings pass runs
        // once the views are attached.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets a single dirty bit; the lock keeps this write from racing with the
                // read-and-clear in executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero flag counts as pending, so this returns true after invalidateAll until
            // executeBindings has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Reports success for any variable id, though the value is not stored anywhere.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }



    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and resets the flags under the lock so a concurrent invalidateAll is not lost;
            // the copied value is then left unused.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
