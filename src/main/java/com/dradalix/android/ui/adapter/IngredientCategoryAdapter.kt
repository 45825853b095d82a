/*
 * Shows an order row's ingredients grouped into categories, one list row per category, and each
 * row holds its own nested IngredientAdapter for that category's ingredients. addIngredients
 * builds the category map that getCount, binding and the ingredient getters all read, so no rows
 * appear until it has been called. Counts are stored on the OrderRowIngredient objects themselves,
 * so changes made in the nested adapters show up in getIncludedIngredients and getAllIngredients.
 * Each nested change is reported through onDataSetChanged.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.databinding.RowIngredientCategoryBinding
import com.dradalix.android.model.result.IngredientCategoryInfo
import com.dradalix.android.model.result.OrderRowIngredient
import com.dradalix.android.ui.base.BaseAdapter
import java.util.UUID

abstract class IngredientCategoryAdapter(context: Context) : BaseAdapter(context)
{
    /**
     * Keys keep insertion order, and that order is the row order; a row position indexes into it.
     */
    private val ingredientCategories = LinkedHashMap<IngredientCategoryInfo, List<OrderRowIngredient>>()
    /**
     * The size id from the last addIngredients call, handed to every nested adapter on bind.
     */
    private var categorySizeId: UUID? = null

    override fun getCount() = ingredientCategories.size

    override fun getEmptyMessage() = ""

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        val binding = RowIngredientCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return IngredientCategoryViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        if (holder is IngredientCategoryViewHolder)
        {
            // Copies the keys to an array on each bind to pick the category at this position.
            val category = ingredientCategories.keys.toTypedArray()[position]

            holder.binding.categoryName.text = category.name
            // Every bind refills the holder's nested adapter, because a holder can be recycled for
            // a different category.
            holder.ingredientAdapter.addIngredients(ingredientCategories[category]!!, categorySizeId, category.min_selectable, category.max_selectable)

            // Both branches set the visibility because a recycled holder may still carry the other
            // state; only the last category hides its separator.
            if (position == ingredientCategories.keys.size - 1)
                holder.binding.bottomSeparator.visibility = View.GONE
            else
                holder.binding.bottomSeparator.visibility = View.VISIBLE
        }
    }

    fun addIngredients(ingredients: List<OrderRowIngredient>, categorySizeId: UUID?)
    {
        this.categorySizeId = categorySizeId
        ingredientCategories.clear()

        val categoryMap = LinkedHashMap<IngredientCategoryInfo, MutableList<OrderRowIngredient>>()
        // Sorting first means categories are added in order of first appearance. For example,
        // ingredients at (category, ingredient) positions (2,1), (1,3), (1,1) sort to (1,1),
        // (1,3), (2,1), which gives category 1 with two ingredients followed by category 2.
        ingredients.sortedWith(compareBy({ it.category_position }, { it.ingredient_position }))
            .forEach { ingredient ->

                val categoryInfo = IngredientCategoryInfo(ingredient)
                // Ingredients whose IngredientCategoryInfo keys compare equal share one list.
                val orderIngredients = categoryMap.getOrPut(categoryInfo) { mutableListOf() }

                orderIngredients.add(ingredient)
            }

        ingredientCategories.putAll(categoryMap)

        notifyDataSetChanged()
        // Fired on every reload as well as on each nested ingredient change.
        onDataSetChanged()
    }

    fun getIncludedIngredients(): List<OrderRowIngredient>
    {
        val includedIngredients = mutableListOf<OrderRowIngredient>()

        for ((_, ingredients) in ingredientCategories)
            ingredients.forEach {
                if (it.count > 0)
                    includedIngredients.add(it)
            }

        return includedIngredients
    }

    fun getAllIngredients(): List<OrderRowIngredient>
    {
        val allIngredients = mutableListOf<OrderRowIngredient>()

        for ((_, ingredients) in ingredientCategories)
            ingredients.forEach {
                // Unlike getIncludedIngredients, this keeps default ingredients even when their
                // count is zero.
                if (it.count > 0 || it.is_default == 1)
                    allIngredients.add(it)
            }

        return allIngredients
    }

    fun reset()
    {
        for ((_, ingredients) in ingredientCategories)
            ingredients.forEach {
                // Default ingredients go back to 1 and all others to 0; onDataSetChanged is not
                // called here.
                it.count = if (it.is_default == 1)
                    1
                else
                    0
            }

        notifyDataSetChanged()
    }

    abstract fun onDataSetChanged()

    inner class IngredientCategoryViewHolder(internal val binding: RowIngredientCategoryBinding) : RecyclerView.ViewHolder(binding.root)
    {
        var ingredientAdapter: IngredientAdapter

        init
        {
            // Created once per holder and reused for every category later bound to that holder.
            ingredientAdapter = object : IngredientAdapter(context)
            {
                override fun onIngredientChanged()
                {
                    this@IngredientCategoryAdapter.onDataSetChanged()
                }
            }
            binding.ingredientList.adapter = ingredientAdapter
        }
    }
}
