package com.dradalix.android.binding

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowBusyTableBinding
import com.dradalix.android.databinding.RowOpeningHourBinding
import com.dradalix.android.databinding.RowOrderSimpleBinding
import com.dradalix.android.model.result.Order
import com.dradalix.android.model.result.Time
import com.dradalix.android.ui.adapter.BusyTableAdapter
import com.dradalix.android.ui.adapter.OpeningHourAdapter
import com.dradalix.android.ui.adapter.SimpleOrderAdapter
import com.dradalix.android.utility.OrderContextLabel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J17: the adapters no screen uses show the rows they are given and report taps. */
@RunWith(RobolectricTestRunner::class)
class AdapterTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val picked = mutableListOf<Order>()
    private val orders = listOf(order(2, "2024-01-02T13:30:00"), order(1, "2024-01-01T12:00:00"))

    private fun order(count: Int, date: String) = Order().apply {
        daily_count = count
        delivery_date = date
        table_number = count
        source = "counter"
    }

    private fun show(adapter: RecyclerView.Adapter<*>): RecyclerView = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        this.adapter = adapter
        activity.setContentView(this)
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 2000)
    }

    private fun label(order: Order) = OrderContextLabel.order(order.daily_count, order.id.toString(), null)

    @Test
    fun busyTableAdapterShowsOrdersByTimeAndReportsATap() {
        val adapter = object : BusyTableAdapter(activity) {
            override fun onOrderSelect(order: Order) { picked += order }
        }
        adapter.addOrders(orders)
        val list = show(adapter)
        assertEquals(2, list.childCount)
        assertEquals(label(orders[1]), RowBusyTableBinding.bind(list.getChildAt(0)).dailyCount.text.toString())
        assertEquals(label(orders[0]), RowBusyTableBinding.bind(list.getChildAt(1)).dailyCount.text.toString())
        list.getChildAt(1).performClick()
        assertEquals(listOf(orders[0]), picked)
    }

    @Test
    fun simpleOrderAdapterShowsOrdersAndReportsATap() {
        val adapter = object : SimpleOrderAdapter(activity) {
            override fun onClicked(order: Order) { picked += order }
        }
        adapter.addOrders(orders)
        val list = show(adapter)
        assertEquals(2, list.childCount)
        val first = RowOrderSimpleBinding.bind(list.getChildAt(0))
        assertEquals(label(orders[0]), first.dailyCount.text.toString())
        assertEquals("Counter", first.source.text.toString())
        list.getChildAt(1).performClick()
        assertEquals(listOf(orders[1]), picked)
    }

    @Test
    fun openingHourAdapterShowsTheGivenTimesOnTheirDays() {
        val adapter = OpeningHourAdapter(activity)
        adapter.addOpeningHours(listOf(Time("saturday", 1, "08:00", "12:00"), Time("Monday", 1, "16:00", "23:00")))
        val list = show(adapter)
        val rows = (0 until list.childCount).map { RowOpeningHourBinding.bind(list.getChildAt(it)) }
        assertEquals(7, rows.size)
        assertEquals(activity.getString(R.string.weekday_saturday), rows[0].weekday.text.toString())
        assertEquals("08:00 - 12:00", "${rows[0].startTime.text} - ${rows[0].endTime.text}")
        assertEquals("16:00 - 23:00", "${rows[2].startTime.text} - ${rows[2].endTime.text}")
        assertEquals(activity.getString(R.string.unknown_time), rows[1].startTime.text.toString())
    }
}
