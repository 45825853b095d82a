/*
 * Lays out a grid whose span sizes come from the given adapter's view types, so that adapter must
 * be the one the RecyclerView shows.
 */
package com.dradalix.android.ui.component

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.ui.base.BaseAdapter

/**
 * A grid of spanCount columns, except that a list showing only its empty-message row gives that row
 * the full width.
 */
class DynamicSpanGridLayoutManager(
    private val adapter: RecyclerView.Adapter<*>,
    context: Context?,
    spanCount: Int,
) : GridLayoutManager(context, spanCount) {
    init {
        spanSizeLookup = object : SpanSizeLookup() {
            // With 3 columns the empty row spans 3 and each item spans 1; the count is the one
            // passed to the constructor.
            override fun getSpanSize(position: Int): Int =
                if (adapter.getItemViewType(position) == BaseAdapter.EMPTY_VIEW_TYPE) spanCount else 1
        }
    }
}
