/*
 * Covers three sync paths. A toolbar refresh picks up another client's order with a sound and a
 * toast, the periodic worker uploads captured crashes, and the order repository keeps a save when
 * an older read finishes after it. Each test launches through AppRule, changes the server's state,
 * and then idles or uses waitFor until the UI or the repository catches up. The refresh test also
 * checks that going to the history and back does not leave a second live alert player.
 */
package com.dradalix.android

import android.media.MediaPlayer
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.result.Order
import com.dradalix.android.ui.SyncWorker
import com.dradalix.android.ui.fragment.*
import com.dradalix.android.utility.*
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    @get:Rule val app = AppRule()

    /** An order another client saves shows after the toolbar's refresh, with the alert. */
    @Test
    fun refreshShowsAnotherClientsOrderWithTheAlert() {
        // Robolectric's ShadowMediaPlayer needs media info for a data source before it can
        // prepare. An empty MediaInfo lets the alert sound load.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val activity = app.launch()
        val order = app.server.saveOrderAsOtherClient(app.server.sampleOrder(OrderType.EatIn))
        val label = OrderContextLabel.order(order.daily_count, order.id.toString(), null)
        // The order was saved as another client, so it must not show before a sync. This proves
        // that its later appearance comes from the refresh.
        assertFalse(label in app.texts())

        shadowOf(activity).clickMenuItem(R.id.action_refresh_orders)
        app.waitFor { label in app.texts() }
        assertEquals(true, app.homeModel.playSound.value)
        // The toast's count is formatted with NumberHelper's Persian digits. Exactly one new order
        // arrived here.
        app.waitFor { app.toast() == activity.getString(R.string.sync_new_orders, NumberHelper.formatPersianNumber(1)) }

        // Back from the history, home has one alert player: the first is still the one, or released.
        val player = { HomeFragment::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(app.home) as MediaPlayer }
        val first = player()
        app.tap(R.id.orders_history_btn)
        app.waitFor { app.screen is OrdersHistoryFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor { app.screen is HomeFragment }
        assertTrue(player() === first || shadowOf(first).state == ShadowMediaPlayer.State.END)
    }

    /** A captured crash is uploaded by the next sync and acknowledged. */
    @Test
    fun capturedCrashIsUploadedByTheNextSync() {
        app.launch()
        val userId = app.server.user.id.toString()
        // capture returns the report's id, which is asserted non-null. The report then waits as
        // pending under the signed-in user's id.
        val id = CrashReporter.capture(IllegalStateException("test"))!!
        assertEquals(listOf(id), CrashReporter.pending(userId).map { it.id })

        // Advancing the clock by one SyncWorker period lets the periodic sync run once.
        app.idleFor(SyncWorker.PERIOD_MS)
        app.waitFor { CrashReporter.wasUploaded(userId, id) }
        // The server holds exactly this one report, so it was uploaded once and not twice.
        assertEquals(listOf(id), app.server.crashReports().map { it.id })
        assertTrue(CrashReporter.pending(userId).isEmpty())
    }

    /** A read begun before a save does not bring back the old order; a reset drops the cache. */
    @Test
    fun staleReadDoesNotUndoASave() = runBlocking {
        val repository = app.launch().orderRepository
        val old = repository.orders.value!!.first()
        // The server holds the current-orders response. arrived fires once the request is in, and
        // release lets the response go out.
        val hold = app.server.holdCurrentOrders()
        // The refresh runs on IO so that the runBlocking thread stays free to save while the read
        // is parked on the server.
        val read = async(Dispatchers.IO) { repository.refreshCurrentOrders() }
        assertTrue(hold.arrived.await(5, TimeUnit.SECONDS))
        // The edited copy is saved while the read still carries the old list. Once released, that
        // older response must not overwrite the edited description.
        repository.saveOrder(Order(old.order_type).apply { setData(old); description = "edited" })
        hold.release()
        read.await()
        app.idle()
        assertEquals("edited", repository.orders.value!!.single { it.id == old.id }.description)

        // After reset the cached list is empty rather than null, which is why the !! holds.
        repository.reset()
        app.idle()
        assertTrue(repository.orders.value!!.isEmpty())
    }
}
