package com.dradalix.android.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dradalix.android.R
import com.dradalix.android.databinding.DialogAddOrderRowBinding
import com.dradalix.android.model.local.SizeOption
import com.dradalix.android.model.result.IngredientCategoryInfo
import com.dradalix.android.model.result.Item
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.model.result.OrderRowIngredient
import com.dradalix.android.ui.adapter.IngredientCategoryAdapter
import com.dradalix.android.ui.adapter.RadioSizeAdapter
import com.dradalix.android.ui.base.BaseDialog
import com.dradalix.android.ui.viewmodel.HomeViewModel
import com.dradalix.android.utility.NumberHelper
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import java.util.UUID

/**
 * Adds an item to the cart (size, ingredients, count, comment), or edits or removes a cart row.
 * Without an item it adds the general item at a price typed by hand.
 */
class AddOrderRowDialog : BaseDialog() {
    companion object {
        private const val TAG = "AddOrderRowDialog"

        fun newInstance() = AddOrderRowDialog()

        /**
         * The first category whose number of chosen ingredients is below its minimum or above its
         * maximum.
         */
        fun findOutOfLimits(ingredients: List<OrderRowIngredient>): IngredientCategoryInfo? =
            ingredients.groupBy { IngredientCategoryInfo(it) }.entries.firstOrNull { (category, list) ->
                list.count { it.count > 0 } !in category.min_selectable..category.max_selectable
            }?.key

        /**
         * The price of one unit: the size's price and each ingredient's price for every count above
         * its default.
         */
        fun unitPrice(sizePrice: Double, sizeId: UUID?, ingredients: List<OrderRowIngredient>): Double =
            sizePrice + ingredients.sumOf { it.getPrice(sizeId) * maxOf(0, it.count - it.is_default()) }
    }

    private var _binding: DialogAddOrderRowBinding? = null
    private val binding get() = _binding!!
    private val home: HomeViewModel
        get() = ViewModelProvider(requireParentFragment())[HomeViewModel::class.java]

    private var isSet = false
    private var item: Item? = null
    private var orderRow: OrderRow? = null
    private var size: SizeOption? = null
    private var count = 1
    private val ingredients = mutableListOf<OrderRowIngredient>()
    private lateinit var ingredientAdapter: IngredientCategoryAdapter

    fun open(fragment: Fragment, item: Item?) = show(fragment, item, null)

    fun edit(fragment: Fragment, orderRow: OrderRow) = show(fragment, null, orderRow)

    private fun show(fragment: Fragment, item: Item?, orderRow: OrderRow?) {
        if (isAdded) return
        isSet = true
        this.item = item
        this.orderRow = orderRow
        show(fragment.childFragmentManager, TAG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DialogAddOrderRowBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // What to show lives in fields only; a dialog restored without them closes.
        if (!isSet) { dismiss(); return }
        val row = orderRow
        val item = item ?: row?.item_id?.let { home.findItem(it) }
        val orderType = home.getCard().order_type
        this.item = item
        binding.title.text = item?.name ?: row?.item_name ?: getString(R.string.general_item)

        // Only the sizes sold for the cart's order type are offered.
        val sizes = item?.sizes.orEmpty().filter { it.getPrice(orderType) > 0 }.map { SizeOption(it.id, it.name, it.getPrice(orderType)) }
        size = sizes.firstOrNull { it.id == row?.size_id } ?: sizes.firstOrNull()
        ingredientAdapter = object : IngredientCategoryAdapter(requireContext()) {
            override fun onDataSetChanged() = updateTotal()
        }
        val sizeAdapter = object : RadioSizeAdapter(requireContext()) {
            override fun onSizeClicked(sizeOption: SizeOption) {
                size = sizeOption
                ingredientAdapter.addIngredients(ingredients, sizeOption.id)
            }
        }
        binding.sizeList.adapter = sizeAdapter
        sizeAdapter.addSizes(sizes, size?.id)

        // A new row starts from the defaults; an edited one from its own counts.
        ingredients.clear()
        item?.ingredients.orEmpty().mapTo(ingredients) { ingredient ->
            val count = if (row == null) ingredient.is_default() else row.ingredients.firstOrNull { it.id == ingredient.id }?.count ?: 0
            ingredient.copy(count = count)
        }
        binding.ingredientList.adapter = ingredientAdapter
        ingredientAdapter.addIngredients(ingredients, size?.id)

        // The general item (or an item the menu no longer has) is priced by hand.
        binding.price.visibility = if (item == null) View.VISIBLE else View.GONE
        if (item == null && row != null) binding.price.setPrice(row.unitPrice)
        binding.price.doAfterTextChanged { updateTotal() }
        binding.comment.setText(row?.comment)
        count = row?.count ?: 1
        binding.decreaseBtn.setOnClickListener { if (count > 1) { count--; updateTotal() } }
        binding.increaseBtn.setOnClickListener { count++; updateTotal() }
        updateTotal()

        binding.saveBtn.setText(if (row == null) R.string.add_to_cart else R.string.save_changes)
        binding.saveBtn.setOnSingleClickListener { save() }
        binding.removeBtn.visibility = if (row == null) View.GONE else View.VISIBLE
        binding.removeBtn.setOnSingleClickListener {
            row?.let { home.removeOrderRow(it.id) }
            dismiss()
        }
    }

    private fun getUnitPrice(): Double =
        if (item == null) binding.price.getPrice() else unitPrice(size?.price ?: 0.0, size?.id, ingredients)

    private fun updateTotal() {
        binding.countText.text = NumberHelper.formatPersianNumber(count)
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
        val base = orderRow ?: OrderRow()
        val row = base.copy(
            item_id = item?.id ?: base.item_id,
            item_name = item?.name ?: base.item_name ?: getString(R.string.general_item),
            size_id = size?.id,
            size_name = size?.name,
            count = count,
            unitPrice = getUnitPrice(),
            comment = binding.comment.text?.toString()?.ifBlank { null },
            ingredients = ingredients.filter { it.count > 0 || it.is_default() == 1 }.map { it.copy() },
        )
        if (orderRow == null) home.addOrderRow(row) else home.updateOrderRow(row)
        dismiss()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
