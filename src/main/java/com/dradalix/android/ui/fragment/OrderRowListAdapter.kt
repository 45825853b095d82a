/*
 * Opens a cart row for editing in home's item dialog, or a deal's rows in its deal dialog, but
 * only while the cart is editable.
 */
package com.dradalix.android.ui.fragment

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.ui.adapter.OrderRowAdapter
import com.dradalix.android.ui.viewmodel.HomeViewModel

class OrderRowListAdapter(private val fragment: HomeFragment, context: Context) : OrderRowAdapter(context) {
    /**
     * Read on each tap from HomeViewModel.getCart(), so it follows the current cart rather than
     * the one at creation.
     */
    private val isEditable: Boolean
        get() = ViewModelProvider(fragment)[HomeViewModel::class.java].getCart().isEditable

    override fun onOrderRowClicked(orderRow: OrderRow) {
        if (isEditable) fragment.addItemDialog.edit(fragment, orderRow)
    }

    override fun onOrderDealRowClicked(orderRows: List<OrderRow>) {
        // A deal arrives as all its rows, which are handed together to the deal dialog.
        if (isEditable) fragment.addDealDialog.edit(fragment, orderRows)
    }
}
