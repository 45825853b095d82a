/*
 * Adds small View extensions: a click listener that drops rapid repeat taps, visibility shortcuts,
 * and a themed touch ripple drawn as the foreground.
 */
package com.dradalix.android.utility

import android.os.SystemClock
import android.util.TypedValue
import android.view.View

object ViewHelper {
    /** Taps on the same view closer together than this are taken as one. */
    private const val CLICK_INTERVAL_MS = 500L

    /**
     * A click listener that ignores a second tap on the view within CLICK_INTERVAL_MS.
     */
    fun View.setOnSingleClickListener(listener: (View) -> Unit) {
        // lastClick lives in this listener's closure, so each view and each call has its own
        // guard, and setting the listener again resets it.
        var lastClick = 0L
        setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // 0 means no click has happened yet. Ignored taps leave lastClick unchanged, so taps
            // at 1000, 1300 and 1500 ms run the first and the last, since 500 is not less than the
            // interval.
            if (lastClick == 0L || now - lastClick >= CLICK_INTERVAL_MS) {
                lastClick = now
                listener(it)
            }
        }
    }

    fun View.visible() {
        visibility = View.VISIBLE
    }

    fun View.gone() {
        visibility = View.GONE
    }

    /**
     * Draws the theme's touch ripple over the view, keeping its own background.
     */
    fun View.setSelectableBackground() {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        // The ripple replaces any existing foreground, and the drawable is resolved with the
        // context's theme.
        foreground = context.getDrawable(value.resourceId)
    }
}
