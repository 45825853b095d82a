/*
 * Builds or edits one cart row. onViewCreated resolves the item and offers the sizes sold for the
 * cart's order type. It rebuilds the ingredient list from the defaults or from the edited row, and
 * wires every change to updateTotal, which multiplies getUnitPrice by the count. save checks
 * price, size and ingredient limits in that order and stops at the first failure with a message.
 * Otherwise it gives home a row copied from the edited one, so the row's id carries over to
 * updateOrderRow.
 */
package com.dradalix.android.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import com.dradalix.android.R
import com.dradalix.android.databinding.DialogAddOrderRowBinding
import com.dradalix.android.model.local.SizeOption
import com.dradalix.android.model.result.IngredientCategoryInfo
import com.dradalix.android.model.result.Item
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.model.result.OrderRowIngredient
import com.dradalix.android.ui.adapter.IngredientCategoryAdapter
import com.dradalix.android.ui.adapter.RadioSizeAdapter
import com.dradalix.android.utility.NumberHelper
import com.dradalix.android.utility.PriceHelper
import java.util.UUID

/**
 * Adds an item to the cart (size, ingredients, count, comment), or edits or removes a cart row.
 * Without an item it adds the general item at a price typed by hand.
 */
class AddOrderRowDialog : CartRowDialog<DialogAddOrderRowBinding>(DialogAddOrderRowBinding::inflate) {
    companion object {
        fun newInstance() = AddOrderRowDialog()

        /** The first category with fewer chosen ingredients than its minimum or more than its maximum. */
        fun findOutOfLimits(ingredients: List<OrderRowIngredient>): IngredientCategoryInfo? =
            ingredients.groupBy { IngredientCategoryInfo(it) }.entries.firstOrNull { (category, list) ->
                list.count { it.count > 0 } !in category.min_selectable..category.max_selectable
            }?.key

        /** One unit: the size's price and each ingredient's price for every count above its default. */
        fun unitPrice(sizePrice: Double, sizeId: UUID?, ingredients: List<OrderRowIngredient>): Double =
            sizePrice + ingredients.sumOf { it.getPrice(sizeId) * maxOf(0, it.count - it.is_default) }
    }

    private var item: Item? = null
    private var orderRow: OrderRow? = null
    /**
     * The chosen size; null for the general item or when the item has no size sold for the order
     * type.
     */
    private var size: SizeOption? = null
    /**
     * Rebuilt in onViewCreated; save copies its entries into the row rather than sharing them.
     */
    private val ingredients = mutableListOf<OrderRowIngredient>()
    private lateinit var ingredientAdapter: IngredientCategoryAdapter

    fun open(fragment: Fragment, item: Item?) = show(fragment) {
        this.item = item
        orderRow = null
    }

    fun edit(fragment: Fragment, orderRow: OrderRow) = show(fragment) {
        item = null
        this.orderRow = orderRow
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isSet) { dismiss(); return }
        val row = orderRow
        val item = item ?: row?.item_id?.let { home.findItem(it) }
        val orderType = home.getCart().order_type
        // Stored so that getUnitPrice and save use the resolved item, not only one passed to open.
        this.item = item
        binding.title.text = item?.name ?: row?.item_name ?: getString(R.string.general_item)

        // Only the sizes sold for the cart's order type are offered.
        val sizes = item?.sizes.orEmpty().filter { it.getPrice(orderType) > 0 }.map { SizeOption(it.id, it.name, it.getPrice(orderType)) }
        // An edited row keeps its size if that size is still offered; otherwise the first offered
        // size is used.
        size = sizes.firstOrNull { it.id == row?.size_id } ?: sizes.firstOrNull()
        ingredientAdapter = object : IngredientCategoryAdapter(requireContext()) {
            override fun onDataSetChanged() = updateTotal()
        }
        val sizeAdapter = object : RadioSizeAdapter(requireContext()) {
            override fun onSizeClicked(sizeOption: SizeOption) {
                size = sizeOption
                // Ingredient prices depend on the size, so the list is handed over again with the
                // new size id.
                ingredientAdapter.addIngredients(ingredients, sizeOption.id)
            }
        }
        binding.sizeList.adapter = sizeAdapter
        sizeAdapter.addSizes(sizes, size?.id)

