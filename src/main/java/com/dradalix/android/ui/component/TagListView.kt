/*
 * Builds one clickable text view per tag inside a wrapping flexbox. setData rebuilds the views,
 * while listeners added through addOnTagClickListener last across rebuilds and receive the tapped
 * tag's text.
 */
package com.dradalix.android.ui.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.dradalix.android.R
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout

/**
 * Short texts shown as tags that wrap onto as many lines as they need.
 */
class TagListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FlexboxLayout(context, attrs) {
    /**
     * Read when a tag is tapped, so listeners added after setData still fire, in the order they
     * were added.
     */
    private val tagClickListeners = mutableListOf<(String) -> Unit>()

    init {
        flexWrap = FlexWrap.WRAP
    }

    fun setData(tags: List<String>) {
        // Replaces every earlier tag.
        removeAllViews()
        // 4dp in pixels, used for each tag's margin and vertical padding; the horizontal padding
        // is twice that.
        val padding = (4 * resources.displayMetrics.density).toInt()
        tags.forEach { tag ->
            addView(
                AppCompatTextView(context).apply {
                    text = tag
                    setPadding(padding * 2, padding, padding * 2, padding)
                    setBackgroundResource(R.drawable.bg_tag)
                    setTextColor(ContextCompat.getColor(context, R.color.black))
                    setOnClickListener { tagClickListeners.forEach { it(tag) } }
                },
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    setMargins(padding, padding, padding, padding)
                },
            )
        }
    }

    fun addOnTagClickListener(listener: (String) -> Unit) {
        tagClickListeners += listener
    }
}
