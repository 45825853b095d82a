/*
 * isSelected is declared outside the constructor, so equals, hashCode and copy ignore it, and
 * @Transient makes Gson skip it.
 */
package com.dradalix.android.model.local

import com.dradalix.android.model.enums.PrinterType

/**
 * A printer kept on the device. Equality leaves out isSelected, which only a print dialog sets.
 */
data class Printer(
    val name: String = "",
    val type: PrinterType = PrinterType.TCP,
    val address: String = "",
    val port: Int = 9100,
    val productId: Int = 0,
) {
    @Transient
    var isSelected: Boolean = false
}
