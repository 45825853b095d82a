/*
 * Checks the generated data binding layer. Every listed layout must inflate to its generated
 * BindingImpl class, and the pay fragment's included loading layout must get the primary colour as
 * its tint. DataBinderMapperImpl must reject a missing or wrong tag, give null for a layout it
 * does not map and for an array of views, and map each listed tag back to its layout id.
 */
package com.dradalix.android.binding

import android.view.*
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.databinding.*
import com.dradalix.android.DataBinderMapperImpl
import com.dradalix.android.R
import com.dradalix.android.databinding.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

/** The layouts of DataBinderMapperImpl, their bindings and its tag checks. */
@RunWith(RobolectricTestRunner::class)
class DataBindingTest {
    // Inflating outside an activity needs the app's theme so that theme attributes in the layouts
    // resolve.
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_App)
    private val inflater = LayoutInflater.from(context)
    private val layouts = listOf(
        "dialog_internet_connection", "dialog_loading", "dialog_order_details", "dialog_print",
        "display_secondary_main", "fragment_pay", "fragment_printer_setup", "fragment_splash", "layout_failed",
        "layout_feature_disable", "layout_home_cart", "layout_home_menu", "layout_home_waiter_recent_orders",
        "layout_loading", "layout_payment_context", "layout_try_again",
    )

    // getIdentifier returns 0 for an unknown name, and inflating with that id then fails.
    private fun layoutId(name: String) = context.resources.getIdentifier(name, "layout", context.packageName)

    @Test
    fun everyLayoutInflatesToItsBinding() {
        layouts.forEach { name ->
            val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layoutId(name), null, false)
            // For example, "dialog_order_details" becomes "DialogOrderDetails" + "BindingImpl",
            // which is DialogOrderDetailsBindingImpl.
            val impl = name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "BindingImpl"
            // The layout name is the assertion message, so a failure names the layout that went
            // wrong.
            assertEquals(name, "com.dradalix.android.databinding.$impl", binding.javaClass.name)
        }
    }

    @Test
    fun payLoadingIncludeShowsItsColour() {
        val pay = DataBindingUtil.inflate<FragmentPayBinding>(inflater, R.layout.fragment_pay, null, false)
        // executePendingBindings applies the binding expressions now and does not wait for the
        // next frame, so the tint is already set when it is read.
        pay.executePendingBindings()
        // firstNotNullOf takes the first child that carries a LayoutLoadingBinding and throws if
        // no child has one.
        val loading = pay.loadingHolder.children.firstNotNullOf { DataBindingUtil.getBinding<LayoutLoadingBinding>(it) }
        assertEquals(context.getColor(R.color.primary), loading.progressBar.indeterminateTintList!!.defaultColor)
    }

    @Test
    fun tagsAreChecked() {
        val mapper = DataBinderMapperImpl()
        val view = FrameLayout(context)
        assertEquals("view must have a tag",
            assertThrows(RuntimeException::class.java) { mapper.getDataBinder(null, view, R.layout.layout_loading) }.message)
        // This tag has the right form but belongs to a different layout.
        view.tag = "layout/dialog_loading_0"
        assertEquals("The tag for layout_loading is invalid. Received: layout/dialog_loading_0",
            assertThrows(IllegalArgumentException::class.java) { LayoutLoadingBinding.bind(view) }.message)
        // A layout id it does not know, and the array form, give null.
        assertNull(mapper.getDataBinder(null, view, R.layout.row_payment))
        assertNull(mapper.getDataBinder(null, arrayOf(view), R.layout.dialog_loading))
        layouts.forEach { assertEquals(layoutId(it), mapper.getLayoutId("layout/${it}_0")) }
        // row_payment is not mapped, so its tag gives 0.
        assertEquals(0, mapper.getLayoutId("layout/row_payment_0"))
    }
}
