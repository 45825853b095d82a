/*
 * Turns a breadcrumb tap into openCategory on the home fragment's HomeViewModel, using the tapped
 * item's id.
 */
package com.dradalix.android.ui.fragment

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.dradalix.android.model.local.BreadcrumbItem
import com.dradalix.android.ui.adapter.BreadcrumbAdapter
import com.dradalix.android.ui.viewmodel.HomeViewModel

/** A tapped breadcrumb goes back to its level of the menu (the root for the first one). */
class BreadcrumbItemAdapter(private val fragment: HomeFragment, context: Context) : BreadcrumbAdapter(context) {
    override fun onItemClicked(item: BreadcrumbItem) {
        // ViewModelProvider on the fragment returns the HomeViewModel instance already scoped to
        // that fragment, not a new one.
        ViewModelProvider(fragment)[HomeViewModel::class.java].openCategory(item.id)
    }
}
