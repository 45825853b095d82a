/*
 * Binds the pay screen's inflated view tree to typed fields and nests two child bindings: a
 * payment-context layout and a loading layout. The public constructor has mapBindings walk the
 * tree once into a 53-slot array, filled using the slot numbers in sIncludes and sViewsWithIds.
 * The private constructor then hands those slots to the superclass in its fixed parameter order. A
 * single long, mDirtyFlags, is read and written only while synchronized on this. Bit 0x2 asks for
 * a full refresh, and bit 0x1 records that the payment-context child reported a change.
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each act on this
 * binding and then on both children.
 */
package com.dradalix.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradalix.android.BR;
import com.dradalix.android.R;

public class FragmentPayBindingImpl extends FragmentPayBinding  {

    /**
     * Describes which slots hold included layouts: the root in slot 0 includes
     * layout_payment_context into slot 2, and the container in slot 1 includes layout_loading into
     * slot 3; 53 matches the slot count given to mapBindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(53);
        sIncludes.setIncludes(0, 
            new String[] {"layout_payment_context"},
            new int[] {2},
            new int[] {com.dradalix.android.R.layout.layout_payment_context});
        sIncludes.setIncludes(1, 
            new String[] {"layout_loading"},
            new int[] {3},
            new int[] {com.dradalix.android.R.layout.layout_loading});
        // Maps each view ID to its slot in the bindings array, covering slots 4 through 52; slots
        // 0 to 3 are the root, the loading container and the two included bindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dradalix.android.R.id.start_separator, 4);
        sViewsWithIds.put(com.dradalix.android.R.id.start_guideline, 5);
        sViewsWithIds.put(com.dradalix.android.R.id.payment_list, 6);
        sViewsWithIds.put(com.dradalix.android.R.id.end_separator, 7);
        sViewsWithIds.put(com.dradalix.android.R.id.end_guideline, 8);
        sViewsWithIds.put(com.dradalix.android.R.id.total_price, 9);
        sViewsWithIds.put(com.dradalix.android.R.id.paid_price, 10);
        sViewsWithIds.put(com.dradalix.android.R.id.balance_price, 11);
        sViewsWithIds.put(com.dradalix.android.R.id.pending_price, 12);
        sViewsWithIds.put(com.dradalix.android.R.id.close_btn, 13);
        sViewsWithIds.put(com.dradalix.android.R.id.main_holder, 14);
        sViewsWithIds.put(com.dradalix.android.R.id.payment_holder, 15);
        sViewsWithIds.put(com.dradalix.android.R.id.payment_name, 16);
        sViewsWithIds.put(com.dradalix.android.R.id.pay_method_label, 17);
        sViewsWithIds.put(com.dradalix.android.R.id.pay_method_list, 18);
        sViewsWithIds.put(com.dradalix.android.R.id.cash_amount_label, 19);
        sViewsWithIds.put(com.dradalix.android.R.id.cash_dots, 20);
        sViewsWithIds.put(com.dradalix.android.R.id.cash_amount, 21);
        sViewsWithIds.put(com.dradalix.android.R.id.cash_not_enough_message, 22);
        sViewsWithIds.put(com.dradalix.android.R.id.cash_minus_label, 23);
        sViewsWithIds.put(com.dradalix.android.R.id.amount_label, 24);
        sViewsWithIds.put(com.dradalix.android.R.id.pay_amount_dots, 25);
        sViewsWithIds.put(com.dradalix.android.R.id.amount, 26);
        sViewsWithIds.put(com.dradalix.android.R.id.change_equal_label, 27);
        sViewsWithIds.put(com.dradalix.android.R.id.change_label, 28);
        sViewsWithIds.put(com.dradalix.android.R.id.change_dots, 29);
        sViewsWithIds.put(com.dradalix.android.R.id.change, 30);
        sViewsWithIds.put(com.dradalix.android.R.id.country_code, 31);
        sViewsWithIds.put(com.dradalix.android.R.id.phone_number_layout, 32);
        sViewsWithIds.put(com.dradalix.android.R.id.phone_number, 33);
        sViewsWithIds.put(com.dradalix.android.R.id.invoice_phone_number, 34);
        sViewsWithIds.put(com.dradalix.android.R.id.invoice_status, 35);
        sViewsWithIds.put(com.dradalix.android.R.id.qr_image, 36);
        sViewsWithIds.put(com.dradalix.android.R.id.delete_btn, 37);
        sViewsWithIds.put(com.dradalix.android.R.id.save_btn, 38);
        sViewsWithIds.put(com.dradalix.android.R.id.cash_group, 39);
        sViewsWithIds.put(com.dradalix.android.R.id.chicpay_group, 40);
        sViewsWithIds.put(com.dradalix.android.R.id.payment_done_holder, 41);
        sViewsWithIds.put(com.dradalix.android.R.id.payment_done_icon, 42);
        sViewsWithIds.put(com.dradalix.android.R.id.payment_done_message, 43);
        sViewsWithIds.put(com.dradalix.android.R.id.payment_done_description, 44);
        sViewsWithIds.put(com.dradalix.android.R.id.done_print_btn, 45);
        sViewsWithIds.put(com.dradalix.android.R.id.done_btn, 46);
        sViewsWithIds.put(com.dradalix.android.R.id.move_to_history, 47);
        sViewsWithIds.put(com.dradalix.android.R.id.payment_unpaid_holder, 48);
        sViewsWithIds.put(com.dradalix.android.R.id.payment_unpaid_icon, 49);
        sViewsWithIds.put(com.dradalix.android.R.id.payment_unpaid_message, 50);
        sViewsWithIds.put(com.dradalix.android.R.id.payment_unpaid_positions, 51);
        sViewsWithIds.put(com.dradalix.android.R.id.payment_add_holder, 52);
    }
    /**
     * Root LinearLayout taken from slot 0; it is kept so its tag can be cleared in the
     * constructor.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Loading child binding from slot 3, included inside the container in slot 1; it is set up,
     * invalidated, rebound and given the lifecycle owner alongside paymentContext.
     */
    @Nullable
    private final com.dradalix.android.databinding.LayoutLoadingBinding mboundView1;

