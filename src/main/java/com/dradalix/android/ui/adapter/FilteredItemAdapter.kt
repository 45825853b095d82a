/*
 * Shows search results in which each row is either an item or a deal. Each row is drawn as a
 * breadcrumb of its paths followed by its name, with the search text highlighted. addItems stores
 * the results, the order type and the filter together. getViewType picks the holder kind for each
 * row from whether item or deal is set, and each holder feeds a nested PathAdapter. Taps on the
 * row or on its path list go to onItemClicked or onDealClicked in the subclass.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.databinding.RowFilteredItemBinding
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.local.ItemPath
import com.dradalix.android.model.result.Deal
import com.dradalix.android.model.result.Item
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener

abstract class FilteredItemAdapter(context: Context) : BaseAdapter(context) {
    companion object {
        private const val ITEM_VIEW_TYPE = 1
        private const val DEAL_VIEW_TYPE = 2
    }

    /**
     * Each entry needs item or deal set; getViewType throws for an entry with neither.
     */
    private var filteredItems: MutableList<ItemPath> = mutableListOf()
    private var orderType: OrderType = OrderType.EatIn
    /**
     * Text to highlight in names; it is set only through addItems, together with the results it
     * belongs to.
     */
    private var filter: String = ""

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both kinds of row use the same layout; only the holder class, and so the click callback,
        // differs.
        val binding =
            RowFilteredItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return when (viewType) {
            ITEM_VIEW_TYPE -> {
                ItemViewHolder(binding)
            }

            DEAL_VIEW_TYPE -> {
                DealViewHolder(binding)
            }

            else -> {
                throw IllegalArgumentException("Unknown view type")
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                // getViewType sends a row here only when item is non-null, so the !! holds for
                // that row.
                val item = filteredItems[position]
                // The name is added after the paths. Every match of the filter is wrapped in bold
                // markup, ignoring case. The match keeps the name's casing: with the name "Burger"
                // and the filter "bur", the result is "<b>Bur</b>ger" inside the font tag.
                holder.pathAdapter.addPaths(item.paths)
                holder.pathAdapter.addPath(
                    item.item!!.name.replace(Regex(Regex.escape(filter), RegexOption.IGNORE_CASE)) {
                        "<font color=\"000000\"><b>${it.value}</b></font>"
                    }
                )
            }

            is DealViewHolder -> {
                // A row reaches here only when item is null and deal is non-null.
                val item = filteredItems[position]
                holder.pathAdapter.addPaths(item.paths)
                // Same highlighting as for items, applied to the deal's name.
                holder.pathAdapter.addPath(
                    item.deal!!.name.replace(Regex(Regex.escape(filter), RegexOption.IGNORE_CASE)) {
                        "<font color=\"000000\"><b>${it.value}</b></font>"
                    }
                )
            }
        }
    }

    override fun getEmptyMessage(): String {
        return ""
    }

    override fun getCount(): Int {
        return filteredItems.size
    }

    inner class ItemViewHolder(internal val binding: RowFilteredItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val pathAdapter: PathAdapter

        init {
            // The nested adapter's tap goes to the same callback as a tap on the row, so tapping
            // the path list acts like tapping the row.
            pathAdapter = object : PathAdapter(context) {
                override fun onClicked() {
                    filteredItems.getOrNull(bindingAdapterPosition)
                        ?.let { onItemClicked(it.item) }
                }
            }
            binding.pathList.adapter = pathAdapter

            binding.root.setOnSingleClickListener {
                filteredItems.getOrNull(bindingAdapterPosition)
                    ?.let { onItemClicked(it.item) }
            }
        }
    }

    inner class DealViewHolder(internal val binding: RowFilteredItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val pathAdapter: PathAdapter

        init {
            // Mirrors ItemViewHolder, but routes taps to onDealClicked.
            pathAdapter = object : PathAdapter(context) {
                override fun onClicked() {
                    filteredItems.getOrNull(bindingAdapterPosition)
                        ?.let { onDealClicked(it.deal) }
                }
            }
            binding.pathList.adapter = pathAdapter

            binding.root.setOnSingleClickListener {
                filteredItems.getOrNull(bindingAdapterPosition)
                    ?.let { onDealClicked(it.deal) }
            }
        }
    }

    override fun getViewType(position: Int): Int {
        // item is checked first, so an entry with both item and deal set shows as an item.
        return if (filteredItems[position].item != null) {
            ITEM_VIEW_TYPE
        } else if (filteredItems[position].deal != null) {
            DEAL_VIEW_TYPE
        } else {
            throw IllegalStateException("ViewHolder type not found")
        }
    }

    /**
     * Results, order type and filter are replaced together, and every row is redrawn so the
     * highlighting uses the new filter.
     */
    fun addItems(filteredItems: List<ItemPath>, orderType: OrderType, filter: String) {
        this.filteredItems.clear()
        this.filteredItems.addAll(filteredItems)
        this.orderType = orderType
        this.filter = filter
        notifyDataSetChanged()
    }

    /**
     * Receives the tapped entry's item as stored, which may be null.
     */
    abstract fun onItemClicked(item: Item?)

    abstract fun onDealClicked(deal: Deal?)
}
