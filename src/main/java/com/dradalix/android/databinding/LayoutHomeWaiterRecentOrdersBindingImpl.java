/*
 * Binds a recent-orders layout to typed fields: three buttons, a footer section with subtotal,
 * discount, service, delivery and total price texts, and two separators. It has no variables, no
 * observed fields and no included layouts. The constructor maps 12 slots once. Afterwards
 * mDirtyFlags only records whether a binding pass is still due, and executeBindings just clears
 * it.
 */
package com.dradalix.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LayoutHomeWaiterRecentOrdersBindingImpl extends LayoutHomeWaiterRecentOrdersBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts in this view tree.
        sIncludes = null;
        // Slots 1 through 11 come from view IDs; slot 0 is the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dradalix.android.R.id.recent_orders_btn, 1);
        sViewsWithIds.put(com.dradalix.android.R.id.continue_btn, 2);
        sViewsWithIds.put(com.dradalix.android.R.id.orders_history_btn, 3);
        sViewsWithIds.put(com.dradalix.android.R.id.bottom_separator, 4);
        sViewsWithIds.put(com.dradalix.android.R.id.footer_section, 5);
        sViewsWithIds.put(com.dradalix.android.R.id.subtotal_price, 6);
        sViewsWithIds.put(com.dradalix.android.R.id.discount_price, 7);
        sViewsWithIds.put(com.dradalix.android.R.id.service_price, 8);
        sViewsWithIds.put(com.dradalix.android.R.id.delivery_price, 9);
        sViewsWithIds.put(com.dradalix.android.R.id.total_separator, 10);
        sViewsWithIds.put(com.dradalix.android.R.id.total_price, 11);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LayoutHomeWaiterRecentOrdersBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: the root plus the 11 views with IDs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private LayoutHomeWaiterRecentOrdersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observed fields, so onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (android.view.View) bindings[10]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value counts as pending; one bit is enough because there is only one
                // thing to refresh.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true from construction until executeBindings first clears the flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no values to push to views, so clearing the flags is the whole effect, and it
        // turns hasPendingBindings false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
