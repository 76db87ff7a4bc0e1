/*
 * Concrete binding for login_fragment. mapBindings fills seven slots, with the root at 0 and the
 * six id-mapped views at 1 to 6. The constructor reorders these slots into the base class's
 * parameter order. The layout has no variables, so executeBindings only resets the dirty flags.
 */
package com.wellero.android.cprm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellero.android.cprm.R;

public class LoginFragmentBindingImpl extends LoginFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The slot numbers here decide which array index each cast below reads; changing one
        // requires changing the matching cast.
        sViewsWithIds.put(R.id.login_layout_edittext_user, 1);
        sViewsWithIds.put(R.id.login_layout_edittext_password, 2);
        sViewsWithIds.put(R.id.login_layout_button_login_btn, 3);
        sViewsWithIds.put(R.id.login_layout_textview_forgot_password, 4);
        sViewsWithIds.put(R.id.login_layout_textview_change_password, 5);
        sViewsWithIds.put(R.id.login_layout_textview_first_use, 6);
    }
    private final LinearLayout boundView0;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LoginFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots: the root plus the six views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private LoginFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed in the base parameter order, not slot order. For example,
        // bindings[5] (change password) comes fourth and bindings[4] (forgot password) comes last.
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (EditText) bindings[2]
            , (EditText) bindings[1]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[4]
            );
        this.boundView0 = (LinearLayout) bindings[0];
        // The root tag is cleared and replaced by the binding tag so the view can be mapped back
        // to this binding.
        this.boundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One dirty bit covers the whole layout because no expressions are bound.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Accepts any variable id and reports it as handled.
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
