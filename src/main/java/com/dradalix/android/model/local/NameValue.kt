/*
 * toString returns name, which is what an ArrayAdapter-backed spinner displays.
 */
package com.dradalix.android.model.local

/**
 * A spinner entry: the spinner shows name, the screen uses value.
 */
data class NameValue(val name: String, val value: String?) {
    override fun toString(): String = name
}
