package com.dradalix.android

import com.dradalix.android.utility.OrderContextLabel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class StartScreenTest {
    @get:Rule val app = AppRule()

    /** J0: home shows the branch's name, its order types, the root categories and the recent orders. */
    @Test
    fun startShowsTheServersData() {
        val activity = app.launch()
        val roots = app.server.menu.categories.filter { it.parent_id == null }.map { it.name }
        app.waitFor { app.texts().containsAll(roots) }

        assertEquals(app.server.branch.full_name, activity.supportActionBar?.title)
        val texts = app.texts()
        app.server.branch.orderTypes.forEach { assertTrue(activity.getString(it.toTitleId()) in texts) }
        // The open eat-in order of the seed (eat-in is the first tab).
        val eatIn = app.server.orders().single { it.is_order_active && it.order_type.name == "EatIn" }
        assertTrue(OrderContextLabel.order(eatIn.daily_count, eatIn.id.toString(), null) in texts)
    }
}
