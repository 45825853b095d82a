/*
 * Hosts adapters that no screen uses in a RecyclerView on a bare AppCompatActivity. The view is
 * measured and laid out by hand at 480 by 2000, so the rows exist as child views that can be read
 * and clicked. The tests cover the order of rows in the busy-table and simple order adapters and
 * the taps they report, and ingredient category rows that are refilled with a category of another
 * kind. They also cover the opening hours spread over seven weekday rows.
 */
package com.dradalix.android.binding

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.*
import com.dradalix.android.R
import com.dradalix.android.databinding.*
import com.dradalix.android.model.result.*
import com.dradalix.android.ui.adapter.*
import com.dradalix.android.utility.OrderContextLabel
import java.util.UUID
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

/** The adapters no screen uses show the rows they are given and report taps; the item dialog's ingredient rows as they are refilled. */
@RunWith(RobolectricTestRunner::class)
class AdapterTest {
    // JUnit creates a new instance for each test, so every test gets its own activity.
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** The rows the adapter shows in a list on the screen. */
    private fun rows(adapter: RecyclerView.Adapter<*>): List<View> = RecyclerView(activity).run {
        layoutManager = LinearLayoutManager(activity)
        this.adapter = adapter
        activity.setContentView(this)
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 2000)
        children.toList()
    }

    @Test
    fun orderAdaptersShowTheirRowsAndReportATap() {
        // The first order gets daily_count and table 2 and the later time. The second gets 1 and
        // the earlier time.
        val orders = listOf("2024-01-02T13:30:00", "2024-01-01T12:00:00").mapIndexed { i, date ->
            Order().apply { daily_count = 2 - i; delivery_date = date; table_number = 2 - i; source = "counter" }
        }
        val labels = orders.map { OrderContextLabel.order(it.daily_count, it.id.toString(), null) }
        val picked = mutableListOf<Order>()
        // Busy-table rows go by time.
        val busy = rows(object : BusyTableAdapter(activity) {
            override fun onOrderSelect(order: Order) { picked += order }
        }.apply { addOrders(orders) })
        // The busy-table rows come out reversed compared with the input: the earlier order, given
        // second, shows first.
        assertEquals(labels.reversed(), busy.map { RowBusyTableBinding.bind(it).dailyCount.text.toString() })
        // After the reordering, busy[1] is orders[0], so picked starts with the first order.
        busy[1].performClick()
        val simple = rows(object : SimpleOrderAdapter(activity) {
            override fun onClicked(order: Order) { picked += order }
        }.apply { addOrders(orders) })
        assertEquals(labels, simple.map { RowOrderSimpleBinding.bind(it).dailyCount.text.toString() })
        // The source "counter" is shown capitalized.
        assertEquals("Counter", RowOrderSimpleBinding.bind(simple[0]).source.text.toString())
        // The simple adapter keeps the input order, so simple[1] is orders[1], and picked ends up
        // equal to orders.
        simple[1].performClick()
        assertEquals(orders, picked)
    }

    @Test
    fun ingredientRowsTakeTheWidgetOfTheCategoryTheyNowShow() {
        // Builds two ingredients per category, named by the category and an index. max becomes the
        // category's max_selectable.
        fun ingredients(category: String, max: Int) = List(2) { OrderRowIngredient(UUID.randomUUID(), "$category $it", category_name = category, max_selectable = max) }
        val adapter = object : IngredientCategoryAdapter(activity) { override fun onDataSetChanged() {} }
        // A single-choice category, then a multiple-choice one in the same rows.
        adapter.addIngredients(ingredients("cheese", 1), null)
        // The only row's parent is the list itself. It is kept so that the same list can be laid
        // out again after the refill.
        val list = rows(adapter).single().parent as RecyclerView
        adapter.addIngredients(ingredients("sauce", 2), null)
        // The second measure and layout rebind the existing rows to the new data. A row that kept
        // its old category's widget would fail the check below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        val row = RowIngredientBinding.bind(RowIngredientCategoryBinding.bind(list.getChildAt(0)).ingredientList.getChildAt(0))
        assertEquals("sauce 0", row.name.text.toString())
        // With max_selectable 2 the checkbox group shows and the radio group is gone.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(row.radioGroup.visibility, row.checkboxGroup.visibility))
    }

    @Test
    fun openingHourAdapterShowsTheGivenTimesOnTheirDays() {
        val adapter = OpeningHourAdapter(activity)
        // The day names come in mixed case ("saturday" and "Monday") and both still land on their
        // weekday rows.
        adapter.addOpeningHours(listOf(Time("saturday", 1, "08:00", "12:00"), Time("Monday", 1, "16:00", "23:00")))
        val rows = rows(adapter).map { RowOpeningHourBinding.bind(it) }
        // There are always seven rows, one for each weekday, starting with Saturday. A day that is
        // not given still gets a row.
        assertEquals(7, rows.size)
        assertEquals(activity.getString(R.string.weekday_saturday), rows[0].weekday.text.toString())
        assertEquals("08:00 - 12:00", "${rows[0].startTime.text} - ${rows[0].endTime.text}")
        // rows[2] is Monday, because the rows run Saturday, Sunday, Monday.
        assertEquals("16:00 - 23:00", "${rows[2].startTime.text} - ${rows[2].endTime.text}")
        // Sunday has no entry, so its start time shows the unknown-time string.
        assertEquals(activity.getString(R.string.unknown_time), rows[1].startTime.text.toString())
    }
}
