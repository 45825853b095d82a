/*
 * Reads the cart's discount into a price field and writes the typed value back through home's view
 * model, which is looked up from the parent fragment on every access.
 */
package com.dradalix.android.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dradalix.android.databinding.DialogAddDiscountBinding
import com.dradalix.android.ui.base.BindingDialog
import com.dradalix.android.ui.viewmodel.HomeViewModel
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener

/**
 * Sets the cart's discount in tomans (0 removes it). Shown by home, whose view model holds the cart.
 */
class AddDiscountDialog : BindingDialog<DialogAddDiscountBinding>(DialogAddDiscountBinding::inflate) {
    companion object {
        fun newInstance(): AddDiscountDialog = AddDiscountDialog()
    }

    /**
     * requireParentFragment throws unless the dialog was shown from a fragment's child fragment
     * manager.
     */
    private val home: HomeViewModel
        get() = ViewModelProvider(requireParentFragment()).get(HomeViewModel::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A discount of 0 shows an empty field, and an empty field reads back as 0.
        binding.discount.setPrice(home.getCart().discount)
        binding.applyBtn.setOnSingleClickListener {
            home.setDiscount(binding.discount.getPrice())
            dismiss()
        }
    }
}
