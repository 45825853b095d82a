/*
 * Launches the app against the shop server's seed data. It then checks that the action bar shows
 * the branch's full name and that the visible texts include every root category, the title of
 * every order type and the label of the open eat-in order.
 */
package com.dradalix.android

import com.dradalix.android.utility.OrderContextLabel
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartScreenTest {
    @get:Rule val app = AppRule()

    /** Home shows the branch's name, its order types, the root categories and the recent orders. */
    @Test
    fun startShowsTheServersData() {
        val activity = app.launch()
        assertEquals(app.server.branch.full_name, activity.supportActionBar?.title)
        val texts = app.texts()
        // Root categories are those with a null parent_id. Subcategories are not required to be on
        // the first screen.
        assertTrue(texts.containsAll(app.server.menu.categories.filter { it.parent_id == null }.map { it.name }))
        // Each order type is compared by its title string, read through the activity so that it
        // matches the resources the app itself uses.
        app.server.branch.orderTypes.forEach { assertTrue(activity.getString(it.toTitleId()) in texts) }
        // The seed's open eat-in order (eat-in is the first tab).
        val eatIn = app.server.orders().single { it.is_order_active && it.order_type.name == "EatIn" }
        assertTrue(OrderContextLabel.order(eatIn.daily_count, eatIn.id.toString(), null) in texts)
    }
}
