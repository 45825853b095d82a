/*
 * Shows one button per order action and hides those that actions(order) does not offer for the
 * kept order. actions filters the enum by the order's state: Save, Pay and Discount need an
 * editable order; Delete and MoveToOrdersHistory also need a non-blank created_at; Refund needs a
 * paid order; Print and Clear are always offered. The order itself comes from the base dialog's
 * keepOrder and keptOrder, while the listener is only a field set by newInstance.
 */
package com.dradalix.android.ui.dialog

import android.os.Bundle
import android.view.View
import com.dradalix.android.R
import com.dradalix.android.databinding.DialogOrderActionBinding
import com.dradalix.android.model.enums.OrderStatus
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.result.Order
import com.dradalix.android.ui.base.BindingDialog
import com.dradalix.android.ui.fragment.HomeFragment
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener

/**
 * The actions the cart's order offers after Continue. A tap hands the action to the listener and
 * closes the dialog.
 */
class OrderActionDialog : BindingDialog<DialogOrderActionBinding>(DialogOrderActionBinding::inflate) {
    /**
     * Declaration order is the order actions() returns them in, because filter keeps the entries'
     * order.
     */
    enum class OrderAction { Save, Pay, Print, Delete, Clear, Refund, Discount, ChangeTable, MoveToOrdersHistory }

    interface OrderActionListener {
        fun chooseAction(order: Order, action: OrderAction)
    }

    companion object {
        /**
         * The listener is held only in a field, not in arguments, so a recreated dialog has none.
         */
        fun newInstance(listener: OrderActionListener): OrderActionDialog =
            OrderActionDialog().apply { this.listener = listener }

        fun actions(order: Order): List<OrderAction> {
            // A blank created_at counts as unsaved here, which rules out Delete and
            // MoveToOrdersHistory.
            val saved = order.created_at.isNotBlank()
            return OrderAction.entries.filter {
                when (it) {
                    OrderAction.Save, OrderAction.Pay, OrderAction.Discount -> order.isEditable
                    OrderAction.Delete -> saved && order.isEditable
                    // ChangeTable needs an editable eat-in order that already has a table_number.
                    OrderAction.ChangeTable -> order.isEditable && order.order_type == OrderType.EatIn && order.table_number != null
                    OrderAction.Refund -> order.status == OrderStatus.paid
                    OrderAction.MoveToOrdersHistory -> saved && (order.status == OrderStatus.paid || order.status == OrderStatus.refund)
                    OrderAction.Print, OrderAction.Clear -> true
                }
            }
        }
    }

    private var listener: OrderActionListener? = null

    /**
     * setOrder stores the order through the base dialog so that keptOrder in onViewCreated can
     * read it back.
     */
    fun setOrder(order: Order) = keepOrder(order)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a kept order there is nothing to act on, so the dialog closes at once.
        val order = keptOrder() ?: run { dismiss(); return }
        binding.title.text = orderTitle(R.string.order_action_title, order)
        val offered = actions(order)
        // Each action needs an entry here to get a button; actions() uses an exhaustive when, so a
        // new OrderAction also needs a branch there.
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
                // The dialog closes whichever receiver took the action, and also if neither did.
                dismiss()
            }
        }
    }
}
