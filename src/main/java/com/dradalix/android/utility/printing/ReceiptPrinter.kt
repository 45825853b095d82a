/*
 * Builds receipts and delivers them to a configured printer. lines() formats an Order into display
 * strings using the label, price and date helpers. toEscPos() packs those strings into one byte
 * array, and send() picks TCP, USB or Bluetooth from printer.type and writes the bytes in one
 * blocking call. Callers run lines, then toEscPos, then send. The transports signal a failure by
 * throwing, mostly IOException.
 */
package com.dradalix.android.utility.printing

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import com.dradalix.android.R
import com.dradalix.android.di.BranchModule
import com.dradalix.android.model.enums.PrinterType
import com.dradalix.android.model.local.Printer
import com.dradalix.android.model.result.Order
import com.dradalix.android.utility.DatetimeHelper
import com.dradalix.android.utility.DatetimeHelper.toCalendar
import com.dradalix.android.utility.NumberHelper
import com.dradalix.android.utility.OrderContextLabel
import com.dradalix.android.utility.PriceHelper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.UUID
import kotlin.math.min

/**
 * An order's receipt as text lines, turned into ESC/POS bytes (reset, text, feed, cut) and sent to
 * a printer through the connection of its type.
 */
object ReceiptPrinter {
    private const val SEPARATOR = "--------------------------------"
    /**
     * In milliseconds, used as the TCP connect timeout and as the timeout of each USB chunk.
     */
    private const val TIMEOUT_MS = 5000
    /**
     * The most bytes passed to one bulkTransfer call; longer data goes out in several chunks.
     */
    private const val USB_CHUNK = 16384
    /**
     * setPackage below keeps the permission broadcast inside this app.
     */
    private const val ACTION_USB_PERMISSION = "com.dradalix.android.USB_PERMISSION"
    /** Serial port profile, the RFCOMM service of Bluetooth printers. */
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /** Header (branch, order, table or type, date), the rows with their comments, the order's comment, totals. */
    fun lines(context: Context, order: Order): List<String> = buildList {
        // The branch line is left out when the name is blank.
        BranchModule.branch.full_name.takeIf { it.isNotBlank() }?.let { add(it) }
        // The id is passed as a string so a daily_count of 0 falls back to its first 8 characters,
        // and no suffix is added.
        add(OrderContextLabel.order(order.daily_count, order.id.toString(), null))
        // A table label when table_number is set, otherwise the title string of the order type.
        add(order.table_number?.let { OrderContextLabel.table(it, order.tableName) } ?: context.getString(order.order_type.toTitleId()))
        // created_at is parsed in the device's time zone, and unreadable text prints the current
        // time.
        add("${DatetimeHelper.toDate(order.created_at.toCalendar())} ${DatetimeHelper.formatTime(order.created_at)}")
        add(SEPARATOR)
        // Each row gives a name-and-count line, with the line total when it has a price, and a
        // second line for a non-blank comment.
        order.orderRows.forEach { row ->
            val name = context.getString(R.string.name_count, row.fullName, NumberHelper.formatPersianNumber(row.count))
            // The rows of a deal after its first carry no price of their own
            add(if (row.unitPrice > 0) "$name  ${PriceHelper.formatPrice(row.unitPrice * row.count, false)}" else name)
            row.comment?.takeIf { it.isNotBlank() }?.let { add(context.getString(R.string.message, it)) }
        }
        order.description?.takeIf { it.isNotBlank() }?.let { add(context.getString(R.string.message, it)) }
        add(SEPARATOR)
        // Subtotal and total always print, and the discount, service and delivery lines only when
        // the order reports them.
        add(context.getString(R.string.subtotal_price, PriceHelper.formatPrice(order.subtotalPrice, true)))
        if (order.hasDiscount()) add(context.getString(R.string.discount_price, PriceHelper.formatPrice(order.discountPrice, true)))
        if (order.hasServiceCharge()) add(context.getString(R.string.service_price, PriceHelper.formatPrice(order.servicePrice, true)))
        if (order.hasDeliveryCharge()) add(context.getString(R.string.delivery_price, PriceHelper.formatPrice(order.deliveryPrice, true)))
        add(context.getString(R.string.total_price, PriceHelper.formatPrice(order.totalPrice, true)))
    }

