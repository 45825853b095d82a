/*
 * Wraps a RecyclerView adapter so that an empty list can show one centred text row. Each framework
 * callback asks isEmptyShown, which is recomputed from getCount and getEmptyMessage on every call.
 * It then serves the empty row itself or passes the position and view type straight to the
 * subclass's methods.
 */
package com.dradalix.android.ui.base

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter that shows one row with getEmptyMessage() while it has no items (none when the
 * message is blank). Subclasses work with getCount/getViewType/onCreateItemViewHolder/
 * onBindItemViewHolder.
 */
abstract class BaseAdapter(protected val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun getCount(): Int

    abstract fun getEmptyMessage(): String

    open fun getViewType(position: Int): Int = 0

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    private fun isEmptyShown() = getCount() == 0 && getEmptyMessage().isNotBlank()

    /**
     * Positions reach the subclass unchanged, because the empty row replaces the items rather than
     * being added to them.
     */
    override fun getItemCount(): Int = if (isEmptyShown()) 1 else getCount()

    override fun getItemViewType(position: Int): Int = if (isEmptyShown()) EMPTY_VIEW_TYPE else getViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == EMPTY_VIEW_TYPE) {
            EmptyViewHolder(
                AppCompatTextView(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    gravity = Gravity.CENTER
                    // 16dp in pixels: at density 2.0 this is 32.
                    val padding = (16 * resources.displayMetrics.density).toInt()
                    setPadding(padding, padding, padding, padding)
                },
            )
        } else {
            onCreateItemViewHolder(parent, viewType)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is chosen by holder class rather than view type, and the message is read again
        // on every bind.
        if (holder is EmptyViewHolder) {
            holder.text.text = getEmptyMessage()
        } else {
            onBindItemViewHolder(holder, position)
        }
    }

    private class EmptyViewHolder(val text: AppCompatTextView) : RecyclerView.ViewHolder(text)

    /**
     * A subclass's own view types must differ from Int.MIN_VALUE, or their rows would get the
     * empty-row holder.
     */
    companion object {
        /** The view type of the empty-message row. */
        const val EMPTY_VIEW_TYPE = Int.MIN_VALUE
    }
}
