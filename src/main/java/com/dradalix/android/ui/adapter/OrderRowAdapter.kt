/*
 * Shows an order's rows in a RecyclerView, where addOrderRows groups the flat row list with
 * groupCartRows and each group becomes one list item. A group whose first row has no deal_id is
 * drawn with the plain row layout from that first row alone; any other group is drawn with the
 * deal layout, which lists every row of the group. The editable flag passed with the data controls
 * the edit icon on both holders, and taps are forwarded to the two abstract callbacks that
 * subclasses implement. The grouped rows are state shared by binding, view type lookup and the
 * click handlers.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowOrderDealRowBinding
import com.dradalix.android.databinding.RowOrderRowBinding
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.ui.viewmodel.groupCartRows
import com.dradalix.android.utility.LocaleHelper
import com.dradalix.android.utility.NumberHelper
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener

abstract class OrderRowAdapter(context: Context) : BaseAdapter(context) {
    companion object {
        private const val ORDER_ROW_VIEW_TYPE = 1
        private const val ORDER_DEAL_ROW_VIEW_TYPE = 2
    }

    /**
     * One entry per list position; each inner list must be non-empty, because binding, view type
     * lookup and the click handlers all call first() on it.
     */
    private var orderRows: List<List<OrderRow>> = emptyList()
    /**
     * Stays true until addOrderRows supplies a value; it is read both when a holder is created and
     * on every bind.
     */
    private var isEditable: Boolean = true

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType:Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        when (viewType) {
            ORDER_ROW_VIEW_TYPE -> {
                val binding = RowOrderRowBinding.inflate(layoutInflater, parent, false)
                return OrderRowViewHolder(binding)
            }
            ORDER_DEAL_ROW_VIEW_TYPE -> {
                val binding = RowOrderDealRowBinding.inflate(layoutInflater, parent, false)
                return OrderDealRowViewHolder(binding)
            }
        }
        // Reached only for a view type other than the two constants, which getViewType never
        // returns.
        throw IllegalArgumentException("Unknown view type")
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val orderRow = orderRows[position]
        when (holder) {
            is OrderRowViewHolder -> {
                // Set again on every bind because a recycled holder may have been created before
                // isEditable last changed.
                holder.binding.editIcon.isVisible = this.isEditable
                // A plain group is shown from its first row only; any further rows in the group
                // are not displayed by this holder.
                val firstRow = orderRow.first()
                holder.binding.name.text = firstRow.item_name
                holder.binding.count.text = context.getString(R.string.count, NumberHelper.formatPersianNumber(firstRow.count))
                holder.binding.price.text = PriceHelper.formatPrice(firstRow.unitPrice, true)

                holder.binding.size.text = firstRow.size_name
                if (firstRow.size_name.isNullOrBlank())
                    holder.binding.size.isVisible = false
                else
                    holder.binding.size.isVisible = true

                // The text is filled even for a null or blank comment; the check below then hides
                // the view.
                holder.binding.comment.text = context.getString(R.string.message, firstRow.comment)
                if (firstRow.comment.isNullOrBlank())
                    holder.binding.comment.isVisible = false
                else
                    holder.binding.comment.isVisible = true

                // When the full ingredient list is empty, all three groups are hidden without
                // looking at the default, added and removed lists; otherwise each group is shown
                // only if its own list has entries.
                if (firstRow.ingredients.isEmpty()) {
                    holder.binding.defaultIngredientsGroup.isVisible = false
                    holder.binding.addedIngredientsGroup.isVisible = false
                    holder.binding.removedIngredientsGroup.isVisible = false
                } else {
                    if (firstRow.defaultIngredients.isEmpty())
                        holder.binding.defaultIngredientsGroup.isVisible = false
                    else {
                        holder.binding.defaultIngredients.setData(firstRow.defaultIngredients.map { it.toName() })
                        holder.binding.defaultIngredientsGroup.isVisible = true
                    }

                    if (firstRow.addedIngredients.isEmpty())
                        holder.binding.addedIngredientsGroup.isVisible = false
                    else {
                        // Added ingredients are named with toName(true), unlike the default and
                        // removed lists, which use the no-argument form.
                        holder.binding.addedIngredients.setData(firstRow.addedIngredients.map { it.toName(true) })
                        holder.binding.addedIngredientsGroup.isVisible = true
                    }

                    if (firstRow.removedIngredients.isEmpty())
                        holder.binding.removedIngredientsGroup.isVisible = false
                    else {
                        holder.binding.removedIngredients.setData(firstRow.removedIngredients.map { it.toName() })
                        holder.binding.removedIngredientsGroup.isVisible = true
                    }
                }

                // The separator appears under every row except the last: with 3 groups, positions
                // 0 and 1 show it and position 2 hides it.
                if (position < getCount() - 1)
                    holder.binding.separator.isVisible = true
                else
                    holder.binding.separator.isVisible = false
            }
            is OrderDealRowViewHolder -> {
                holder.binding.editIcon.isVisible = this.isEditable
                val firstRow = orderRow.first()
                holder.binding.name.text = firstRow.group
                holder.binding.count.text = context.getString(R.string.count, NumberHelper.formatPersianNumber(firstRow.count))
                holder.binding.price.text = PriceHelper.formatPrice(firstRow.unitPrice, true)

                holder.binding.comment.text = context.getString(R.string.message, firstRow.comment)
                if (firstRow.comment.isNullOrBlank())
                    holder.binding.comment.isVisible = false
                else
                    holder.binding.comment.isVisible = true

                // Unlike the plain row, every row of the deal group is listed, as one formatted
                // name-and-count string per row.
                holder.binding.dealItems.setData(orderRow.map { row ->
                    context.getString(R.string.name_count, row.fullName, NumberHelper.formatPersianNumber(row.count))
                })

                if (position < getCount() - 1)
                    holder.binding.separator.isVisible = true
                else
                    holder.binding.separator.isVisible = false
            }
        }
    }

    override fun getCount(): Int {
        return orderRows.size
    }

    override fun getViewType(position: Int): Int {
        // Only the group's first row decides the layout; rows after it are not checked.
        return if (orderRows[position].first().deal_id == null)
            ORDER_ROW_VIEW_TYPE
        else
            ORDER_DEAL_ROW_VIEW_TYPE
    }

    override fun getEmptyMessage(): String {
        return context.getString(R.string.empty_order_rows)
    }

    /**
     * Replaces all data, treating a null list as empty, and redraws the whole list so every bound
     * holder picks up the new isEditable.
     */
    fun addOrderRows(orderRows: List<OrderRow>?, isEditable: Boolean) {
        this.orderRows = groupCartRows(orderRows ?: emptyList())
        this.isEditable = isEditable
        notifyDataSetChanged()
    }

    /**
     * The ingredient lists get locale-based gravity once at creation; a click reports only the
     * first row of the group.
     */
    inner class OrderRowViewHolder(internal val binding: RowOrderRowBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            LocaleHelper.setLocaleGravity(binding.defaultIngredients)
            LocaleHelper.setLocaleGravity(binding.addedIngredients)
            LocaleHelper.setLocaleGravity(binding.removedIngredients)

            binding.editIcon.isVisible = isEditable
            binding.root.setOnSingleClickListener {
                // bindingAdapterPosition is NO_POSITION (-1) when the holder has no valid
                // position, so getOrNull turns such taps into a silent return instead of an
                // exception.
                val position = bindingAdapterPosition
                val orderRow = orderRows.getOrNull(position) ?: return@setOnSingleClickListener
                onOrderRowClicked(orderRow.first())
            }
        }
    }

    /**
     * A click on a deal row reports the whole group, so the callback receives every row of the
     * deal.
     */
    inner class OrderDealRowViewHolder(internal val binding: RowOrderDealRowBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            LocaleHelper.setLocaleGravity(binding.dealItems)

            binding.editIcon.isVisible = isEditable
            binding.root.setOnSingleClickListener {
                val position = bindingAdapterPosition
                val orderRow = orderRows.getOrNull(position) ?: return@setOnSingleClickListener
                onOrderDealRowClicked(orderRow)
            }
        }
    }

    abstract fun onOrderRowClicked(orderRow: OrderRow)
    abstract fun onOrderDealRowClicked(orderRows: List<OrderRow>)
}
