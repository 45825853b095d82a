/*
 * Opens the tapped category through the home fragment's HomeViewModel, the same call that
 * breadcrumbs make.
 */
package com.dradalix.android.ui.fragment

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.dradalix.android.model.result.Category
import com.dradalix.android.ui.adapter.CategoryAdapter
import com.dradalix.android.ui.viewmodel.HomeViewModel

class CategoryListAdapter(private val fragment: HomeFragment, context: Context) : CategoryAdapter(context) {
    override fun onCategoryClicked(category: Category) {
        // A provider is built on each tap, but it returns the fragment's existing view model.
        ViewModelProvider(fragment)[HomeViewModel::class.java].openCategory(category.id)
    }
}