        // A new row starts from the defaults; an edited one from its own counts.
        ingredients.clear()
        // An ingredient that the edited row does not list counts as 0, even when it is a default.
        item?.ingredients.orEmpty().mapTo(ingredients) { ingredient ->
            val count = if (row == null) ingredient.is_default else row.ingredients.firstOrNull { it.id == ingredient.id }?.count ?: 0
            ingredient.copy(count = count)
        }
        binding.ingredientList.adapter = ingredientAdapter
        ingredientAdapter.addIngredients(ingredients, size?.id)

        // The general item (or an item the menu no longer has) is priced by hand.
        binding.price.visibility = if (item == null) View.VISIBLE else View.GONE
        if (item == null && row != null) binding.price.setPrice(row.unitPrice)
        binding.price.doAfterTextChanged { updateTotal() }
        binding.comment.setText(row?.comment)
        // Passing updateTotal also shows the total straight away.
        setUpCount(row?.count ?: 1, binding.countText, binding.decreaseBtn, binding.increaseBtn, ::updateTotal)
        setUpButtons(row == null, binding.saveBtn, binding.removeBtn, ::save) { row?.let { home.removeOrderRow(it.id) } }
    }

    /**
     * A missing size is priced at 0. For an item, counts at or below an ingredient's default add
     * nothing: size 100 and an ingredient at 20 with default 1 and count 3 give 100 + 20 × 2 =
     * 140.
     */
    private fun getUnitPrice(): Double =
        if (item == null) binding.price.getPrice() else unitPrice(size?.price ?: 0.0, size?.id, ingredients)

    private fun updateTotal() {
        binding.totalPrice.text = getString(R.string.row_total, PriceHelper.formatPrice(getUnitPrice() * count, true))
    }

    private fun save() {
        val item = item
        if (item == null && binding.price.getPrice() <= 0) {
            showMessage(getString(R.string.error_price_required))
            return
        }
        if (item != null && size == null) {
            showMessage(getString(R.string.error_item_not_available))
            return
        }
        // Ingredients with equal IngredientCategoryInfo form one category, and the check counts
        // chosen ingredients, not their counts. With limits 1..2, three chosen break the maximum
        // and none chosen breaks the minimum. A category with no ingredients is never checked.
        findOutOfLimits(ingredients)?.let { category ->
            val chosen = ingredients.count { IngredientCategoryInfo(it) == category && it.count > 0 }
            showMessage(
                if (chosen < category.min_selectable) {
                    getString(R.string.error_ingredients_min, category.name, NumberHelper.formatPersianNumber(category.min_selectable))
                } else {
                    getString(R.string.error_ingredients_max, category.name, NumberHelper.formatPersianNumber(category.max_selectable))
                },
            )
            return
        }
        // Starting from the edited row keeps its id and other fields; item_id and item_name fall
        // back to the row's own values when the item is gone.
        val base = orderRow ?: OrderRow()
        // Defaults are kept even at count 0, so a removed default still appears on the row.
        val row = base.copy(
            item_id = item?.id ?: base.item_id,
            item_name = item?.name ?: base.item_name ?: getString(R.string.general_item),
            size_id = size?.id,
            size_name = size?.name,
            count = count,
            unitPrice = getUnitPrice(),
            comment = binding.comment.text?.toString()?.ifBlank { null },
            ingredients = ingredients.filter { it.count > 0 || it.is_default == 1 }.map { it.copy() },
        )
        if (orderRow == null) home.addOrderRow(row) else home.updateOrderRow(row)
        dismiss()
    }
}
