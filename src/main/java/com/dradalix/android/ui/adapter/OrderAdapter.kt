/*
 * Renders a list of orders as cards in a RecyclerView built on BaseAdapter, leaving the click
 * action to a subclass through onClicked. The adapter privately owns the order list, and addOrders
 * replaces its contents wholesale. onBindItemViewHolder reads the order at the bound position and
 * fills every row field, including a status badge. getCount and getEmptyMessage give BaseAdapter
 * the list size and the empty-state text.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowOrderBinding
import com.dradalix.android.model.enums.OrderStatus
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.result.Order
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.DatetimeHelper
import com.dradalix.android.utility.LocaleHelper
import com.dradalix.android.utility.OrderContextLabel
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.StringHelper
import com.dradalix.android.utility.ViewHelper

abstract class OrderAdapter(
    context: Context,
    private val useCreatedAtWhenDeliveryDateMissing: Boolean = false
) : BaseAdapter(context) {

    /**
     * Mutated only by addOrders; every lookup by position reads this list.
     */
    private val orders: MutableList<Order> = mutableListOf()

    inner class OrderViewHolder(internal val binding: RowOrderBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            LocaleHelper.setLocaleGravity(binding.rows)
            binding.rows.addOnTagClickListener {
                // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) while the holder is
                // unbound or pending an update, and getOrNull(-1) yields null, so such clicks are
                // ignored instead of throwing.
                orders.getOrNull(bindingAdapterPosition)?.let(::onClicked)
            }
            with(ViewHelper) {
                binding.root.setOnSingleClickListener {
                    // Card taps use the same position lookup as the tag clicks, so both paths
                    // report the same order.
                    orders.getOrNull(bindingAdapterPosition)?.let(::onClicked)
                }
            }
        }

        // Alternates the card color between even and odd rows
        fun setBackground() {
            if (bindingAdapterPosition % 2 == 0) {
                binding.root.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
            } else {
                binding.root.setCardBackgroundColor(ContextCompat.getColor(context, R.color.alternate))
            }
        }
    }

    abstract fun onClicked(order: Order)

    fun addOrders(orders: List<Order>?) {
        // Clearing first makes the call a replacement rather than an append; a null list leaves
        // the adapter empty.
        this.orders.clear()
        orders?.let {
            this.orders.addAll(it)
        }
        // The whole list may have changed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = RowOrderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return OrderViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left untouched.
        if (holder is OrderViewHolder) {
            val order = orders[position]
            holder.binding.dailyCount.text = OrderContextLabel.order(order.daily_count, order.id.toString(), null)
            holder.binding.rows.setData(
                order.orderRows.map { it.fullName }
            )
            holder.binding.totalPrice.text = PriceHelper.formatPrice(order.totalPrice, true)
            // For example, with the flag true and delivery_date "" or "  ", the weekday and time
            // come from created_at; with the flag false, a blank delivery_date is still passed to
            // the formatters.
            val rowDate =
                if (useCreatedAtWhenDeliveryDateMissing && order.delivery_date.isBlank()) {
                    order.created_at
                } else {
                    order.delivery_date
                }
            holder.binding.time.text = context.getString(
                R.string.concat,
                DatetimeHelper.formatWeekDay(rowDate),
                DatetimeHelper.formatTime(rowDate)
            )
            holder.binding.source.text = StringHelper.capitalize(order.source)
            // Only eat-in orders show a table label. A non-null table_number is formatted by
            // OrderContextLabel.table; otherwise tableName fills R.string.table.
            if (order.order_type == OrderType.EatIn) {
                holder.binding.tableNumber.text =
                    order.table_number?.let { OrderContextLabel.table(it, null) }
                        ?: context.getString(R.string.table, order.tableName)
                holder.binding.tableNumber.visibility = View.VISIBLE
            } else {
                // Hiding the view explicitly matters because a recycled view may still be visible
                // from an earlier eat-in order.
                holder.binding.tableNumber.visibility = View.GONE
            }
            // Each branch sets the visibility of both badge and refundPrice, so recycled rows
            // never keep the previous order's badge or refund amount.
            when (order.status) {
                OrderStatus.paid -> {
                    holder.binding.badge.background.setTint(ContextCompat.getColor(context, R.color.success))
                    holder.binding.badge.text = context.getString(R.string.order_paid)
                    holder.binding.badge.setTextColor(ContextCompat.getColor(context, R.color.success))
                    holder.binding.badge.visibility = View.VISIBLE
                    holder.binding.refundPrice.visibility = View.GONE
                }
                OrderStatus.refund -> {
                    holder.binding.badge.background.setTint(ContextCompat.getColor(context, R.color.warning))
                    holder.binding.badge.text = context.getString(R.string.order_refunded)
                    holder.binding.badge.setTextColor(ContextCompat.getColor(context, R.color.warning))
                    holder.binding.badge.visibility = View.VISIBLE
                    // Only refunded orders show the refund amount, formatted the same way as the
                    // total.
                    holder.binding.refundPrice.text =
                        context.getString(R.string.refund_price, PriceHelper.formatPrice(order.refundPrice, true))
                    holder.binding.refundPrice.visibility = View.VISIBLE
                }
                OrderStatus.canceled -> {
                    holder.binding.badge.background.setTint(ContextCompat.getColor(context, R.color.danger))
                    holder.binding.badge.text = context.getString(R.string.order_canceled)
                    holder.binding.badge.setTextColor(ContextCompat.getColor(context, R.color.danger))
                    holder.binding.badge.visibility = View.VISIBLE
                    holder.binding.refundPrice.visibility = View.GONE
                }
                else -> {
                    // Any other status shows neither a badge nor a refund line.
                    holder.binding.badge.visibility = View.GONE
                    holder.binding.refundPrice.visibility = View.GONE
                }
            }
            // This runs after binding, so the color follows the current position: for example,
            // position 2 is white and position 3 uses the alternate color.
            holder.setBackground()
        }
    }

    override fun getCount(): Int {
        return orders.size
    }

    override fun getEmptyMessage(): String {
        return context.getString(R.string.empty_orders)
    }
}
