/*
 * Shows a breadcrumb trail as list rows and passes a tapped entry to the subclass through
 * onItemClicked. Binding marks the last row as selected and hides the icon on the first row, so
 * both depend on list order.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowBreadcrumbBinding
import com.dradalix.android.model.local.BreadcrumbItem
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.ViewHelper

abstract class BreadcrumbAdapter(
    context: Context
) : BaseAdapter(context) {

    /**
     * Seeded with one menu entry so the trail has a label before addItems is first called.
     * addItems clears this entry too, so callers that want it must pass it back in.
     */
    private val items = mutableListOf<BreadcrumbItem>().apply {
        add(BreadcrumbItem(null, context.getString(R.string.menu)))
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = RowBreadcrumbBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BreadcrumbItemViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BreadcrumbItemViewHolder) {
            val item = items[position]

            holder.binding.breadcrumbName.text = item.name
            // Only the final entry is selected: with three entries, position 2 is selected and
            // positions 0 and 1 are not.
            holder.binding.root.isSelected = position == items.lastIndex

            holder.binding.root.contentDescription = item.name

            // Both branches set visibility because a recycled row keeps what its last binding
            // left.
            if (position == 0) {
                holder.binding.breadcrumbIcon.visibility = View.GONE
            } else {
                holder.binding.breadcrumbIcon.visibility = View.VISIBLE
            }
        }
    }

    override fun getEmptyMessage(): String {
        return ""
    }

    override fun getCount(): Int {
        return items.size
    }

    fun addItems(items: List<BreadcrumbItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    inner class BreadcrumbItemViewHolder(
        internal val binding: RowBreadcrumbBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            with(ViewHelper) {
                binding.root.setOnSingleClickListener {
                    // bindingAdapterPosition is -1 for a holder that is not bound, and getOrNull
                    // then gives null, so the tap is dropped instead of throwing.
                    items.getOrNull(bindingAdapterPosition)?.let { onItemClicked(it) }
                }
            }
        }
    }

    abstract fun onItemClicked(item: BreadcrumbItem)
}
