package com.dradalix.android.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import com.dradalix.android.R
import com.dradalix.android.databinding.DialogOrderActionBinding
import com.dradalix.android.model.enums.OrderStatus
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.result.Order
import com.dradalix.android.ui.base.BaseDialog
import com.dradalix.android.ui.fragment.HomeFragment
import com.dradalix.android.utility.OrderContextLabel
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener

/**
 * The actions the cart's order offers after Continue. A tap hands the action to the listener and
 * closes the dialog.
 */
class OrderActionDialog : BaseDialog() {
    enum class OrderAction { Save, Pay, Print, Delete, Clear, Refund, Discount, ChangeTable, MoveToOrdersHistory }

    interface OrderActionListener {
        fun chooseAction(order: Order, action: OrderAction)
    }

    companion object {
        fun newInstance(listener: OrderActionListener): OrderActionDialog =
            OrderActionDialog().apply { this.listener = listener }

        /**
         * An open order can be saved, paid, discounted and (eat-in, seated) moved to another table;
         * once saved it can be deleted. A paid order can be refunded; a paid or refunded saved
         * order can be moved to the orders history. Print and Clear are always offered.
         */
        fun actions(order: Order): List<OrderAction> {
            val saved = order.created_at.isNotBlank()
            return OrderAction.entries.filter {
                when (it) {
                    OrderAction.Save, OrderAction.Pay, OrderAction.Discount -> order.isEditable
                    OrderAction.Delete -> saved && order.isEditable
                    OrderAction.ChangeTable -> order.isEditable && order.order_type == OrderType.EatIn && order.table_number != null
                    OrderAction.Refund -> order.status == OrderStatus.paid
                    OrderAction.MoveToOrdersHistory -> saved && (order.status == OrderStatus.paid || order.status == OrderStatus.refund)
                    OrderAction.Print, OrderAction.Clear -> true
                }
            }
        }
    }

    private var listener: OrderActionListener? = null
    private var _binding: DialogOrderActionBinding? = null
    private val binding get() = _binding!!

    fun setOrder(order: Order) {
        arguments = Bundle().apply { putParcelable("order", order) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DialogOrderActionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val order = arguments?.let { BundleCompat.getParcelable(it, "order", Order::class.java) } ?: run { dismiss(); return }
        binding.title.text = getString(
            R.string.order_action_title,
            OrderContextLabel.order(order.daily_count, order.id.toString(), null),
            PriceHelper.formatPrice(order.totalPrice, true),
        )
        val offered = actions(order)
        mapOf(
            OrderAction.Save to binding.saveBtn, OrderAction.Pay to binding.payBtn, OrderAction.Print to binding.printBtn,
            OrderAction.Delete to binding.deleteBtn, OrderAction.Clear to binding.clearBtn, OrderAction.Refund to binding.refundBtn,
            OrderAction.Discount to binding.discountBtn, OrderAction.ChangeTable to binding.changeTableBtn,
            OrderAction.MoveToOrdersHistory to binding.moveToHistoryBtn,
        ).forEach { (action, button) ->
            button.visibility = if (action in offered) View.VISIBLE else View.GONE
            button.setOnSingleClickListener {
                // The listener is lost on recreation; home then takes the action directly.
                listener?.chooseAction(order, action) ?: (parentFragment as? HomeFragment)?.orderActionClicked(order, action)
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
