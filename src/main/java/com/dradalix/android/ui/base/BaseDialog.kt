/*
 * Gives the app's dialog fragments MessageHost's messages and loading window. It also adds helpers
 * that keep an order in the fragment's arguments, so the order outlives recreation. BindingDialog
 * adds a view binding that is set in onCreateView and cleared after the base has hidden the
 * loading window.
 */
package com.dradalix.android.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import com.dradalix.android.model.result.Order
import com.dradalix.android.utility.OrderContextLabel
import com.dradalix.android.utility.PriceHelper

/**
 * The app's dialogs: messages and the loading window, like BaseFragment, and the order shown.
 */
abstract class BaseDialog : DialogFragment(), MessageHost {
    override var loadingDialog: LoadingDialog? = null

    /** The arguments, made when missing: what is kept there survives the dialog's recreation. */
    protected fun args(): Bundle = arguments ?: Bundle().also { arguments = it }

    /**
     * Fragment.setArguments refuses once the fragment is added and its state saved, so the first
     * call must come before that.
     */
    protected fun keepOrder(order: Order) = args().putParcelable("order", order)

    /**
     * Null when there are no arguments or no order under that key.
     */
    protected fun keptOrder(): Order? = arguments?.let { BundleCompat.getParcelable(it, "order", Order::class.java) }

    /** The string titleId with the order's label and total. */
    protected fun orderTitle(titleId: Int, order: Order): String =
        getString(titleId, OrderContextLabel.order(order.daily_count, order.id.toString(), null), PriceHelper.formatPrice(order.totalPrice, true))

    override fun onDestroyView() {
        // The loading window is dismissed and forgotten, so a later view makes a new one.
        hideLoading()
        loadingDialog = null
        super.onDestroyView()
    }
}

/** A dialog whose view is the binding inflate makes; the binding lives as long as the view. */
abstract class BindingDialog<B : ViewBinding>(private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> B) : BaseDialog() {
    private var _binding: B? = null
    /**
     * Throws outside the span from onCreateView to onDestroyView.
     */
    protected val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
