/*
 * The first test drives the whole app. It has the seed plus 11 more take-out orders, loads 10 and
 * then 3 take-out orders, filters by the paid status and moves the date picker back a year. The
 * second test uses OrdersHistoryViewModel alone with PagedApi. Every other ApiService method
 * throws through the proxy, and getHistory waits on a channel, so the test decides when each page
 * answers and whether it fails. It checks that a page still loading is not asked for again, that a
 * failure keeps the loaded rows and offers a retry, and that the last page resets the paging
 * state.
 */
package com.dradalix.android.history

import android.view.View
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.*
import com.dradalix.android.data.ApiService
import com.dradalix.android.model.UIState
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.local.OrderList
import com.dradalix.android.model.result.Order
import com.dradalix.android.ui.base.BaseAdapter
import com.dradalix.android.ui.viewmodel.OrdersHistoryViewModel
import com.jaredrummler.materialspinner.MaterialSpinner
import java.io.IOException
import java.lang.reflect.Proxy
import kotlinx.coroutines.channels.Channel
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*

private val unsupported = Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, _, _ ->
    throw UnsupportedOperationException()
} as ApiService

/** The orders of a day and status, one list per type, page by page. */
@RunWith(RobolectricTestRunner::class)
class OrdersHistoryTest {
    @get:Rule val app = AppRule()

    private fun count(listId: Int) = (app.view<RecyclerView>(listId).adapter as BaseAdapter).getCount()

    @Test
    fun historyOfAChosenDayAndStatusLoadsMorePages() {
        // The seed has today 2 eat-in, 2 take-out (one paid) and 1 delivery order.
        repeat(11) { app.server.saveOrderAsOtherClient(app.server.sampleOrder(OrderType.TakeOut)) }
        app.launch()
        app.tap(R.id.orders_history_btn)
        // 2 seed and 11 new take-out orders make 13. The first page stops at 10.
        app.waitFor { count(R.id.takeout_list) == 10 }
        assertEquals(listOf(2, 1), listOf(count(R.id.eatin_list), count(R.id.delivery_list)))
        val more = app.view<View>(R.id.orders_history_page_btn)
        assertTrue(more.isVisible)
        more.performClick()
        // The second page brings the remaining 3 orders. With nothing left, the more button hides.
        app.waitFor { count(R.id.takeout_list) == 13 }
        assertFalse(more.isVisible)

        val statuses = app.view<MaterialSpinner>(R.id.statuses)
        statuses.expand()
        val list = statuses.listView
        val paid = app.activity.getString(R.string.order_status_paid)
        // The index is found by matching item text against the paid label, so the test does not
        // depend on the order of the statuses.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == paid }, 0)
        // Only one seed order is paid, a take-out, so the other two lists empty.
        app.waitFor { count(R.id.takeout_list) == 1 }
        assertEquals(0, count(R.id.eatin_list) + count(R.id.delivery_list))

        // The same day a year ago has no orders.
        app.tap(R.id.date)
        val picker = (app.screen.childFragmentManager.findFragmentByTag("history-date") as DialogFragment).dialog as AlertDialog
        // Only the year goes down by one, so day and month stay the same.
        picker.findViewById<NumberPicker>(R.id.year)!!.apply { value -= 1 }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.waitFor { count(R.id.takeout_list) + count(R.id.eatin_list) + count(R.id.delivery_list) == 0 }
    }

    /** Answers getHistory with the pages the test sends; nothing else. */
    private class PagedApi : ApiService by unsupported {
        /**
         * Records every requested page number in order, including repeats.
         */
        val pages = mutableListOf<Int>()
        /**
         * Because the channel is UNLIMITED, trySend from the test never fails. getHistory suspends
         * on receive until an answer is queued, which keeps that page loading.
         */
        val answers = Channel<Result<OrderList>>(Channel.UNLIMITED)

        override suspend fun getHistory(from: String, to: String, status: String?, page: Int): OrderList {
            pages += page
            // A queued failure is rethrown here as the API error.
            return answers.receive().getOrThrow()
        }
    }

    @Test
    fun aPageIsNotAskedTwiceWhileItLoadsAndAFailedPageIsRetried() {
        val api = PagedApi()
        val viewModel = OrdersHistoryViewModel(api, RuntimeEnvironment.getApplication())
        fun takeouts() = (viewModel.orderList.value as UIState.Success).data.take_out!!.size

        // Setting the date asks for page 1, which is answered below.
        viewModel.setDate("2024-01-01T00:00:00", "2024-01-01T23:59:59")
        api.answers.trySend(Result.success(OrderList(take_out = listOf(Order()), has_more = true)))
        app.idle()
        assertEquals(1, takeouts())

        viewModel.loadMoreOrders()
        // The second call comes while page 2 is still pending, and no second request follows:
        // pages stays [1, 2].
        viewModel.loadMoreOrders()
        assertEquals(listOf(1, 2), api.pages)
        assertTrue(viewModel.pagingState.value!!.loading)
        api.answers.trySend(Result.failure(IOException()))
        app.idle()
        // The failed page keeps the one loaded order, records the error and shows the control for
        // a retry.
        assertNotNull(viewModel.pagingState.value!!.error)
        assertTrue(viewModel.pagingState.value!!.showControl)
        assertEquals(1, takeouts())

        viewModel.loadMoreOrders()
        api.answers.trySend(Result.success(OrderList(take_out = listOf(Order()), has_more = false)))
        app.idle()
        // The retry asks for page 2 again.
        assertEquals(listOf(1, 2, 2), api.pages)
        assertEquals(2, takeouts())
        // After has_more false the paging state is back to its defaults.
        assertEquals(OrdersHistoryViewModel.PagingState(), viewModel.pagingState.value)
    }
}
