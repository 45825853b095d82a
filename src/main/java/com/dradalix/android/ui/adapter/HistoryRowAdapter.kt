/*
 * Shows one order history as a read-only list of section headers, single order rows and deal rows
 * in a RecyclerView built on BaseAdapter. setHistory stores the History and refreshes the list,
 * and every later callback reads history.rows by position. It must therefore be called before the
 * list asks for a count, a type or a binding, or the lateinit field throws. getViewType takes each
 * row's ListItem.type, onCreateItemViewHolder turns that number into one of three holders, and
 * onBindItemViewHolder casts the row at the same position to the class that holder expects.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.dradalix.android.R
import com.dradalix.android.databinding.RowHeaderBinding
import com.dradalix.android.databinding.RowOrderDealRowBinding
import com.dradalix.android.databinding.RowOrderRowBinding
import com.dradalix.android.model.local.Header
import com.dradalix.android.model.local.History
import com.dradalix.android.model.local.HistoryDeal
import com.dradalix.android.model.local.HistoryRow
import com.dradalix.android.model.local.ListItem
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.LocaleHelper
import com.dradalix.android.utility.PriceHelper

class HistoryRowAdapter(context: Context) : BaseAdapter(context) {
    /**
     * Set only through setHistory; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var history: History

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // These numbers must match the type values getViewType reads from each row: 1 is a header,
        // 2 a single order row and 3 a deal; any other value throws.
        return when (viewType) {
            2 -> OrderRowViewHolder(
                RowOrderRowBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )

            1 -> HeaderRowViewHolder(
                RowHeaderBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )

            3 -> OrderDealRowViewHolder(
                RowOrderDealRowBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )

            else -> throw IllegalArgumentException("Unknown view type")
        }
    }

    inner class OrderRowViewHolder(internal val binding: RowOrderRowBinding) : ViewHolder(binding.root) {
        /**
         * Runs once when the holder is created, not on each bind, so the gravity and the hidden
         * edit icon carry over when the holder is recycled for another row.
         */
        init {
            LocaleHelper.setLocaleGravity(binding.defaultIngredients)
            LocaleHelper.setLocaleGravity(binding.addedIngredients)
            LocaleHelper.setLocaleGravity(binding.removedIngredients)

            // No bind branch shows the edit icon again, so history rows never offer it.
            binding.editIcon.visibility = View.GONE
        }
    }

    inner class HeaderRowViewHolder(internal val binding: RowHeaderBinding) : ViewHolder(binding.root) {}

    inner class OrderDealRowViewHolder(internal val binding: RowOrderDealRowBinding) :
        ViewHolder(binding.root) {
        init {
            LocaleHelper.setLocaleGravity(binding.dealItems)

            binding.editIcon.visibility = View.GONE
        }
    }

    override fun onBindItemViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is OrderRowViewHolder -> {
                // The cast relies on this row's type having been 2; a row whose type and class
                // disagree fails here with ClassCastException.
                val item = history.rows[position] as HistoryRow
                val orderRow = item.orderRow

                holder.binding.name.text = orderRow.item_name
                holder.binding.count.text =
                    context.getString(R.string.count, orderRow.count.toString())
                holder.binding.price.text = PriceHelper.formatPrice(orderRow.unitPrice, true)

                holder.binding.size.text = orderRow.size_name
                // Visibility is set in both branches because a recycled holder may still carry the
                // state of an earlier row.
                if (orderRow.size_name.isNullOrBlank()) {
                    holder.binding.size.visibility = View.GONE
                } else {
                    holder.binding.size.visibility = View.VISIBLE
                }

                // The comment is formatted even when it is blank; in that case the view is simply
                // hidden.
                holder.binding.comment.text =
                    context.getString(R.string.message, orderRow.comment)
                if (orderRow.comment.isNullOrBlank()) {
                    holder.binding.comment.visibility = View.GONE
                } else {
                    holder.binding.comment.visibility = View.VISIBLE
                }

                // An empty ingredient list hides all three groups at once; otherwise each group is
                // shown only when its own sublist has entries.
                if (orderRow.ingredients.isEmpty()) {
                    holder.binding.defaultIngredientsGroup.visibility = View.GONE
                    holder.binding.addedIngredientsGroup.visibility = View.GONE
                    holder.binding.removedIngredientsGroup.visibility = View.GONE
                } else {
                    val defaultIngredients = orderRow.defaultIngredients
                    if (defaultIngredients.isNotEmpty()) {
                        holder.binding.defaultIngredients.setData(defaultIngredients.map { it.toName() })
                        holder.binding.defaultIngredientsGroup.visibility = View.VISIBLE
                    } else {
                        holder.binding.defaultIngredientsGroup.visibility = View.GONE
                    }

                    val addedIngredients = orderRow.addedIngredients
                    if (addedIngredients.isNotEmpty()) {
                        // Added ingredients are named with toName(true), unlike the default and
                        // removed lists.
                        holder.binding.addedIngredients.setData(addedIngredients.map { it.toName(true) })
                        holder.binding.addedIngredientsGroup.visibility = View.VISIBLE
                    } else {
                        holder.binding.addedIngredientsGroup.visibility = View.GONE
                    }

                    val removedIngredients = orderRow.removedIngredients
                    if (removedIngredients.isNotEmpty()) {
                        holder.binding.removedIngredients.setData(removedIngredients.map { it.toName() })
                        holder.binding.removedIngredientsGroup.visibility = View.VISIBLE
                    } else {
                        holder.binding.removedIngredientsGroup.visibility = View.GONE
                    }
                }

                // Positions count headers too, so only the very last row of the whole list drops
                // its separator: with 5 rows, positions 0 to 3 show it and position 4 hides it.
                if (position < getCount() - 1) {
                    holder.binding.separator.visibility = View.VISIBLE
                } else {
                    holder.binding.separator.visibility = View.GONE
                }
            }

            is OrderDealRowViewHolder -> {
                val item = history.rows[position] as HistoryDeal
                val orderRows = item.orderRows
                // A deal needs at least one order row, because first() throws
                // NoSuchElementException on an empty list; the group name, count, unit price and
                // comment all come from that first row.
                val row = orderRows.first()

                holder.binding.name.text = row.group
                holder.binding.count.text = context.getString(R.string.count, row.count.toString())
                holder.binding.price.text = PriceHelper.formatPrice(row.unitPrice, true)

                holder.binding.comment.text =
                    context.getString(R.string.message, row.comment)
                if (row.comment.isNullOrBlank()) {
                    holder.binding.comment.visibility = View.GONE
                } else {
                    holder.binding.comment.visibility = View.VISIBLE
                }

                // Every row of the deal, the first one included, becomes one line formatted from
                // its full name and count.
                holder.binding.dealItems.setData(orderRows.map { context.getString(R.string.name_count, it.fullName, it.count.toString()) })

                if (position < getCount() - 1) {
                    holder.binding.separator.visibility = View.VISIBLE
                } else {
                    holder.binding.separator.visibility = View.GONE
                }
            }

            is HeaderRowViewHolder -> {
                val header = history.rows[position] as Header
                holder.binding.title.text = header.title
                // header.color is treated as a color resource id and resolved against the
                // adapter's context.
                holder.binding.title.setTextColor(ContextCompat.getColor(context, header.color))
            }
        }
    }

    override fun getViewType(position: Int): Int {
        // Throws ClassCastException if a row is not a ListItem.
        return (history.rows[position] as ListItem).type
    }

    override fun getCount(): Int {
        return history.rows.size
    }

    override fun getEmptyMessage(): String {
        return context.getString(R.string.empty_history_row)
    }

    fun setHistory(history: History) {
        this.history = history
        // Replaces the whole data set, so every visible row is rebound.
        notifyDataSetChanged()
    }

    /**
     * Returns the same History instance that was passed to setHistory, not a copy.
     */
    fun getSelectedHistory() = this.history
}
