package com.dradalix.android.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.dradalix.android.databinding.DialogAddDiscountBinding
import com.dradalix.android.ui.base.BaseDialog
import com.dradalix.android.ui.viewmodel.HomeViewModel
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener

/**
 * Sets the cart's discount in tomans (0 removes it). Shown by home, whose view model holds the cart.
 */
class AddDiscountDialog : BaseDialog() {
    companion object {
        fun newInstance(): AddDiscountDialog = AddDiscountDialog()
    }

    private val home: HomeViewModel
        get() = ViewModelProvider(requireParentFragment()).get(HomeViewModel::class.java)
    private var _binding: DialogAddDiscountBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DialogAddDiscountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.discount.setPrice(home.getCard().discount)
        binding.applyBtn.setOnSingleClickListener {
            home.setDiscount(binding.discount.getPrice())
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
