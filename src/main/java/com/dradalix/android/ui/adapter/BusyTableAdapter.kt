/*
 * Lists orders as rows with a count label, total price, delivery day and time, table label and
 * status badge, and hands a tapped order to the subclass through onOrderSelect. addOrders replaces
 * the held list with a copy sorted by delivery_date, and every bind reads from that list by
 * position. Only three statuses show a badge.
 */
package com.dradalix.android.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowBusyTableBinding
import com.dradalix.android.model.enums.OrderStatus
import com.dradalix.android.model.result.Order
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.DatetimeHelper
import com.dradalix.android.utility.OrderContextLabel
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.ViewHelper
import android.content.Context

abstract class BusyTableAdapter(
    context: Context
) : BaseAdapter(context) {

    private val orders = mutableListOf<Order>()

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = RowBusyTableBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BusyTableViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BusyTableViewHolder) {
            // Positions index the sorted list held here, not the list the caller passed to
            // addOrders.
            val order = orders[position]

            holder.binding.dailyCount.text =
                OrderContextLabel.order(order.daily_count, order.id.toString(), null)
            holder.binding.totalPrice.text = PriceHelper.formatPrice(order.totalPrice, true)
            // The weekday and time of delivery_date are joined through the R.string.concat format.
            holder.binding.time.text = context.getString(
                R.string.concat,
                DatetimeHelper.formatWeekDay(order.delivery_date),
                DatetimeHelper.formatTime(order.delivery_date)
            )
            // A non-null table_number is formatted by OrderContextLabel.table; otherwise tableName
            // fills the R.string.table format.
            holder.binding.tableNumber.text = order.table_number?.let { OrderContextLabel.table(it, null) }
                ?: context.getString(R.string.table, order.tableName)
            // Set on every bind so a recycled row never stays hidden.
            holder.binding.tableNumber.visibility = View.VISIBLE

            // paid, refund and canceled each tint the badge background and text with one color.
            // Any other status hides the badge, since a recycled row may still show the badge of
            // an earlier order.
            when (order.status) {
                OrderStatus.paid -> {
                    holder.binding.badge.background.setTint(ContextCompat.getColor(context, R.color.success))
                    holder.binding.badge.text = context.getString(R.string.order_paid)
                    holder.binding.badge.setTextColor(ContextCompat.getColor(context, R.color.success))
                    holder.binding.badge.visibility = View.VISIBLE
                }
                OrderStatus.refund -> {
                    holder.binding.badge.background.setTint(ContextCompat.getColor(context, R.color.warning))
                    holder.binding.badge.text = context.getString(R.string.order_refunded)
                    holder.binding.badge.setTextColor(ContextCompat.getColor(context, R.color.warning))
                    holder.binding.badge.visibility = View.VISIBLE
                }
                OrderStatus.canceled -> {
                    holder.binding.badge.background.setTint(ContextCompat.getColor(context, R.color.danger))
                    holder.binding.badge.text = context.getString(R.string.order_canceled)
                    holder.binding.badge.setTextColor(ContextCompat.getColor(context, R.color.danger))
                    holder.binding.badge.visibility = View.VISIBLE
                }
                else -> {
                    holder.binding.badge.visibility = View.GONE
                }
            }
        }
    }

    override fun getCount(): Int {
        return orders.size
    }

    override fun getEmptyMessage(): String {
        return context.getString(R.string.empty_orders)
    }

    /**
     * A null list clears the rows. Otherwise orders are shown by ascending delivery_date, so
     * deliveries at 12:00, 09:30 and 11:00 appear as 09:30, 11:00, 12:00. notifyDataSetChanged
     * runs in both cases.
     */
    fun addOrders(orders: List<Order>?) {
        this.orders.clear()
        orders?.let {
            this.orders.addAll(it.sortedBy { order -> order.delivery_date })
        }
        notifyDataSetChanged()
    }

    inner class BusyTableViewHolder(
        internal val binding: RowBusyTableBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            with(ViewHelper) {
                binding.root.setOnSingleClickListener {
                    // A holder with no bound position (-1) finds no order, and the tap is ignored.
                    orders.getOrNull(bindingAdapterPosition)?.let { onOrderSelect(it) }
                }
            }
        }
    }

    abstract fun onOrderSelect(order: Order)
}
