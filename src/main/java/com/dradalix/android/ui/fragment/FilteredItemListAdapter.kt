/*
 * Routes taps in the filtered list to home's item dialog or deal dialog.
 */
package com.dradalix.android.ui.fragment

import android.content.Context
import com.dradalix.android.model.result.Deal
import com.dradalix.android.model.result.Item
import com.dradalix.android.ui.adapter.FilteredItemAdapter

class FilteredItemListAdapter(private val fragment: HomeFragment, context: Context) : FilteredItemAdapter(context) {
    override fun onItemClicked(item: Item?) {
        // A null item or deal is ignored here, whereas ItemListAdapter passes a null item on.
        item?.let { fragment.addItemDialog.open(fragment, it) }
    }

    override fun onDealClicked(deal: Deal?) {
        deal?.let { fragment.addDealDialog.open(fragment, it) }
    }
}
