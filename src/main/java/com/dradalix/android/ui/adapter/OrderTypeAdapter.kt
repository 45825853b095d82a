/*
 * Shows the available order types as a selectable list, highlights one selected type and reports
 * taps to the abstract onOrderTypeClicked. The selection lives in selectedOrderType and is kept
 * valid against the current list by addOrderTypes, setSelectedOrderType and the click handler,
 * each of which redraws all rows afterwards.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowOrderTypeBinding
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import com.dradalix.android.utility.ViewHelper.setSelectableBackground

abstract class OrderTypeAdapter(context: Context) : BaseAdapter(context) {
    private val orderTypes: MutableList<OrderType> = ArrayList()
    /**
     * Starts as EatIn before any list is loaded, so it can name a type that is not in orderTypes
     * until a list is added.
     */
    private var selectedOrderType: OrderType = OrderType.EatIn

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType:Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = RowOrderTypeBinding.inflate(layoutInflater, parent, false)
        return OrderTypeViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OrderTypeViewHolder -> {
                val orderType = orderTypes[position]
                holder.binding.orderType.text = context.getString(orderType.toTitleId())
                holder.binding.orderType.setCompoundDrawablesWithIntrinsicBounds(0, orderType.toImageId(), 0, 0)

                // Only the selected type gets the fixed selected colour; the others get the
                // selectable background back, which clears any highlight a recycled row still
                // carries.
                if (selectedOrderType == orderType)
                    holder.binding.root.setBackgroundResource(R.color.selected)
                else
                    holder.binding.root.setSelectableBackground()
            }
        }
    }

    override fun getEmptyMessage(): String {
        // Returns an empty string, so no text is provided for an empty list.
        return ""
    }

    override fun getCount(): Int {
        return orderTypes.size
    }

    fun addOrderTypes(orderTypes: List<OrderType>) {
        this.orderTypes.clear()
        this.orderTypes.addAll(orderTypes)
        if (this.orderTypes.isNotEmpty()) {
            // Keeps the earlier selection if the new list still contains it and otherwise falls
            // back to the first type: with the current selection missing from [A, B], A becomes
            // selected. An empty list leaves the selection as it was.
            selectedOrderType = this.orderTypes.firstOrNull { it == selectedOrderType } ?: this.orderTypes.first()
        }
        notifyDataSetChanged()
    }

    fun setSelectedOrderType(type: OrderType) {
        // Ignored while the list is empty; a type that is not in the list selects the first entry
        // instead.
        if (orderTypes.isNotEmpty()) {
            selectedOrderType = orderTypes.firstOrNull { it == type } ?: orderTypes.first()
            notifyDataSetChanged()
        }
    }

    inner class OrderTypeViewHolder(internal val binding: RowOrderTypeBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnSingleClickListener {
                // A tap without a valid adapter position returns before changing the selection;
                // the full redraw afterwards clears the old highlight and marks the new one.
                selectedOrderType = orderTypes.getOrNull(bindingAdapterPosition) ?: return@setOnSingleClickListener
                onOrderTypeClicked(selectedOrderType)
                notifyDataSetChanged()
            }
        }
    }

    abstract fun onOrderTypeClicked(orderType: OrderType)
}