    public FragmentPayBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 53 is the total slot count: the root, one container, two included bindings and 49 views
        // with IDs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 53, sIncludes, sViewsWithIds));
    }
    private FragmentPayBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; local field 0 is paymentContext, which
        // onFieldChange handles as case 0. The slots are passed in the superclass's parameter
        // order, not numeric order (the first is slot 26, the amount field), so changing the order
        // would attach views to the wrong fields.
        super(bindingComponent, root, 1
            , (com.dradalix.android.ui.component.PriceEditText) bindings[26]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[24]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (com.dradalix.android.ui.component.PriceEditText) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
            , (androidx.constraintlayout.widget.Group) bindings[39]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[30]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[29]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[27]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[28]
            , (androidx.constraintlayout.widget.Group) bindings[40]
            , (com.google.android.material.button.MaterialButton) bindings[13]
            , (com.hbb20.CountryCodePicker) bindings[31]
            , (com.google.android.material.button.MaterialButton) bindings[37]
            , (com.google.android.material.button.MaterialButton) bindings[46]
            , (com.google.android.material.button.MaterialButton) bindings[45]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (android.view.View) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[34]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[35]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.core.widget.NestedScrollView) bindings[14]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[47]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[25]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            , (androidx.recyclerview.widget.RecyclerView) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[52]
            , (com.dradalix.android.databinding.LayoutPaymentContextBinding) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[44]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[41]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[42]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[43]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[48]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[49]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[50]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[51]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (com.google.android.material.textfield.TextInputEditText) bindings[33]
            , (com.google.android.material.textfield.TextInputLayout) bindings[32]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[36]
            , (com.google.android.material.button.MaterialButton) bindings[38]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (android.view.View) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            );
        // Clears the tag that was used to find these views during mapping.
        this.loadingHolder.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.dradalix.android.databinding.LayoutLoadingBinding) bindings[3];
        // Registers the loading child with this parent.
        setContainedBinding(this.mboundView1);
        // Registers the payment-context child with this parent.
        setContainedBinding(this.paymentContext);
        // Marks the root view as belonging to this binding.
        setRootTag(root);
        // Sets bit 0x2 and schedules the first pass, so setColor runs at least once after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, dropping any pending 0x1, because a full refresh
                // includes the child's changes.
                mDirtyFlags = 0x2L;
        }
        // Children are invalidated too, so a full refresh of this binding also refreshes both
        // children.
        paymentContext.invalidateAll();
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Own flags are checked under the lock; the children are asked afterwards, outside it, and
        // the method returns true as soon as any of the three has pending work.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (paymentContext.hasPendingBindings()) {
            return true;
        }
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passed on to both children so they use the same lifecycle owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        this.paymentContext.setLifecycleOwner(lifecycleOwner);
        this.mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is watched; any other ID returns false, which means no rebind is
        // needed.
        switch (localFieldId) {
            case 0 :
                return onChangePaymentContext((com.dradalix.android.databinding.LayoutPaymentContextBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangePaymentContext(com.dradalix.android.databinding.LayoutPaymentContextBinding PaymentContext, int fieldId) {
        // Only an all-fields notification from the child sets bit 0x1 and returns true; a change
        // to one specific field returns false and leaves the flags as they are.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and zeroed in one locked step, so a change that arrives during binding
        // sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after invalidateAll the flags are 0x2 and 0x2 & 0x2 is nonzero, so setColor
        // runs; if only the child changed, the flags are 0x1 and 0x1 & 0x2 is 0, so it is skipped.
        if ((dirtyFlags & 0x2L) != 0) {
                // Passes the color resource ID itself, not a resolved color value.
                this.mboundView1.setColor(R.color.primary);
        }
        // Children are executed after this binding's own step, so the loading child already has
        // the color set here when it binds.
        executeBindingsOn(paymentContext);
        executeBindingsOn(mboundView1);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing and returns true for every variableId and value.
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
