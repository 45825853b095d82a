/*
 * Keeps a numeric field formatted by rewriting its own text after every edit: the watcher reads
 * the digits back with getPrice and writes them out again with setPrice.
 */
package com.dradalix.android.ui.component

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.dradalix.android.utility.PriceHelper

/**
 * A price field: digits only, shown grouped as the user types; getPrice() reads the number back.
 */
class PriceEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {
    /**
     * Stops the watcher from re-entering itself when setPrice's setText fires afterTextChanged
     * again.
     */
    private var formatting = false

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                if (formatting || s == null) return
                formatting = true
                // Every non-digit is dropped, so "1,250" reads back as 1250.0 and is then written
                // out in formatted form.
                setPrice(getPrice())
                formatting = false
            }
        })
    }

    /**
     * The number typed, in Latin or Persian digits; 0 when empty.
     */
    fun getPrice(): Double =
        text.toString().mapNotNull { char -> char.digitToIntOrNull()?.let { '0' + it } }.joinToString("").toDoubleOrNull() ?: 0.0

    fun setPrice(price: Double) {
        // Zero or less shows an empty field rather than 0.
        val text = if (price > 0) PriceHelper.formatPrice(price, false) else ""
        // The text is replaced only when it differs, and the cursor then moves to the end.
        if (text != this.text.toString()) {
            setText(text)
            setSelection(text.length)
        }
    }
}
