package com.dradalix.android.pay

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dradalix.android.AppRule
import com.dradalix.android.R

/** Finding and tapping views of the app's screens and dialogs, for the pay and print tests. */
class Screen(private val app: AppRule) {
    /** The fragment the navigation shows. */
    val fragment: Fragment
        get() = app.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first()

    fun <T : View> view(id: Int): T = app.activity.findViewById(id)

    fun text(id: Int): String = view<TextView>(id).text.toString()

    fun find(text: String, root: View = app.layout()): View = all(text, root).firstOrNull()
        ?: throw AssertionError("no \"$text\" in ${app.texts(root)}")

    private fun all(text: String, root: View): List<View> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOfNotNull(root.takeIf { it.text.toString() == text })
        root is ViewGroup -> (0 until root.childCount).flatMap { all(text, root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Clicks the view or the nearest parent that listens, then moves past the double-tap guard. */
    fun tap(view: View) {
        var target = view
        while (!target.hasOnClickListeners()) target = target.parent as View
        target.performClick()
        app.idleFor(600)
        app.idle()
    }

    fun tap(id: Int) = tap(view<View>(id))

    fun tap(text: String, root: View = app.layout()) = tap(find(text, root))

    /** A dialog's content, laid out at the screen's width. */
    fun dialog(manager: FragmentManager, tag: String): View {
        app.idle()
        val fragment = manager.findFragmentByTag(tag) as DialogFragment
        return fragment.requireView().apply {
            measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            layout(0, 0, measuredWidth, measuredHeight)
        }
    }

    /** From home: a take-out cart of one soft drink (35,000 + 9% service), then Continue and the action. */
    fun orderFromHome(actionId: Int) {
        app.launch()
        app.waitFor { "غذا" in app.texts() }
        tap(R.id.new_takeout_order)
        tap("نوشیدنی")
        tap("نوشیدنی سرد")
        tap("نوشابه")
        tap(dialog(fragment.childFragmentManager, "AddOrderRowDialog").findViewById(R.id.save_btn))
        tap(R.id.continue_btn)
        tap(dialog(fragment.childFragmentManager, "OrderActionDialog").findViewById(actionId))
    }
}
