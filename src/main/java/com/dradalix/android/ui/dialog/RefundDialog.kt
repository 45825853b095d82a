package com.dradalix.android.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import com.dradalix.android.R
import com.dradalix.android.data.OrderRepository
import com.dradalix.android.databinding.DialogRefundBinding
import com.dradalix.android.model.result.Order
import com.dradalix.android.ui.base.BaseDialog
import com.dradalix.android.utility.OrderContextLabel
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Refunds a paid order on the server, up to its total. The refunded order goes to the parent as
 * the "OrderRefunded" fragment result, and the listener hears of it.
 */
@AndroidEntryPoint(BaseDialog::class)
class RefundDialog : Hilt_RefundDialog() {
    interface RefundListener {
        fun refunded()
    }

    companion object {
        fun newInstance(listener: RefundListener): RefundDialog = RefundDialog().apply { this.listener = listener }
    }

    @Inject
    lateinit var orderRepository: OrderRepository
    private var listener: RefundListener? = null
    private var order: Order? = null
    private var _binding: DialogRefundBinding? = null
    private val binding get() = _binding!!

    fun setOrder(order: Order) {
        this.order = order
        arguments = Bundle().apply { putParcelable("order", order) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (order == null) order = arguments?.let { BundleCompat.getParcelable(it, "order", Order::class.java) }
        _binding = DialogRefundBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val shown = order ?: run { dismiss(); return }
        binding.title.text = getString(
            R.string.refund_title,
            OrderContextLabel.order(shown.daily_count, shown.id.toString(), null),
            PriceHelper.formatPrice(shown.totalPrice, true),
        )
        binding.amount.setPrice(shown.totalPrice)
        binding.refundBtn.setOnSingleClickListener {
            val order = order ?: return@setOnSingleClickListener
            val amount = binding.amount.getPrice()
            if (amount <= 0 || amount > order.totalPrice) {
                showMessage(getString(R.string.error_refund_amount))
                return@setOnSingleClickListener
            }
            refund(order, amount)
        }
    }

    private fun refund(order: Order, amount: Double) {
        lifecycleScope.launch {
            isCancelable = false
            showLoading(getString(R.string.loading))
            try {
                val refunded = orderRepository.refundOrder(order.id, amount)
                hideLoading()
                parentFragmentManager.setFragmentResult("OrderRefunded", Bundle().apply { putParcelable("order", refunded) })
                listener?.refunded()
                showMessage(getString(R.string.order_refunded_message))
                dismiss()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                hideLoading()
                isCancelable = true
                showMessage(getString(R.string.connection_failed))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
