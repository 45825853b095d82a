/*
 * Runs on plain JUnit without Robolectric. It calls the rules directly on AddOrderRowDialog,
 * AddDealRowDialog, HomeViewModel, groupCartRows and Order's price properties. The inputs are
 * ShopServer's seed menu or rows built by hand.
 */
package com.dradalix.android.home

import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.local.DealItemRow
import com.dradalix.android.model.result.*
import com.dradalix.android.stubs.server.ShopServer
import com.dradalix.android.ui.dialog.*
import com.dradalix.android.ui.viewmodel.HomeViewModel
import com.dradalix.android.ui.viewmodel.groupCartRows
import java.util.UUID
import org.junit.Assert.*
import org.junit.Test

/** The rules the home screen rests on: ingredient limits, row and cart prices, deal slots, search. */
class HomeRulesTest {
    private val menu = ShopServer().menu

    /**
     * count is how often the ingredient was chosen. default is the number of units included in the
     * base price.
     */
    private fun ingredient(category: String, min: Int, max: Int, count: Int, price: Double = 0.0, default: Int = 0) =
        OrderRowIngredient(UUID.randomUUID(), "x", count, price, category_name = category, min_selectable = min, max_selectable = max, is_default = default)

    @Test
    fun ingredientLimitsCountChosenIngredientsPerCategory() {
        val cheese = listOf(ingredient("cheese", 1, 1, 0), ingredient("cheese", 1, 1, 0))
        // Neither cheese is chosen, so 0 is below the minimum of 1 and the category is reported.
        assertEquals("cheese", AddOrderRowDialog.findOutOfLimits(cheese)?.name)
        cheese[1].count = 1
        // One sauce taken three times is one choice.
        val sauces = listOf(ingredient("sauce", 0, 2, 3), ingredient("sauce", 0, 2, 1), ingredient("sauce", 0, 2, 0))
        // The sauces with counts 3 and 1 are two distinct choices, which is within the maximum of
        // 2.
        assertNull(AddOrderRowDialog.findOutOfLimits(cheese + sauces))
        sauces[2].count = 1
        // A third distinct sauce goes over the maximum of 2.
        assertEquals("sauce", AddOrderRowDialog.findOutOfLimits(cheese + sauces)?.name)
    }

    @Test
    fun rowPriceChargesIngredientsAboveTheirDefaultAtTheSizePrice() {
        val pizza = menu.items.single { it.name == "پیتزا مارگاریتا" }
        val large = pizza.sizes.single { it.name == "بزرگ" }
        val jalapeno = pizza.ingredients.single { it.name == "فلفل هالوپینو" }.copy(count = 2)
        // For the large size: 320,000 + 2 × 18,000 = 356,000.
        assertEquals(320000.0 + 2 * 18000, AddOrderRowDialog.unitPrice(320000.0, large.id, listOf(jalapeno)), 0.0)
        val extraCheese = ingredient("cheese", 0, 1, 2, price = 20000.0, default = 1)
        // The extra cheese has count 2 with 1 included, so one unit is charged at 20,000. The
        // other cheese has count 0 and adds nothing, which gives 120,000.
        assertEquals(100000.0 + 20000, AddOrderRowDialog.unitPrice(100000.0, null, listOf(extraCheese, ingredient("cheese", 0, 1, 0, 5000.0))), 0.0)
    }

    @Test
    fun cartTotals() {
        val group = UUID.randomUUID()
        val deal = UUID.randomUUID()
        val rows = listOf(
            OrderRow(count = 2, unitPrice = 100000.0),
            OrderRow(count = 1, unitPrice = 50000.0),
            OrderRow(count = 1, unitPrice = 260000.0, deal_id = deal, group_id = group),
            OrderRow(count = 1, unitPrice = 0.0, deal_id = deal, group_id = group),
        )
        fun order(type: OrderType, discount: Double) = Order(type).apply {
            orderRows.addAll(rows)
            this.discount = discount
            service_charge_percent = 9.0
            delivery_charge = 45000.0
        }
        val delivery = order(OrderType.Delivery, 30000.0)
        // The subtotal is 200,000 + 50,000 + 260,000 + 0 = 510,000. Minus the 30,000 discount that
        // leaves 480,000, and the 9% service charge on that is 43,200. Adding 45,000 delivery
        // gives 568,200.
        assertEquals(listOf(510000.0, 30000.0, 43200.0, 45000.0, 568200.0),
            listOf(delivery.subtotalPrice, delivery.discountPrice, delivery.servicePrice, delivery.deliveryPrice, delivery.totalPrice))
        // No delivery charge but on delivery; a discount above the subtotal takes it to zero, not below.
        assertEquals(523200.0, order(OrderType.TakeOut, 30000.0).totalPrice, 0.0)
        // A 900,000 discount takes the 510,000 down to 0, so the service charge is 0 and only the
        // 45,000 delivery charge is left.
        assertEquals(45000.0, order(OrderType.Delivery, 900000.0).totalPrice, 0.0)
        // Each plain row is its own group, and the two deal rows that share group_id form one
        // group of 2.
        assertEquals(listOf(1, 1, 2), groupCartRows(rows).map { it.size })
    }

    @Test
    fun aDealNeedsEverySlotFilled() {
        val deal = menu.deals.single { it.name == "منوی برگر" }
        val slots = deal.deal_items.map { DealItemRow(it.id, it.name, it.sizes) }
        val group = UUID.randomUUID()
        slots[0].orderRow = OrderRow(item_name = "چیزبرگر")
        // The second slot is still empty, so buildRows returns null.
        assertNull(AddDealRowDialog.buildRows(deal, slots, group, 2, 255000.0, null))
        // A deal with no slots also gives null.
        assertNull(AddDealRowDialog.buildRows(Deal(), emptyList(), group, 1, 0.0, null))
        slots[1].orderRow = OrderRow(item_name = "دوغ")
        val rows = AddDealRowDialog.buildRows(deal, slots, group, 2, 255000.0, "تند")!!
        // The deal price sits on the first row and every later row costs 0.
        assertEquals(listOf(255000.0, 0.0), rows.map { it.unitPrice })
        // All rows carry the deal's id, the shared group and the count.
        assertEquals(setOf(Triple(deal.id, group, 2)), rows.map { Triple(it.deal_id, it.group_id, it.count) }.toSet())
        assertEquals(listOf("منوی برگر", "منوی برگر"), rows.map { it.group })
    }

    @Test
    fun searchMatchesItemsThenDealsWithTheirCategoryPath() {
        fun names(menu: Menu, query: String) = HomeViewModel.searchMenu(menu, query).map { it.item?.name ?: it.deal!!.name }
        // The spaces around the query are trimmed. Two items match first, then one deal.
        assertEquals(listOf("پیتزا مارگاریتا", "پیتزا پپرونی", "پیتزای دونفره"), names(menu, " پیتزا "))
        // A query with no match and a blank query both give empty lists.
        assertEquals(emptyList<String>(), names(menu, "کباب") + names(menu, "  "))
        // The match is a substring match that ignores case.
        assertEquals(listOf("Cola"), names(Menu(items = listOf(Item(name = "Cola"), Item(name = "Tea"))), "cOL"))
    }
}
