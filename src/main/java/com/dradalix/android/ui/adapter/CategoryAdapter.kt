/*
 * Shows category names as rows and hands a tapped category to the subclass through
 * onCategoryClicked. addCategories replaces the whole list and redraws it, and taps look up the
 * category by the row's current position in that list.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.databinding.RowCategoryBinding
import com.dradalix.android.model.result.Category
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.ViewHelper

abstract class CategoryAdapter(
    context: Context
) : BaseAdapter(context) {

    private val categories = mutableListOf<Category>()

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = RowCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CategoryViewHolder) {
            val category = categories[position]

            holder.binding.categoryName.text = category.name
        }
    }

    override fun getEmptyMessage(): String {
        return ""
    }

    override fun getCount(): Int {
        return categories.size
    }

    /**
     * The given list is copied into the adapter's own list, so later changes to the caller's list
     * are not shown until this is called again.
     */
    fun addCategories(categories: List<Category>) {
        this.categories.clear()
        this.categories.addAll(categories)
        notifyDataSetChanged()
    }

    inner class CategoryViewHolder(
        internal val binding: RowCategoryBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            with(ViewHelper) {
                binding.root.setOnSingleClickListener {
                    // A row with no bound position (-1) gets null from getOrNull, so the tap is
                    // dropped.
                    categories.getOrNull(bindingAdapterPosition)?.let { onCategoryClicked(it) }
                }
            }
        }
    }

    abstract fun onCategoryClicked(category: Category)
}
