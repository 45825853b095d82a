/*
 * Hands a tapped deal to the home fragment's addDealDialog, which opens it for that fragment.
 */
package com.dradalix.android.ui.fragment

import android.content.Context
import com.dradalix.android.model.result.Deal
import com.dradalix.android.ui.adapter.DealAdapter

class DealListAdapter(private val fragment: HomeFragment, context: Context) : DealAdapter(context) {
    override fun onDealClicked(deal: Deal) {
        fragment.addDealDialog.open(fragment, deal)
    }
}
