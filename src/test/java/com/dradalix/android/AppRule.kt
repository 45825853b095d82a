/*
 * A JUnit rule for Robolectric UI tests. before() starts a ShopServer, writes its baseUrl into the
 * app's preferences so AppPreferences.getApiBaseUrl points there, and clears the shared branch.
 * launch() then builds MainActivity and polls until data shows. The helpers lay out the window by
 * hand, collect visible TextViews, and click or tap them like a user. after() tears down the
 * activity and stops the server, so tests call launch() before any query.
 */
package com.dradalix.android

import android.content.Context
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.fragment.app.*
import androidx.lifecycle.ViewModelProvider
import com.dradalix.android.di.BranchModule
import com.dradalix.android.stubs.server.ShopServer
import com.dradalix.android.ui.MainActivity
import com.dradalix.android.ui.fragment.HomeFragment
import com.dradalix.android.ui.viewmodel.HomeViewModel
import com.dradalix.android.utility.AppPreferences
import java.time.Duration
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*

/**
 * Starts the shop-server stand-in on 127.0.0.1, points the app's api_base_url setting at it and
 * launches MainActivity under Robolectric; finds and taps views as a user does.
 */
class AppRule : ExternalResource() {
    lateinit var server: ShopServer
    private var controller: ActivityController<MainActivity>? = null

    // Throws until launch() has set the controller.
    val activity: MainActivity get() = controller!!.get()

    public override fun before() {
        server = ShopServer().apply { start() }
        // commit() writes synchronously, so the override is in place before the activity reads it.
        RuntimeEnvironment.getApplication()
            .getSharedPreferences(AppPreferences.NAME, Context.MODE_PRIVATE)
            .edit().putString(AppPreferences.KEY_API_BASE_URL, server.baseUrl).commit()
        // Robolectric's MediaPlayer plays only sources it is told about: the new-order alert.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // BranchModule outlives one test's application.
        BranchModule.setBranch(null)
    }

    public override fun after() {
        // Moves the activity through pause, stop and destroy in order, and does nothing when the
        // test never launched it.
        controller?.pause()?.stop()?.destroy()
        server.stop()
    }

    /** Launches MainActivity and waits for the branch, the recent orders and the menu. */
    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val root = server.menu.categories.first { it.parent_id == null }.name
        // Waits until the branch is set, the order list has loaded, and the first top-level
        // category's name is on screen.
        waitFor { BranchModule.branchObserver.value != null && activity.orderRepository.orders.value != null && root in texts() }
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Idles the main looper until the condition holds, while the server and IO threads work. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // The timeout uses the wall clock, and the failure message lists the texts on screen at
        // that moment.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms; screen: ${texts()}")
            // Sleeping lets the server and background threads progress between looper passes.
            Thread.sleep(20)
        }
    }

    /** Lays the window (the activity's unless given) out at the screen's size, as a frame would. */
    fun layout(root: View = activity.window.decorView): View = root.apply {
        val metrics = resources.displayMetrics
        measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY),
        )
        layout(0, 0, metrics.widthPixels, metrics.heightPixels)
    }

    /** The texts of the visible TextViews (buttons included) of the activity's window, in view order. */
    fun texts(root: View = layout()): List<String> = all(root).map { it.text.toString() }.filter { it.isNotBlank() }

    /** The visible TextViews under the root, or those showing the text. */
    fun all(root: View = layout(), text: String? = null): List<TextView> = when {
        // Both INVISIBLE and GONE prune the whole subtree, so children of a hidden parent are
        // never returned.
        root.visibility != View.VISIBLE -> emptyList()
        // Buttons extend TextView, so they are matched here.
        root is TextView -> listOfNotNull(root.takeIf { text == null || it.text.toString() == text })
        root is ViewGroup -> (0 until root.childCount).flatMap { all(root.getChildAt(it), text) }
        else -> emptyList()
    }

    /** The first of those showing the text, after a layout pass. */
    fun find(text: String, root: View = activity.window.decorView): View =
        all(root.also { layout() }, text).firstOrNull() ?: throw AssertionError("no \"$text\" in ${texts(root)}")

    /** The fragment the navigation shows. */
    val screen: Fragment get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first()

    val home get() = screen as HomeFragment

    // Takes the HomeViewModel from the home fragment's own ViewModelStore.
    val homeModel get() = ViewModelProvider(home)[HomeViewModel::class.java]

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun text(id: Int) = view<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Clicks the view or the nearest parent that listens, as a finger does, with no frame after it. */
    fun click(view: View) {
        var target = view
        // Walks up to the nearest ancestor with a listener. Reaching the window root without one
        // ends in a ClassCastException, because the root's parent is not a View.
        while (!target.hasOnClickListeners()) target = target.parent as View
        target.performClick()
    }

    /** Clicks as above, then moves past the 500 ms double-tap guard. */
    fun tap(view: View) {
        click(view)
        // 600 ms is past the 500 ms guard of setOnSingleClickListener, and idleFor advances
        // Robolectric's clock, which SystemClock.elapsedRealtime follows.
        idleFor(600)
        idle()
    }

    fun tap(id: Int) = tap(view<View>(id))

    fun tap(text: String, root: View = activity.window.decorView) = tap(find(text, root))

    /** A dialog's content, laid out at the screen's width. */
    fun dialog(tag: String, manager: FragmentManager = screen.childFragmentManager): View {
        idle()
        return (manager.findFragmentByTag(tag) as DialogFragment).requireView().apply {
            // A fixed 1200 px width with unspecified height lets the dialog take its natural
            // height.
            measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            layout(0, 0, measuredWidth, measuredHeight)
        }
    }

    // Looks only in the current screen's child FragmentManager.
    fun isShown(tag: String) = screen.childFragmentManager.findFragmentByTag(tag) != null
}
