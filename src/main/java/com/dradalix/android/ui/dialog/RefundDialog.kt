/*
 * Asks for a refund amount, starting from the order's total, and accepts it only when it lies
 * above zero and at or below that total. The accepted amount goes to OrderRepository.refundOrder
 * in a coroutine. The dialog cannot be cancelled while the call runs; on failure it becomes
 * cancelable again with a connection message. On success the returned order is published and the
 * dialog closes.
 */
package com.dradalix.android.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dradalix.android.R
import com.dradalix.android.data.OrderRepository
import com.dradalix.android.databinding.DialogRefundBinding
import com.dradalix.android.model.result.Order
import com.dradalix.android.ui.base.BindingDialog
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import com.dradalix.android.utility.catching
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Refunds a paid order on the server, up to its total. The refunded order goes to the parent as
 * the "OrderRefunded" fragment result, and the listener hears of it.
 */
@AndroidEntryPoint(BindingDialog::class)
class RefundDialog : Hilt_RefundDialog<DialogRefundBinding>(DialogRefundBinding::inflate) {
    interface RefundListener {
        fun refunded()
    }

    companion object {
        fun newInstance(listener: RefundListener): RefundDialog = RefundDialog().apply { this.listener = listener }
    }

    @Inject
    lateinit var orderRepository: OrderRepository
    /**
     * Set only by newInstance, so it is null after recreation; the fragment result still reaches
     * the parent.
     */
    private var listener: RefundListener? = null

    fun setOrder(order: Order) = keepOrder(order)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val order = keptOrder() ?: run { dismiss(); return }
        binding.title.text = orderTitle(R.string.refund_title, order)
        binding.amount.setPrice(order.totalPrice)
        binding.refundBtn.setOnSingleClickListener {
            val amount = binding.amount.getPrice()
            // e.g. with a total of 500, amounts of 0 or 600 are refused and 500 is accepted.
            if (amount <= 0 || amount > order.totalPrice) {
                showMessage(getString(R.string.error_refund_amount))
                return@setOnSingleClickListener
            }
            refund(order, amount)
        }
    }

    private fun refund(order: Order, amount: Double) {
        // This is the fragment's scope, not viewLifecycleOwner's.
        lifecycleScope.launch {
            // Blocking cancel keeps the dialog open until the server answers, so a back press
            // cannot drop the result.
            isCancelable = false
            showLoading(getString(R.string.loading))
            // Any failure of the call becomes null through getOrNull.
            val refunded = catching { orderRepository.refundOrder(order.id, amount) }.getOrNull()
            hideLoading()
            if (refunded == null) {
                // Cancel is allowed again so the user can leave or try again.
                isCancelable = true
                showMessage(getString(R.string.connection_failed))
                return@launch
            }
            // The parent reads the order back under "order"; putParcelable requires Order to be
            // Parcelable.
            parentFragmentManager.setFragmentResult("OrderRefunded", Bundle().apply { putParcelable("order", refunded) })
            listener?.refunded()
            showMessage(getString(R.string.order_refunded_message))
            dismiss()
        }
    }
}
