/*
 * Tints an ImageView with a color resource resolved through the view's own context, so the color
 * follows that context's theme and configuration.
 */
package com.dradalix.android.utility

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

object ImageViewHelper {
    fun setTint(view: ImageView, @ColorRes colorRes: Int) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(ContextCompat.getColor(view.context, colorRes)))
    }
}
