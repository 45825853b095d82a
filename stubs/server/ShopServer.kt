// Stands in for the shop's server (the app's HTTP API): the JDK's HTTP server with Gson, its state in
// memory, seeded from seed.json beside this file. Runs on 127.0.0.1 for the tests and the start runner.
package com.dradalix.android.stubs.server

import com.dradalix.android.model.enums.OrderStatus
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.enums.PayLogInvoiceStatus
import com.dradalix.android.model.enums.PayMethodType
import com.dradalix.android.model.local.Change
import com.dradalix.android.model.local.OrderList
import com.dradalix.android.model.result.Branch
import com.dradalix.android.model.result.Menu
import com.dradalix.android.model.result.Order
import com.dradalix.android.model.result.OrderRow
import com.dradalix.android.model.result.PayLog
import com.dradalix.android.model.result.PayMethod
import com.dradalix.android.model.result.Table
import com.dradalix.android.model.result.User
import com.dradalix.android.utility.CrashEvent
import com.dradalix.android.utility.DatetimeHelper
import com.dradalix.android.utility.TableSelectionContext
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class ShopServer(seed: File = defaultSeed()) {
    private class HttpError(val code: Int, message: String) : Exception(message)

    /** Holds the next GET orders/current after it has read the orders, until release(). */
    class Hold {
        val arrived = CountDownLatch(1)
        internal val released = CountDownLatch(1)

        fun release() = released.countDown()
    }

    private val gson = Gson()
    private val lock = Any()
    private var http: HttpServer? = null
    @Volatile private var hold: Hold? = null

    val user: User
    val branch: Branch
    val menu: Menu
    private val tables: List<Table>
    private val payMethods: List<PayMethod>
    private val orders = LinkedHashMap<UUID, Order>()
    private val changes = HashMap<UUID, MutableList<Change>>()
    private val paylogs = LinkedHashMap<UUID, PayLog>()
    private val crashReports = mutableListOf<CrashEvent>()
    private val requests = mutableListOf<String>()

    /** Called with each ChicPay paylog added, updated or polled; returns the paylog to store (else it stays PENDING). */
    @Volatile var invoiceHook: ((PayLog) -> PayLog)? = null

    init {
        val json = JsonParser.parseString(seed.readText()).asJsonObject
        user = gson.fromJson(json["user"], User::class.java)
        branch = gson.fromJson(json["branch"], Branch::class.java)
        menu = gson.fromJson(resolveDeals(json["menu"].asJsonObject), Menu::class.java)
        tables = gson.fromJson(json["tables"], Array<Table>::class.java).toList()
        payMethods = gson.fromJson(json["pay_methods"], Array<PayMethod>::class.java).toList()
        val midnight = today() + "T00:00:00"
        json["orders"].asJsonArray.map { it.asJsonObject }.forEach { item ->
            val order = gson.fromJson(item, Order::class.java)
            // Seeded orders are dated back from now, but not before today.
            order.created_at = maxOf(format(Date(System.currentTimeMillis() - item["minutes_ago"].asLong * 60_000)), midnight)
            placeAtTable(order)
            orders[order.id] = order
            changes[order.id] = mutableListOf(Change(TITLE_CREATED, order.created_at, copyRows(order.orderRows)))
        }
    }

    val baseUrl: String get() = "http://127.0.0.1:${http!!.address.port}/"

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the port. */
    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        // Threads of their own, so a held request does not stop the others.
        server.executor = Executors.newCachedThreadPool()
        server.start()
        http = server
        return server.address.port
    }

    fun stop() {
        http?.stop(0)
        hold?.release()
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val segments = exchange.requestURI.path.trim('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val ids = segments.mapNotNull { runCatching { UUID.fromString(it) }.getOrNull() }
        val route = "$method " + segments.joinToString("/") { if (runCatching { UUID.fromString(it) }.isSuccess) "{id}" else it }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val (code, text) = try {
            val json = synchronized(lock) {
                requests += route
                answer(route, ids, query, body)?.let { gson.toJson(it) }
            }
            if (route == "GET orders/current") hold?.let { held ->
                hold = null
                held.arrived.countDown()
                held.released.await(30, TimeUnit.SECONDS)
            }
            if (json == null) 204 to null else 200 to json
        } catch (e: HttpError) {
            e.code to gson.toJson(mapOf("error" to e.message))
        } catch (e: Exception) {
            400 to gson.toJson(mapOf("error" to e.toString()))
        }
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        val bytes = text?.toByteArray(Charsets.UTF_8)
        exchange.sendResponseHeaders(code, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
    }

    /** What the route answers (null: no content). Runs under the lock. */
    private fun answer(route: String, ids: List<UUID>, query: Map<String, String>, body: String): Any? = when (route) {
        "GET user" -> user
        "GET branch" -> branch
        "GET menu" -> menu
        "GET tables" -> tablesNow()
        "GET pay_methods" -> payMethods
        "GET orders/current" -> orders.values.filter { it.is_order_active }.sortedByDescending { it.created_at }
        "GET orders/history" -> history(query)
        "POST orders" -> save(gson.fromJson(body, Order::class.java), counter = true)
        "POST orders/table" -> selectTable(gson.fromJson(body, TableSelectionContext::class.java))
        "GET orders/{id}" -> find(ids[0])
        "DELETE orders/{id}" -> find(ids[0]).apply {
            status = OrderStatus.canceled
            is_order_active = false
        }
        "POST orders/{id}/history" -> find(ids[0]).apply { is_order_active = false }
        "POST orders/{id}/seen" -> find(ids[0]).apply { is_seen = true }
        "POST orders/{id}/refund" -> find(ids[0]).apply {
            status = OrderStatus.refund
            refund_price = JsonParser.parseString(body).asJsonObject["amount"].asDouble
        }
        "GET orders/{id}/changes" -> changes[find(ids[0]).id].orEmpty()
        "GET orders/{id}/paylogs" -> checkInvoices(ids[0])
        "POST orders/{id}/paylogs" -> find(ids[0]).let { order ->
            val payLog = gson.fromJson(body, PayLog::class.java)
            storePayLog(payLog.copy(order_id = order.id, created_at = now()), PayLogInvoiceStatus.PENDING)
        }
        "PUT paylogs/{id}" -> (paylogs[ids[0]] ?: throw HttpError(404, "no paylog")).let { old ->
            val payLog = gson.fromJson(body, PayLog::class.java)
            storePayLog(payLog.copy(id = old.id, order_id = old.order_id, created_at = old.created_at, invoice_url = old.invoice_url), old.invoice_status)
        }
        "DELETE paylogs/{id}" -> {
            paylogs.remove(ids[0]) ?: throw HttpError(404, "no paylog")
            null
        }
        "POST orders/{id}/done" -> find(ids[0]).apply {
            checkInvoices(id)
            val paid = paylogs.values.filter { it.order_id == id && it.invoice_status == PayLogInvoiceStatus.COMPLETED }.sumOf { it.amount }
            if (status == OrderStatus.open && paid >= totalPrice) status = OrderStatus.paid
            if (query["move_to_history"] == "true") is_order_active = false
        }
        "POST crash_reports" -> gson.fromJson(body, CrashEvent::class.java).let { event ->
            crashReports += event
            mapOf("id" to event.id, "accepted" to (!event.id.isNullOrBlank() && !event.actor_id.isNullOrBlank()))
        }
        else -> throw HttpError(404, "no route $route")
    }

    private fun find(id: UUID): Order = orders[id] ?: throw HttpError(404, "no order $id")

    /**
     * A counter save is seen; another client's is not. The server keeps the number, the date and
     * the source of an order it has, and records a change per save.
     */
    private fun save(order: Order, counter: Boolean): Order {
        val existing = orders[order.id]
        order.isStarted = false
        order.daily_count = existing?.daily_count ?: (orders.values.filter { it.created_at.startsWith(today()) }.maxOfOrNull { it.daily_count } ?: 0) + 1
        order.created_at = existing?.created_at ?: now()
        order.source = order.source ?: existing?.source ?: if (counter) "counter" else "web"
        order.is_seen = counter
        placeAtTable(order)
        orders[order.id] = order
        changes.getOrPut(order.id) { mutableListOf() }.add(0, Change(if (existing == null) TITLE_CREATED else TITLE_EDITED, now(), copyRows(order.orderRows)))
        return order
    }

    private fun selectTable(request: TableSelectionContext): Order {
        val holder = tablesNow().first { it.id == request.table.id }.order_id
        val order = orders[request.orderId ?: request.cartId]
            ?: save(Order(OrderType.EatIn).apply { id = request.orderId ?: request.cartId }, counter = true)
        if (holder != null && holder != order.id) throw HttpError(409, "table taken")
        order.table_id = request.table.id
        placeAtTable(order)
        return order
    }

    private fun placeAtTable(order: Order) {
        val table = tables.firstOrNull { it.id == order.table_id }
        order.table_number = table?.table_number
        order.tableName = table?.let { it.alias ?: it.table_number.toString() }
    }

    /** A table is taken by the active open order placed at it. */
    private fun tablesNow(): List<Table> = tables.map { table ->
        table.copy(order_id = orders.values.firstOrNull { it.table_id == table.id && it.is_order_active && it.status == OrderStatus.open }?.id)
    }

    private fun history(query: Map<String, String>): OrderList {
        val page = query["page"]?.toInt() ?: 1
        val matching = orders.values
            .filter { it.created_at >= query["from"].orEmpty() && it.created_at <= (query["to"] ?: "~") }
            .filter { order -> query["status"].let { it.isNullOrBlank() || order.status.name == it } }
            .sortedByDescending { it.created_at }
        fun page(type: OrderType) = matching.filter { it.order_type == type }.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
        return OrderList(
            page(OrderType.EatIn), page(OrderType.TakeOut), page(OrderType.Delivery),
            OrderType.entries.any { type -> matching.count { it.order_type == type } > page * PAGE_SIZE },
        )
    }

    /** Cash and card are paid at once; an invoice keeps its status until the provider (invoiceHook) changes it. */
    private fun storePayLog(payLog: PayLog, invoiceStatus: PayLogInvoiceStatus): PayLog {
        val stored = if (payLog.pay_method.type == PayMethodType.ChicPay) {
            payLog.copy(invoice_status = invoiceStatus).let { invoiceHook?.invoke(it) ?: it }
        } else {
            payLog.copy(invoice_status = PayLogInvoiceStatus.COMPLETED)
        }
        paylogs[stored.id] = stored
        return stored
    }

    /** Asks the provider (invoiceHook) again about the order's pending ChicPay invoices; its paylogs. */
    private fun checkInvoices(orderId: UUID): List<PayLog> {
        paylogs.values.filter { it.order_id == orderId && it.pay_method.type == PayMethodType.ChicPay && it.invoice_status == PayLogInvoiceStatus.PENDING }
            .forEach { payLog -> invoiceHook?.invoke(payLog)?.let { paylogs[it.id] = it } }
        return paylogs.values.filter { it.order_id == orderId }
    }

    /** Deal slots in the seed name item and size ids; the API carries the item and size themselves. */
    private fun resolveDeals(menu: JsonObject): JsonObject {
        val items = menu["items"].asJsonArray.map { it.asJsonObject }
        menu["deals"].asJsonArray.flatMap { it.asJsonObject["deal_items"].asJsonArray }.forEach { slot ->
            val sizes = JsonArray()
            slot.asJsonObject["sizes"].asJsonArray.map { it.asJsonObject }.forEach { ref ->
                val item = items.first { it["id"] == ref["item_id"] }
                sizes.add(JsonObject().apply {
                    add("item", item)
                    add("size", item["sizes"].asJsonArray.first { it.asJsonObject["id"] == ref["size_id"] })
                })
            }
            slot.asJsonObject.add("sizes", sizes)
        }
        return menu
    }

    private inline fun <reified T> copy(value: T): T = gson.fromJson(gson.toJson(value), T::class.java)

    private fun copyRows(rows: List<OrderRow>): List<OrderRow> = rows.map { copy(it) }

    // What tests use: another client's actions and the state, as copies.

    /** Saves an order as another client (e.g. the web shop) does: unseen, source "web" unless given. */
    fun saveOrderAsOtherClient(order: Order): Order = synchronized(lock) { copy(save(copy(order), counter = false)) }

    /** A new order of the type with one row: the first menu item sold for that type. */
    fun sampleOrder(type: OrderType = OrderType.TakeOut): Order {
        val item = menu.items.first { item -> item.sizes.any { it.getPrice(type) > 0 } }
        val size = item.sizes.first { it.getPrice(type) > 0 }
        return Order(type).apply {
            orderRows.add(OrderRow(item_id = item.id, item_name = item.name, size_id = size.id, size_name = size.name, unitPrice = size.getPrice(type)))
        }
    }

    fun order(id: UUID): Order? = synchronized(lock) { orders[id]?.let { copy(it) } }

    fun orders(): List<Order> = synchronized(lock) { orders.values.map { copy(it) } }

    fun tables(): List<Table> = synchronized(lock) { tablesNow() }

    fun paylogs(orderId: UUID): List<PayLog> = synchronized(lock) { paylogs.values.filter { it.order_id == orderId } }

    fun crashReports(): List<CrashEvent> = synchronized(lock) { crashReports.toList() }

    /** The requests served so far, as "METHOD route" with ids as {id}. */
    fun requests(): List<String> = synchronized(lock) { requests.toList() }

    fun holdCurrentOrders(): Hold = Hold().also { hold = it }

    companion object {
        const val PAGE_SIZE = 10
        private const val TITLE_CREATED = "ثبت سفارش"
        private const val TITLE_EDITED = "ویرایش سفارش"

        /** stubs/server/seed.json, looked for from the working folder upwards. */
        fun defaultSeed(): File = generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
            .map { File(it, "stubs/server/seed.json") }
            .first { it.isFile }

        private fun format(date: Date) = SimpleDateFormat(DatetimeHelper.PATTERN, Locale.US).format(date)

        fun now(): String = format(Date())

        fun today(): String = now().substringBefore('T')
    }
}
