/*
 * Shows orders as cards with a daily-count label, the weekday and time of delivery, the
 * capitalized source, and a table label for eat-in orders only. One card can be highlighted:
 * setSelectedOrder stores an order id, and each bind compares the card's order id with it to pick
 * the selected or white background. A card tap only reports its order through onClicked and does
 * not change the highlight, so the caller must call setSelectedOrder to move it. addOrders
 * replaces the whole list, and both mutators redraw all rows.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowOrderSimpleBinding
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.result.Order
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.DatetimeHelper
import com.dradalix.android.utility.OrderContextLabel
import com.dradalix.android.utility.StringHelper
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import java.util.UUID

abstract class SimpleOrderAdapter(context: Context) : BaseAdapter(context) {
  private val orders: MutableList<Order> = mutableListOf()
  /**
   * Null means no card is highlighted.
   */
  private var selectedId: UUID? = null

  override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val binding: RowOrderSimpleBinding = RowOrderSimpleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return SimpleOrderViewHolder(binding)
  }

  override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is SimpleOrderViewHolder) {
      val order = orders[position]
      holder.binding.dailyCount.setText(
        OrderContextLabel.order(order.daily_count, order.id.toString(), null),
      )
      // The weekday and the time both come from the same delivery_date and are joined through the
      // concat string resource.
      holder.binding.time.text = context.getString(
        R.string.concat,
        DatetimeHelper.formatWeekDay(order.delivery_date),
        DatetimeHelper.formatTime(order.delivery_date)
      )
      holder.binding.source.text = StringHelper.capitalize(order.source)
      when (order.order_type) {
        OrderType.EatIn -> {
          // If table_number is set, OrderContextLabel.table formats it; otherwise the table string
          // resource is formatted with tableName.
          holder.binding.tableNumber.text =
            order.table_number?.let { OrderContextLabel.table(it, null) } ?: context.getString(R.string.table, order.tableName)
          holder.binding.tableNumber.visibility = View.VISIBLE
        }
        else -> {
          // Visibility is set in both branches, because a reused card may still show an eat-in
          // table label from an earlier order.
          holder.binding.tableNumber.visibility = View.GONE
        }
      }
      when {
        // Both branches set a background, so a reused card never keeps an earlier highlight.
        order.id == selectedId -> holder.binding.root.setCardBackgroundColor(ContextCompat.getColor(context, R.color.selected))
        else -> holder.binding.root.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
      }
    }
  }

  override fun getCount(): Int = orders.size
  override fun getEmptyMessage(): String = context.getString(R.string.empty_orders)

  abstract fun onClicked(order: Order)

  inner class SimpleOrderViewHolder(internal val binding: RowOrderSimpleBinding) : RecyclerView.ViewHolder(binding.root) {

    init {
      binding.root.setOnSingleClickListener {
        // A tap on a stale or unbound position resolves to null and is ignored.
        orders.getOrNull(bindingAdapterPosition)?.let {
          onClicked(it)
        }
      }
    }
  }

  fun addOrders(orders: List<Order>?) {
    this.orders.clear()
    // A null argument leaves the list empty.
    orders?.let { this.orders.addAll(it) }
    notifyDataSetChanged()
  }

  fun setSelectedOrder(order: Order?) {
    // Only the id is kept, so the highlight stays on a new list from addOrders if it holds an
    // order with the same id; passing null clears the highlight.
    this.selectedId = order?.id
    notifyDataSetChanged()
  }
}
