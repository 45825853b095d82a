/*
 * Lists the items of a deal, one row per item-and-size pair, showing the item's name and image and
 * an optional size label. addItems replaces the whole list, and positions map one to one onto it
 * with no header. A tap hands the matching DealItemSize to onDealItemClicked in the subclass.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalix.android.R
import com.dradalix.android.databinding.RowDealItemBinding
import com.dradalix.android.model.result.DealItemSize
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener

abstract class DealItemAdapter(context: Context): BaseAdapter(context) {
    private val dealItems: MutableList<DealItemSize> = mutableListOf()

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
            RowDealItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DealItemViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DealItemViewHolder -> {
                val size = dealItems[position]
                holder.binding.itemName.text = size.item.name
                holder.binding.itemSize.text = size.size.name
                // A size with a null or blank name hides the label entirely; GONE, unlike
                // INVISIBLE, frees its space in the row.
                holder.binding.itemSize.visibility = if (size.size.name.isNullOrBlank()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                // The image comes from the item, not the size, so every size of one item shows the
                // same picture.
                Glide.with(context)
                    .load(size.item.img_full_url)
                    .placeholder(R.drawable.citypos_item_placeholder)
                    .into(holder.binding.itemImage)
            }
        }
    }

    override fun getEmptyMessage(): String {
        return ""
    }

    override fun getCount(): Int {
        return dealItems.size
    }

    /**
     * Clears and refills the list, then redraws every row; an empty list leaves a count of 0.
     */
    fun addItems(items: List<DealItemSize>) {
        dealItems.clear()
        dealItems.addAll(items)
        notifyDataSetChanged()
    }

    inner class DealItemViewHolder(internal val binding: RowDealItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnSingleClickListener {
                // No header offset here; getOrNull ignores a tap while the position is NO_POSITION
                // (-1).
                dealItems.getOrNull(bindingAdapterPosition)?.let(::onDealItemClicked)
            }
        }
    }

    abstract fun onDealItemClicked(dealItem: DealItemSize)

}
