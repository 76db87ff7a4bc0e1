/*
 * Concrete binding for config_update_layout. mapBindings fills an array where index 0 is the root
 * and indices 1 to 4 hold the views listed in sViewsWithIds. The constructor casts those slots
 * into the base class's fields. The layout has no variables or expressions, so binding work only
 * clears the dirty flags.
 */
package com.wellero.android.cprm.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rokejits.android.tool.widget.ToolTextView;
import com.wellero.android.cprm.R;

public class ConfigUpdateLayoutBindingImpl extends ConfigUpdateLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry maps a view id to its slot in the bindings array; for example title goes to
        // slot 2, which is cast to ToolTextView below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.linearLayout, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.config_load_view_progressbar, 3);
        sViewsWithIds.put(R.id.message, 4);
    }
    private final RelativeLayout boundView0;
    /**
     * Starts with every bit set, so the binding reports pending work from construction until
     * executeBindings clears it.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ConfigUpdateLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: the root at 0 plus the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ConfigUpdateLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ProgressBar) bindings[3]
            , (LinearLayout) bindings[1]
            , (ToolTextView) bindings[4]
            , (ToolTextView) bindings[2]
            );
        this.boundView0 = (RelativeLayout) bindings[0];
        // The root tag is cleared and the binding's own tag set on it, so bind() can later find
        // this binding from the view.
        this.boundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because the layout has no bound fields; requestRebind
                // then schedules executeBindings.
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
        // Returns true for any id, even though the layout declares no variables.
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
