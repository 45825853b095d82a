package com.dradalix.android

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradalix.android.di.BranchModule
import com.dradalix.android.stubs.server.ShopServer
import com.dradalix.android.ui.MainActivity
import com.dradalix.android.utility.AppPreferences
import java.time.Duration
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Starts the shop-server stand-in on 127.0.0.1, points the app's api_base_url setting at it and
 * launches MainActivity under Robolectric. Use as `@get:Rule val app = AppRule()`.
 */
class AppRule : ExternalResource() {
    lateinit var server: ShopServer
    private var controller: ActivityController<MainActivity>? = null

    val activity: MainActivity get() = controller!!.get()

    public override fun before() {
        server = ShopServer().apply { start() }
        RuntimeEnvironment.getApplication()
            .getSharedPreferences(AppPreferences.NAME, Context.MODE_PRIVATE)
            .edit().putString(AppPreferences.KEY_API_BASE_URL, server.baseUrl).commit()
        // Robolectric's MediaPlayer plays only sources it is told about: the new-order alert.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // BranchModule outlives one test's application.
        BranchModule.setBranch(null)
    }

    public override fun after() {
        controller?.pause()?.stop()?.destroy()
        server.stop()
    }

    /** Launches MainActivity and waits until the branch and the recent orders have loaded. */
    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { BranchModule.branchObserver.value != null && activity.orderRepository.orders.value != null }
        return activity
    }

    /** Runs what is due on the main looper. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Moves the main looper's clock on (e.g. past ViewHelper's 500 ms double-tap guard). */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Idles the main looper until the condition holds, while the server and IO threads work. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms; screen: ${texts()}")
            Thread.sleep(20)
        }
    }

    /** Measures and lays out the activity's window at the screen's size, as a frame would. */
    fun layout(): View = activity.window.decorView.apply {
        val metrics = resources.displayMetrics
        measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY),
        )
        layout(0, 0, metrics.widthPixels, metrics.heightPixels)
    }

    /** The texts of the visible TextViews (buttons included) of the activity's window, in view order. */
    fun texts(root: View = layout()): List<String> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }
}