    fun toEscPos(lines: List<String>): ByteArray = ByteArrayOutputStream().apply {
        write(byteArrayOf(0x1B, 0x40))
        // The lines are joined by '\n' with a final newline, so the last line ends before the
        // feed. The text goes out as UTF-8 bytes with no code-page command before it.
        write((lines.joinToString("\n") + "\n").toByteArray(Charsets.UTF_8))
        write(byteArrayOf(0x1B, 0x64, 4))
        write(byteArrayOf(0x1D, 0x56, 0x42, 0))
    }.toByteArray()

    /** Blocks until sent: call it off the main thread. Throws IOException when the printer is not reachable. */
    fun send(context: Context, printer: Printer, data: ByteArray) = when (printer.type) {
        // use closes the socket even when connect or write throws. connect waits up to TIMEOUT_MS,
        // but no timeout is set on the write.
        PrinterType.TCP -> Socket().use { socket ->
            socket.connect(InetSocketAddress(printer.address, printer.port), TIMEOUT_MS)
            socket.getOutputStream().apply { write(data); flush() }
        }
        PrinterType.USB -> sendUsb(context, printer, data)
        PrinterType.Bluetooth -> sendBluetooth(context, printer, data)
    }

    private fun sendUsb(context: Context, printer: Printer, data: ByteArray) {
        val manager = context.getSystemService(UsbManager::class.java)
        // First looks for the saved device name with the saved productId, then for any device with
        // that productId, so a printer listed under another name still matches.
        val device = manager.deviceList.values.firstOrNull { it.deviceName == printer.address && it.productId == printer.productId }
            ?: manager.deviceList.values.firstOrNull { it.productId == printer.productId }
            ?: throw IOException("USB device not found")
        if (!manager.hasPermission(device)) {
            // Android asks the user; the next print goes through once allowed
            val intent = Intent(ACTION_USB_PERMISSION).setPackage(context.packageName)
            manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
            throw IOException("USB permission requested")
        }
        // Takes the first interface, in index order, that has a bulk OUT endpoint, together with
        // that endpoint.
        val (usbInterface, endpoint) = (0 until device.interfaceCount).map { device.getInterface(it) }.firstNotNullOfOrNull { usbInterface ->
            (0 until usbInterface.endpointCount).map { usbInterface.getEndpoint(it) }
                .firstOrNull { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == UsbConstants.USB_DIR_OUT }
                ?.let { usbInterface to it }
        } ?: throw IOException("USB device has no bulk output")
        val connection = manager.openDevice(device) ?: throw IOException("USB device not opened")
        try {
            // Passing true forces the claim by detaching a kernel driver that holds the interface.
            if (!connection.claimInterface(usbInterface, true)) throw IOException("USB interface busy")
            var offset = 0
            // Partial transfers advance offset by what was sent, and 0 or a negative count aborts.
            // For example, 40000 bytes go out as 16384, 16384 and 7232.
            while (offset < data.size) {
                val sent = connection.bulkTransfer(endpoint, data, offset, min(USB_CHUNK, data.size - offset), TIMEOUT_MS)
                if (sent <= 0) throw IOException("USB transfer failed")
                offset += sent
            }
            // The interface is released only after a full send, while close in finally runs on
            // every path.
            connection.releaseInterface(usbInterface)
        } finally {
            connection.close()
        }
    }

    // BLUETOOTH_CONNECT is granted in the printer setup screen, where the printer was picked
    @SuppressLint("MissingPermission")
    private fun sendBluetooth(context: Context, printer: Printer, data: ByteArray) {
        val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter ?: throw IOException("No Bluetooth")
        // use closes the socket on every path, and connect blocks until it connects or fails.
        adapter.getRemoteDevice(printer.address).createRfcommSocketToServiceRecord(SPP_UUID).use { socket ->
            socket.connect()
            socket.outputStream.apply { write(data); flush() }
        }
    }
}
