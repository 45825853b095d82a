/*
 * Forwards every tapped item to home's addItemDialog, null included.
 */
package com.dradalix.android.ui.fragment

import android.content.Context
import com.dradalix.android.model.result.Item
import com.dradalix.android.ui.adapter.ItemAdapter

/** A tapped item opens the item dialog; null is the general item, priced by hand. */
class ItemListAdapter(private val fragment: HomeFragment, context: Context) : ItemAdapter(context) {
    override fun onItemClicked(item: Item?) {
        fragment.addItemDialog.open(fragment, item)
    }
}
