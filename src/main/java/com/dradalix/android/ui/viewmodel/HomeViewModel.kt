/*
 * Holds the state behind the home screen: menu browsing and search built from the repository's
 * menu, one cart Order per order type, and server calls that report through state. Every cart
 * change goes through publish, which pushes the selected type's cart to cartObserver and the type
 * to selectedType, so the orders list is filtered again too. Menu changes and navigation both end
 * in updateMenu, which rebuilds breadcrumbs, categories, deals and items from the current category
 * and query. Server calls run in viewModelScope through request, which turns the outcome into
 * Loading, Success or Error on state.
 */
package com.dradalix.android.ui.viewmodel

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.dradalix.android.R
import com.dradalix.android.data.MenuRepository
import com.dradalix.android.data.OrderRepository
import com.dradalix.android.di.BranchModule
import com.dradalix.android.model.UIState
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.local.BreadcrumbItem
import com.dradalix.android.model.local.ItemPath
import com.dradalix.android.model.result.Branch
import com.dradalix.android.model.result.Category
import com.dradalix.android.model.result.Deal
import com.dradalix.android.model.result.IngredientCategoryInfo
import com.dradalix.android.model.result.Item
import com.dradalix.android.model.result.Menu
import com.dradalix.android.model.result.Order
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.utility.catching
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The home screen: the menu as browsed or searched, one cart per order type (the selected type's
 * is the one shown), the recent orders of that type, and the order actions that reach the server.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    application: Application,
    private val orderRepository: OrderRepository,
    private val menuRepository: MenuRepository,
) : AndroidViewModel(application) {
    /**
     * categoryPath starts at the given category, follows parent_id upward until no parent is
     * found, then reverses the result. For A > B > C, asking for C gives [A, B, C]; a null or
     * unknown id gives an empty list.
     */
    companion object {
        /** The categories from the menu's root down to the given one. */
        fun categoryPath(menu: Menu, categoryId: UUID?): List<Category> =
            generateSequence(menu.categories.firstOrNull { categoryId != null && it.id == categoryId }) { category ->
                menu.categories.firstOrNull { category.parent_id != null && it.id == category.parent_id }
            }.toList().reversed()

        /** The items, then the deals, whose name holds the query (case ignored), with their category names. */
        fun searchMenu(menu: Menu, query: String): List<ItemPath> {
            val text = query.trim()
            // A blank query finds nothing rather than everything.
            if (text.isEmpty()) return emptyList()
            // Each hit carries the names along its category path, so an item under Drinks > Hot
            // gets [Drinks, Hot].
            fun paths(categoryId: UUID?) = categoryPath(menu, categoryId).map { it.name }
            return menu.items.filter { it.name.contains(text, true) }.map { ItemPath(paths(it.category_id), item = it) } +
                menu.deals.filter { it.name.contains(text, true) }.map { ItemPath(paths(it.category_id), deal = it) }
        }
    }

    /**
     * Every order type always has a cart: clearing or replacing one puts a fresh Order of the same
     * type under that key, so getValue in getCart never misses.
     */
    private val carts = OrderType.values().associateWith { Order(it) }.toMutableMap()
    private var orderType = OrderType.EatIn
    private var branchId: UUID? = null

    private val _state = MutableLiveData<UIState<String>>()
    val state: LiveData<UIState<String>> = _state

    /**
     * Initialised from getCart, so carts and orderType must be declared above it; the first value
     * is the EatIn cart.
     */
    private val _cart = MutableLiveData(getCart())
    val cartObserver: LiveData<Order> = _cart

    /**
     * Feeds only the orders filter. publish sets it, so the filter runs again whenever the type or
     * cart changes.
     */
    private val selectedType = MutableLiveData(orderType)
    /** The active orders of the selected order type. */
    val orders: LiveData<List<Order>?> = MediatorLiveData<List<Order>?>().apply {
        // Both sources run the same filter over the repository's latest orders using the current
        // orderType. Until the repository has orders, the value stays null.
        val update = Observer<Any?> { value = orderRepository.orders.value?.filter { it.order_type == orderType } }
        addSource(orderRepository.orders, update)
        addSource(selectedType, update)
    }

    /** True while orders nobody has seen are waiting. */
    val playSound: LiveData<Boolean> = orderRepository.unseenOrders.map { it.isNotEmpty() }.distinctUntilChanged()

    /**
     * Every ingredient of every item becomes an IngredientCategoryInfo, and duplicates are removed
     * by equality.
     */
    val ingredientCategories: LiveData<List<IngredientCategoryInfo>> =
        menuRepository.menu.map { menu -> menu.items.flatMap { it.ingredients }.map(::IngredientCategoryInfo).distinct() }

    private val _categoryId = MutableLiveData<UUID?>(null)
    val categoryId: LiveData<UUID?> = _categoryId
    private val _query = MutableLiveData<String?>(null)
    val query: LiveData<String?> = _query
    /**
     * A query of only spaces counts as no search.
     */
    val isQueryMode: Boolean
        get() = !_query.value.isNullOrBlank()
    private val _categories = MutableLiveData<List<Category>?>()
    val categories: LiveData<List<Category>?> = _categories
    private val _items = MutableLiveData<List<ItemPath>?>()
    val items: LiveData<List<ItemPath>?> = _items
    private val _deals = MutableLiveData<List<Deal>?>()
    val deals: LiveData<List<Deal>?> = _deals
    private val _breadcrumbs = MutableLiveData<List<BreadcrumbItem>>(emptyList())
    val breadcrumbs: LiveData<List<BreadcrumbItem>> = _breadcrumbs

    private val menuObserver = Observer<Menu> { updateMenu() }

    init {
        // observeForever has no lifecycle owner, so every menu change rebuilds the lists.
        // onCleared removes the observer; otherwise the repository would keep this view model
        // reachable.
        menuRepository.menu.observeForever(menuObserver)
    }

    override fun onCleared() {
        menuRepository.menu.removeObserver(menuObserver)
    }

    fun findItem(id: UUID): Item? = menuRepository.menu.value?.items?.firstOrNull { it.id == id }

    fun findDeal(id: UUID): Deal? = menuRepository.menu.value?.deals?.firstOrNull { it.id == id }

    /** Opens a category (null: the menu's root) and leaves the search. */
    fun openCategory(id: UUID?) {
        // Only a query that is set is cleared, so a category tap during a search ends the search
        // and shows that category.
        if (!_query.value.isNullOrEmpty()) _query.value = null
        _categoryId.value = id
        updateMenu()
    }

    fun setQuery(query: String?) {
        // The same query again does nothing, which avoids a rebuild on repeated text events.
        if (query == _query.value) return
        _query.value = query
        updateMenu()
    }

    /** Leaves the search first, then goes up one category. */
    fun navigateMenuBack() {
        if (isQueryMode) {
            // An empty query ends the search. The category the user was in is still in
            // _categoryId, so its contents come back.
            setQuery("")
        } else {
            // Uses the current category's parent_id. At the root, or when the id is not found,
            // this is null and opens the root.
            openCategory(menuRepository.menu.value?.categories?.firstOrNull { it.id == _categoryId.value }?.parent_id)
        }
    }

    private fun updateMenu() {
        // Nothing is shown until the menu has loaded; the menu observer calls this again when it
        // arrives.
        val menu = menuRepository.menu.value ?: return
        val id = _categoryId.value
        val path = categoryPath(menu, id)
        // At the root the breadcrumb bar is empty. Inside C under A it is [Menu, A, C], where Menu
        // has a null id so tapping it opens the root.
        _breadcrumbs.value = if (path.isEmpty()) {
            emptyList()
        } else {
            listOf(BreadcrumbItem(null, getString(R.string.menu))) + path.map { BreadcrumbItem(it.id, it.name) }
        }
        // A search ignores the category: categories become null, the deals list is empty, and
        // items come from searchMenu over the whole menu, deals found included.
        if (isQueryMode) {
            _categories.value = null
            _deals.value = emptyList()
            _items.value = searchMenu(menu, _query.value.orEmpty())
        } else {
            // At the root id is null, so these pick the top-level categories and anything without
            // a category.
            _categories.value = menu.categories.filter { it.parent_id == id }
            _deals.value = menu.deals.filter { it.category_id == id }
            _items.value = menu.items.filter { it.category_id == id }.map { ItemPath(emptyList(), item = it) }
        }
    }

    /**
     * A new branch (or a menu not loaded yet) loads the menu; an order type the branch does not
     * take is left for its first.
     */
    fun updateBranch(branch: Branch) {
        // This runs before the branch check, so an order type the branch lacks is replaced even
        // when the menu need not load again. A branch with no order types keeps the current one.
        if (orderType !in branch.orderTypes && branch.orderTypes.isNotEmpty()) setOrderType(branch.orderTypes.first())
        // The same branch with a menu already loaded needs no load.
        if (branch.id == branchId && menuRepository.menu.value != null) return
        branchId = branch.id
        // A null loading text posts no Loading, and the null result posts no Success; only a
        // failure shows, as Error.
        request(null) {
            menuRepository.load()
            null
        }
    }

    fun getCart(): Order = carts.getValue(orderType)

    fun getCart(orderType: OrderType): Order = carts.getValue(orderType)

    fun isCartStarted(orderType: OrderType): Boolean = getCart(orderType).isStarted

    fun setOrderType(orderType: OrderType) {
        this.orderType = orderType
        publish()
        // Prices follow the order type.
        updateMenu()
    }

    /** Starts a take-out or delivery cart (a started one is only selected). */
    fun startOrderWithoutCustomer(orderType: OrderType) {
        // A started cart is kept with its rows, so returning to take-out after eat-in continues
        // the same order.
        if (!isCartStarted(orderType)) {
            carts[orderType] = Order(orderType).apply {
                isStarted = true
                // Reads the branch held by BranchModule when the cart starts; later changes there
                // do not reach this cart.
                service_charge_percent = BranchModule.branch.service_charge_percent
            }
        }
        setOrderType(orderType)
    }

    /**
     * Opens an order in the cart of its type. The same order already in a started cart keeps its
     * rows and takes the table the server gives.
     */
    fun editOrder(order: Order) {
        val cart = getCart(order.order_type)
        // Only the table comes from the server copy; rows changed locally but not yet saved stay
        // in the cart.
        if (cart.isStarted && cart.id == order.id) {
            cart.table_id = order.table_id
            cart.table_number = order.table_number
            cart.tableName = order.tableName
        } else {
            // Any other order replaces the cart of its type and drops whatever that cart held.
            carts[order.order_type] = Order(order.order_type).apply {
                setData(order)
                isStarted = true
                // An open order is charged the branch's current service rate.
                if (isEditable) service_charge_percent = BranchModule.branch.service_charge_percent
            }
        }
        setOrderType(order.order_type)
    }

    fun editOrder(orderId: UUID) {
        request(null) {
            // The fetched order is applied after getOrder returns. A failure leaves the carts as
            // they were and posts Error.
            editOrder(orderRepository.getOrder(orderId))
            null
        }
    }

    /** The order the server placed at the chosen table. */
    fun setOrderData(order: Order) = editOrder(order)

    fun clearOrder() {
        // Only the selected type's cart is emptied; the other types keep theirs.
        carts[orderType] = Order(orderType)
        publish()
    }

    /** The text box shows the comment already, so the cart is not published again. */
    fun setComment(comment: String) {
        getCart().description = comment
    }

    fun setDeliveryDate(timestamp: String, orderType: OrderType) {
        // Writes to the cart of the given type, which need not be the selected one; publish still
        // shows the selected cart.
        getCart(orderType).delivery_date = timestamp
        publish()
    }

    fun setDeliveryPostalCode(postCode: String, deliveryCharge: Double) {
        getCart().delivery_postal_code = postCode
        getCart().delivery_charge = deliveryCharge
        publish()
    }

    /** A saved order takes the discount on the server too. */
    fun setDiscount(discount: Double) {
        getCart().discount = discount
        publish()
        // created_at is filled only from a server save, so a blank one means the order was never
        // saved and the discount stays local until the next save. Saving with keep leaves the cart
        // open.
        if (getCart().created_at.isNotBlank()) saveOrder(true)
    }

    fun addOrderRow(orderRow: OrderRow) = changeRows { it.add(orderRow) }

    /**
     * An id not in the cart changes nothing, but publish still runs.
     */
    fun updateOrderRow(orderRow: OrderRow) = changeRows { rows ->
        rows.indexOfFirst { it.id == orderRow.id }.takeIf { it >= 0 }?.let { rows[it] = orderRow }
    }

    /**
     * Removes every row with that id.
     */
    fun removeOrderRow(id: UUID) = changeRows { rows -> rows.removeAll { it.id == id } }

    fun addDealRows(orderRows: List<OrderRow>) = changeRows { it.addAll(orderRows) }

    /** Puts the deal's new rows where its old ones were. */
    fun updateDealRows(groupId: UUID, orderRows: List<OrderRow>) = changeRows { rows ->
        val index = rows.indexOfFirst { it.group_id == groupId }
        // The index is taken before the removal. With rows [X, D1, D2, Y], the new deal rows land
        // at index 1, between X and Y; a group not found is appended at the end.
        rows.removeAll { it.group_id == groupId }
        rows.addAll(if (index < 0) rows.size else index, orderRows)
    }

    fun removeDealRows(groupId: UUID) = changeRows { rows -> rows.removeAll { it.group_id == groupId } }

    private fun changeRows(change: (MutableList<OrderRow>) -> Unit) {
        val cart = getCart()
        // A cart that is not started, or whose order is no longer editable, ignores every row
        // change silently and is not published.
        if (!cart.isStarted || !cart.isEditable) return
        change(cart.orderRows)
        publish()
    }

    private fun publish() {
        // Setting selectedType as well makes orders filter again, which setOrderType relies on
        // after changing orderType.
        _cart.value = getCart()
        selectedType.value = orderType
    }

    /**
     * Sends the cart to the server. With keep the cart stays open on the saved order (pay, print);
     * otherwise it is emptied. An order without rows or no longer open is not sent.
     */
    fun saveOrder(keep: Boolean = false) {
        val cart = getCart()
        if (!cart.isSaveable) return
        request(R.string.saving_order) {
            // cart is captured before the call, and the save may finish after the user has
            // switched or cleared carts.
            val saved = orderRepository.saveOrder(cart)
            // Identity check: the cart is updated or emptied only if the same object is still in
            // place, so a cart started meanwhile is not wiped by a late reply.
            if (getCart(saved.order_type) === cart) {
                if (keep) {
                    // Only fields the server assigns are copied; the rows stay as the user sees
                    // them.
                    cart.daily_count = saved.daily_count
                    cart.created_at = saved.created_at
                    cart.tableName = saved.tableName
                } else {
                    carts[saved.order_type] = Order(saved.order_type)
                }
                publish()
            }
            // The saved text is posted as Success even when the cart was replaced meanwhile.
            getString(R.string.order_saved)
        }
    }

    /** Deletes the order on the server (an order never saved is only cleared) and empties its cart. */
    fun deleteOrder(order: Order) {
        request(R.string.loading) {
            // A blank created_at means the server has no copy, so only the local cart is cleared.
            if (order.created_at.isNotBlank()) orderRepository.deleteOrder(order.id)
            // Runs only after the server call succeeded; a failure skips it and posts Error.
            clearCartOf(order.id)
            getString(R.string.order_deleted)
        }
    }

    fun moveOrderToHistory(orderId: UUID) {
        request(R.string.loading) {
            orderRepository.moveToHistory(orderId)
            clearCartOf(orderId)
            getString(R.string.order_moved_to_history)
        }
    }

    fun seenOrder(order: Order) {
        request(null) {
            orderRepository.seenOrder(order.id)
            null
        }
    }

    private fun clearCartOf(orderId: UUID) {
        // Searches every cart, since the order may sit in a type that is not selected. Even with
        // no match, the selected cart is published.
        carts.values.firstOrNull { it.id == orderId }?.let { carts[it.order_type] = Order(it.order_type) }
        publish()
    }

    /** A server call: Loading first when a message is given (the call returns the success text), Error when it fails. */
    private fun request(@StringRes loading: Int?, call: suspend () -> String?) {
        viewModelScope.launch {
            // Loading is posted before the call starts, so the screen shows it at once.
            loading?.let { _state.value = UIState.Loading(it) }
            // Every failure maps to the same connection_failed text, whatever the cause.
            catching { call() }
                .onSuccess { text -> text?.let { _state.value = UIState.Success(it) } }
                .onFailure { _state.value = UIState.Error(getString(R.string.connection_failed)) }
        }
    }

    private fun getString(@StringRes id: Int, vararg args: Any): String = getApplication<Application>().getString(id, *args)
}
