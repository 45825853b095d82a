/*
 * Shows a list of deals under a single "deals" header row, pricing each deal for the current order
 * type and loading its image with Glide. addItems replaces the list and the order type together.
 * Position 0 is always the header, and position n shows items[n - 1]. Taps on a deal row go to the
 * subclass through onDealClicked.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalix.android.R
import com.dradalix.android.databinding.RowItemBinding
import com.dradalix.android.databinding.RowMenuHeaderBinding
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.result.Deal
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener

abstract class DealAdapter(context: Context): BaseAdapter(context) {
    /**
     * The two view-type codes returned by getViewType and dispatched on in onCreateItemViewHolder.
     */
    companion object {
        private const val HEADER_VIEW_TYPE = 2
        private const val DEAL_VIEW_TYPE = 1
    }

    private val items: MutableList<Deal> = mutableListOf()
    /**
     * Order type used to pick each deal's price; it stays EatIn until addItems is first called.
     */
    private var orderType: OrderType = OrderType.EatIn

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            DEAL_VIEW_TYPE -> {
                val binding =
                    RowItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                DealViewHolder(binding)
            }

            HEADER_VIEW_TYPE -> {
                val binding =
                    RowMenuHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                HeaderViewHolder(binding)
            }

            else -> {
                // getViewType here yields only the two codes above, so this marks an unexpected
                // code.
                throw IllegalArgumentException("Unknown view type")
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DealViewHolder -> {
                // Position 0 is the header, so position 1 maps to items[0] and position n to
                // items[n - 1].
                val deal = items[position - 1]
                holder.binding.itemName.text = deal.name
                // The price depends on orderType, so a new order type needs a fresh addItems call
                // before the rows change.
                holder.binding.itemPrice.text =
                    PriceHelper.formatPrice(deal.getPrice(orderType), true)

                // The placeholder fills the image view until the deal's image has loaded.
                Glide.with(context)
                    .load(deal.img_full_url)
                    .placeholder(R.drawable.citypos_item_placeholder)
                    .into(holder.binding.itemImage)
            }

            is HeaderViewHolder -> {
                holder.binding.title.text = context.getString(R.string.deals)
            }
        }
    }

    override fun getEmptyMessage(): String {
        return ""
    }

    override fun getCount(): Int {
        // No header is shown for an empty list: zero deals give a count of 0, and three deals give
        // 4 (the header plus three rows).
        return if (items.isEmpty())
            0
        else
            items.size + 1
    }

    /**
     * Replaces every deal rather than appending, sets the order type in the same step, then
     * redraws all rows.
     */
    fun addItems(items: List<Deal>, orderType: OrderType) {
        this.items.clear()
        this.items.addAll(items)
        this.orderType = orderType
        notifyDataSetChanged()
    }

    override fun getViewType(position: Int): Int {
        return when (position) {
            0 -> {
                // Header View
                HEADER_VIEW_TYPE
            }

            else -> {
                // Item View
                DEAL_VIEW_TYPE
            }
        }
    }

    inner class DealViewHolder(internal val binding: RowItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnSingleClickListener {
                // Same one-row header offset as in binding. getOrNull drops a tap while the
                // position is NO_POSITION (-1).
                items.getOrNull(bindingAdapterPosition - 1)?.let(::onDealClicked)
            }
        }
    }

    inner class HeaderViewHolder(internal val binding: RowMenuHeaderBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Called with the tapped deal; the header row has no click handler.
     */
    abstract fun onDealClicked(deal: Deal)

}
