/*
 * Lists items as tappable rows showing the name, the price for the current order type and an
 * image, followed by one fixed general item row. Both kinds of row inflate the same layout but use
 * separate view types, so a holder made for one kind is never rebound as the other. addItems
 * replaces the list and the order type together. Taps on either kind of row go to onItemClicked,
 * with null standing for the general item.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalix.android.R
import com.dradalix.android.databinding.RowItemBinding
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.local.ItemPath
import com.dradalix.android.model.result.Item
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.ImageHelper
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.ViewHelper

abstract class ItemAdapter(context: Context) : BaseAdapter(context)
{
    /**
     * Each entry is expected to carry an item; getViewType throws for any entry that does not.
     */
    private val items = arrayListOf<ItemPath>()
    private var orderType = OrderType.EatIn

    // One extra row after the items holds the general item
    override fun getCount() = items.size + 1

    override fun getEmptyMessage() = ""

    override fun getViewType(position: Int): Int
    {
        // With three items, getCount is 4 and position 3 is the general row, while positions 0 to
        // 2 must each have a non-null item.
        return if (position == items.size)
            GENERAL_ITEM_VIEW_TYPE
        else if (items[position].item != null)
            ITEM_VIEW_TYPE
        else
            throw IllegalStateException("ViewHolder type not found")
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        val binding = RowItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return when (viewType)
        {
            ITEM_VIEW_TYPE -> ItemViewHolder(binding)
            GENERAL_ITEM_VIEW_TYPE -> GeneralItemViewHolder(binding)
            else -> throw IllegalArgumentException("Unknown view type")
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        if (holder is ItemViewHolder)
        {
            val item = items[position].item!!
            holder.binding.itemName.text = item.name
            // The price depends on orderType, so it changes when addItems passes a different order
            // type.
            holder.binding.itemPrice.text = PriceHelper.formatPrice(item.getFirstAvailablePrice(orderType), true)

            // A default image URL loads the placeholder directly instead of fetching that URL.
            if (ImageHelper.isDefaultImageUrl(item.img_full_url))
                Glide.with(context).load(R.drawable.citypos_item_placeholder).into(holder.binding.itemImage)
            else
                Glide.with(context).load(item.img_full_url).placeholder(R.drawable.citypos_item_placeholder).into(holder.binding.itemImage)
        }
        else if (holder is GeneralItemViewHolder)
        {
            holder.binding.itemName.text = context.getString(R.string.general_item)
            Glide.with(context).load(R.drawable.image_general_item).placeholder(R.drawable.citypos_item_placeholder).into(holder.binding.itemImage)
        }
    }

    fun addItems(items: List<ItemPath>, orderType: OrderType)
    {
        this.items.clear()
        this.items.addAll(items)
        this.orderType = orderType

        notifyDataSetChanged()
    }

    abstract fun onItemClicked(item: Item?)

    inner class ItemViewHolder(internal val binding: RowItemBinding) : RecyclerView.ViewHolder(binding.root)
    {
        init
        {
            with(ViewHelper) {
                binding.root.setOnSingleClickListener {
                    // getOrNull drops taps whose position is out of range, such as NO_POSITION
                    // while the list is changing.
                    items.getOrNull(bindingAdapterPosition)?.let { onItemClicked(it.item) }
                }
            }
        }
    }

    inner class GeneralItemViewHolder(internal val binding: RowItemBinding) : RecyclerView.ViewHolder(binding.root)
    {
        init
        {
            // Hidden once, at creation; this holder only ever binds the general row, so the price
            // never needs to be shown again.
            binding.itemPrice.visibility = View.GONE

            with(ViewHelper) {
                binding.root.setOnSingleClickListener {
                    onItemClicked(null)
                }
            }
        }
    }

    companion object
    {
        private const val ITEM_VIEW_TYPE = 1
        private const val GENERAL_ITEM_VIEW_TYPE = 2
    }
}
