/*
 * capitalize turns null into "" and uppercases only the first character. toSpanned parses HTML in
 * legacy mode, which separates block elements with blank lines.
 */
package com.dradalix.android.utility

import android.text.Spanned
import androidx.core.text.HtmlCompat

object StringHelper {
    fun capitalize(text: String?): String = text.orEmpty().replaceFirstChar { it.uppercase() }

    fun String.toSpanned(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
