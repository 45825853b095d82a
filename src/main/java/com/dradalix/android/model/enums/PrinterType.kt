/*
 * How a Printer is reached; Printer defaults to TCP on port 9100.
 */
package com.dradalix.android.model.enums

enum class PrinterType {
    USB,
    Bluetooth,
    TCP,
}
