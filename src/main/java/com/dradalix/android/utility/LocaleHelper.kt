/*
 * Makes a view's layout and text direction follow the device locale, so right-to-left languages
 * mirror it.
 */
package com.dradalix.android.utility

import android.view.View

object LocaleHelper {
    /**
     * Lays the view out in the direction of the device's language, so tags start on the right in
     * Persian.
     */
    fun setLocaleGravity(view: View) {
        view.layoutDirection = View.LAYOUT_DIRECTION_LOCALE
        view.textDirection = View.TEXT_DIRECTION_LOCALE
    }
}
