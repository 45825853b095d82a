package com.dradalix.android

import android.graphics.*
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.stubs.payment.PaymentProviderStandIn
import com.dradalix.android.stubs.printer.PrinterStandIn
import com.dradalix.android.stubs.server.ChicPayInvoiceHook
import java.io.File
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (`mvn -Pstart test`, only with that profile): starts the stand-ins on
 * 127.0.0.1 and the app against them, prints the home screen and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
// Robolectric's default (legacy) graphics draw no text into a Bitmap; the native one does.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val app = AppRule()

    @Test
    fun start() {
        val printer = PrinterStandIn()
        println("Printer stand-in: 127.0.0.1:${printer.start()}")
        val provider = PaymentProviderStandIn().apply { start() }
        app.server.invoiceHook = ChicPayInvoiceHook(provider.baseUrl)
        println("Payment-provider stand-in: ${provider.baseUrl}")
        println("Shop-server stand-in: ${app.server.baseUrl}")
        val activity = app.launch()

        println("Action bar: ${activity.supportActionBar?.title}")
        describe(app.layout()).forEach { println("  $it") }

        val root = app.layout()
        // The bitmap takes the root's laid-out size. Android's createBitmap throws if the width or
        // height is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png").absoluteFile
        // PNG is lossless, so Android ignores the quality argument of 100 for this format.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
        printer.stop()
        provider.stop()
    }

    /** Visible buttons, list rows and other texts, in view order. */
    private fun describe(view: View): List<String> = when {
        // A hidden or gone view is dropped together with its whole subtree, so text that is not
        // shown never reaches the output.
        view.visibility != View.VISIBLE -> emptyList()
        // The RecyclerView case comes before the ViewGroup case. Each attached row collapses into
        // one line of its texts joined by " | ", instead of being walked like other groups.
        view is RecyclerView -> (0 until view.childCount).map { "row: " + app.texts(view.getChildAt(it)).joinToString(" | ") }
        // The Button case must come before the TextView case because Button extends TextView.
        // Otherwise a button would print as plain text without its "button:" prefix.
        view is Button -> listOf("button: ${view.text}")
        // Blank texts such as empty labels are filtered out, so they add no empty lines.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { describe(view.getChildAt(it)) }
        else -> emptyList()
    }
}
