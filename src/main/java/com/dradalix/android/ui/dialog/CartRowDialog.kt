/*
 * The shared base of the item and deal dialogs. show sets the fields on the instance and only then
 * shows it from the fragment's child fragment manager, which lets home resolve through
 * requireParentFragment. Subclasses call setUpCount and setUpButtons from onViewCreated and read
 * count when saving.
 */
package com.dradalix.android.ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.dradalix.android.R
import com.dradalix.android.ui.base.BindingDialog
import com.dradalix.android.ui.viewmodel.HomeViewModel
import com.dradalix.android.utility.NumberHelper
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener

/**
 * What the item and deal dialogs share: home's cart, the count and the save and remove buttons.
 * What they show lives in fields only; a dialog restored without them (isSet false) closes.
 */
abstract class CartRowDialog<B : ViewBinding>(inflate: (LayoutInflater, ViewGroup?, Boolean) -> B) : BindingDialog<B>(inflate) {
    protected val home: HomeViewModel
        get() = ViewModelProvider(requireParentFragment())[HomeViewModel::class.java]
    /**
     * False on a freshly created instance, so a dialog the system recreates without show sees
     * false.
     */
    protected var isSet = false
    protected var count = 1

    /** Sets the fields and shows the dialog, unless it is showing already. */
    protected fun show(fragment: Fragment, setFields: () -> Unit) {
        // Repeated calls while this instance is already added are ignored.
        if (isAdded) return
        isSet = true
        setFields()
        // Tagged with the subclass's simple name.
        show(fragment.childFragmentManager, javaClass.simpleName)
    }

    /** The count from start, not below 1; onCount runs after each change and now. */
    protected fun setUpCount(start: Int, countText: TextView, decrease: View, increase: View, onCount: () -> Unit = {}) {
        count = start
        val update = {
            countText.text = NumberHelper.formatPersianNumber(count)
            onCount()
        }
        // The count never drops below 1 and has no upper limit.
        decrease.setOnClickListener { if (count > 1) { count--; update() } }
        increase.setOnClickListener { count++; update() }
        update()
    }

    /** Save adds a new row or saves the changes; remove is shown for a cart row only and closes. */
    protected fun setUpButtons(isNew: Boolean, save: TextView, remove: View, onSave: () -> Unit, onRemove: () -> Unit) {
        save.setText(if (isNew) R.string.add_to_cart else R.string.save_changes)
        // Saving does not dismiss; onSave decides, so a failed check can keep the dialog open.
        save.setOnSingleClickListener { onSave() }
        remove.isVisible = !isNew
        remove.setOnSingleClickListener {
            onRemove()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the window fills the screen's width while its height follows the
        // content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
