/*
 * Lists the ingredients of one order row and lets the user pick them. It uses radio buttons when
 * at most one may be chosen, and checkboxes with plus and minus buttons otherwise. addIngredients
 * loads the list together with the size id used for prices and the selection limits. The holders'
 * listeners then change the count of the same OrderRowIngredient objects in place, refresh the
 * whole list and call onIngredientChanged, which the subclass implements to react.
 * getIncludedIngredients and getAllIngredients read the counts back.
 */
package com.dradalix.android.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.dradalix.android.R
import com.dradalix.android.databinding.RowIngredientBinding
import com.dradalix.android.model.result.OrderRowIngredient
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.ViewHelper
import java.util.UUID

abstract class IngredientAdapter(context: Context) :
    BaseAdapter(context) {

    /**
     * Holds the same objects that were passed to addIngredients, so count changes made here are
     * visible through any other reference to them.
     */
    private val ingredients = mutableListOf<OrderRowIngredient>()
    private var categorySizeId: UUID? = null
    private var minSelectable = 1
    /**
     * A value below 2 switches every row to the radio layout.
     */
    private var maxSelectable = 1

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return IngredientViewHolder(
            RowIngredientBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            )
        )
    }

    inner class IngredientViewHolder(internal val binding: RowIngredientBinding) : ViewHolder(binding.root) {
        init {
            binding.checkbox.setOnCheckedChangeListener { _, isChecked ->
                if (binding.checkbox.isPressed) {
                    // getOrNull returns null when the holder has no adapter position (NO_POSITION,
                    // -1), so taps during a layout change are ignored.
                    val item = ingredients.getOrNull(bindingAdapterPosition) ?: return@setOnCheckedChangeListener
                    // Checking always sets the count to 1 and unchecking sets it to 0, so a count
                    // raised to 3 with the buttons drops to 0 and comes back as 1.
                    item.count = if (isChecked) {
                        1
                    } else {
                        0
                    }
                    notifyDataSetChanged()
                    onIngredientChanged()
                }
            }

            binding.radio.setOnCheckedChangeListener { _, isChecked ->
                val item = ingredients.getOrNull(bindingAdapterPosition) ?: return@setOnCheckedChangeListener
                // Only a press that checks the radio counts here. Items are then made exclusive by
                // id, so every entry sharing the tapped id gets 1 and all others get 0.
                if (binding.radio.isPressed && isChecked) {
                    ingredients.forEach {
                        if (it.id == item.id) {
                            it.count = 1
                        } else {
                            it.count = 0
                        }
                    }
                    notifyDataSetChanged()
                    onIngredientChanged()
                }
            }

            // Brings setOnSingleClickListener into scope as a ViewHelper extension.
            with(ViewHelper) {
                binding.increaseCountBtn.setOnSingleClickListener {
                    val item = ingredients.getOrNull(bindingAdapterPosition) ?: return@setOnSingleClickListener
                    // The buttons keep each count between 0 and 3; a press at either limit changes
                    // nothing and skips the callback.
                    if (item.count < 3) {
                        item.count++
                        notifyDataSetChanged()
                        onIngredientChanged()
                    }
                }

                binding.decreaseCountBtn.setOnSingleClickListener {
                    val item = ingredients.getOrNull(bindingAdapterPosition) ?: return@setOnSingleClickListener
                    if (item.count > 0) {
                        item.count--
                        notifyDataSetChanged()
                        onIngredientChanged()
                    }
                }
            }
        }
    }

    override fun onBindItemViewHolder(holder: ViewHolder, position: Int) {
        if (holder is IngredientViewHolder) {
            val ingredient = ingredients[position]
            holder.binding.name.text = ingredient.name

            // The selection widget follows the limits that addIngredients set last, since a
            // recycled holder may have shown another category. Single choice uses radio buttons,
            // multiple choice uses checkboxes
            if (maxSelectable < 2) {
                holder.binding.radioGroup.visibility = View.VISIBLE
                holder.binding.checkboxGroup.visibility = View.GONE
            } else {
                holder.binding.radioGroup.visibility = View.GONE
                holder.binding.checkboxGroup.visibility = View.VISIBLE
            }

            val price = ingredient.getPrice(categorySizeId)
            holder.binding.price.text = context.getString(
                R.string.extra_price,
                PriceHelper.formatPrice(price, true)
            )
            // getPrice uses the size id stored by addIngredients; a zero or negative price hides
            // the price label.
            holder.binding.price.visibility = if (price > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The count text, checkbox and radio are all refreshed from count on each bind,
            // because the click handlers rebind the whole list after every change.
            holder.binding.count.text = ingredient.count.toString()
            holder.binding.defaultIngredient.visibility =
                if (ingredient.is_default == 1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            holder.binding.spicyIngredient.visibility =
                if (ingredient.is_spicy == 1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            Glide.with(context)
                .load(ingredient.img_full_url)
                .placeholder(R.drawable.citypos_item_placeholder)
                .into(holder.binding.image)

            // Both widgets are set whichever group is visible; the isPressed guards in the
            // listeners keep these assignments from altering counts.
            holder.binding.checkbox.isChecked = ingredient.count > 0
            holder.binding.radio.isChecked = ingredient.count > 0
        }
    }

    override fun getCount(): Int = ingredients.size

    override fun getEmptyMessage(): String {
        return context.getString(R.string.empty_ingredients)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addIngredients(
        ingredients: List<OrderRowIngredient>,
        categorySizeId: UUID?,
        minSelectable: Int,
        maxSelectable: Int
    ) {
        this.minSelectable = minSelectable
        this.maxSelectable = maxSelectable
        this.categorySizeId = categorySizeId
        // Clears and refills the list rather than replacing it, so the field stays the same list
        // instance that the listeners read.
        this.ingredients.clear()
        this.ingredients.addAll(ingredients)
        notifyDataSetChanged()
    }

    /**
     * Returns the ingredients whose count is above zero.
     */
    fun getIncludedIngredients() = ingredients.filter { it.count > 0 }
    /**
     * Also keeps default ingredients whose count is 0, so a default the user deselected still
     * appears here.
     */
    fun getAllIngredients() = ingredients.filter { it.count > 0 || it.is_default == 1 }

    abstract fun onIngredientChanged()
}
