/*
 * Declares the shop server's REST calls for Retrofit, which turns each suspend method into an HTTP
 * request relative to the base URL from NetworkModule and parses the JSON answer with Gson. The
 * repositories wrap these calls. OrderRepository routes order reads and changes through its cache
 * coordinator. MenuRepository and SessionRepository load the menu, the user and the branch.
 */
package com.dradalix.android.data

import com.dradalix.android.model.local.Change
import com.dradalix.android.model.local.OrderList
import com.dradalix.android.model.result.Branch
import com.dradalix.android.model.result.Menu
import com.dradalix.android.model.result.Order
import com.dradalix.android.model.result.PayLog
import com.dradalix.android.model.result.PayMethod
import com.dradalix.android.model.result.Table
import com.dradalix.android.model.result.User
import com.dradalix.android.utility.CrashEvent
import com.dradalix.android.utility.TableSelectionContext
import java.util.UUID
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The shop server's API. Every call throws on a network error or a non-2xx answer
 * (retrofit2.HttpException).
 */
interface ApiService {
    /**
     * SessionRepository compares this user's id with the stored one to decide whether to drop the
     * order cache.
     */
    @GET("user")
    suspend fun getUser(): User

    @GET("branch")
    suspend fun getBranch(): Branch

    @GET("menu")
    suspend fun getMenu(): Menu

    /** order_id is set on the tables an open order sits at. */
    @GET("tables")
    suspend fun getTables(): List<Table>

    @GET("pay_methods")
    suspend fun getPayMethods(): List<PayMethod>

    /** The active orders, newest first. */
    @GET("orders/current")
    suspend fun getCurrentOrders(): List<Order>

    @GET("orders/{id}")
    suspend fun getOrder(@Path("id") id: UUID): Order

    /** Creates or updates the order with this id. */
    @POST("orders")
    suspend fun saveOrder(@Body order: Order): Order

    /**
     * The answer is the order after deletion, and OrderRepository drops it from its cache when
     * is_order_active comes back false.
     */
    @DELETE("orders/{id}")
    suspend fun deleteOrder(@Path("id") id: UUID): Order

    @POST("orders/{id}/history")
    suspend fun moveToHistory(@Path("id") id: UUID): Order

    @POST("orders/{id}/seen")
    suspend fun seenOrder(@Path("id") id: UUID): Order

    /**
     * The amount goes in the JSON body as RefundBody's only field.
     */
    @POST("orders/{id}/refund")
    suspend fun refundOrder(@Path("id") id: UUID, @Body body: RefundBody): Order

    /** Places the order named by orderId (else the cart's order, else a new eat-in order) at the table. */
    @POST("orders/table")
    suspend fun selectTable(@Body request: TableSelectionContext): Order

    /** One change per save, newest first. */
    @GET("orders/{id}/changes")
    suspend fun getChanges(@Path("id") id: UUID): List<Change>

    /** Orders created in [from, to] (DatetimeHelper.PATTERN), status by name or null for all, page from 1. */
    @GET("orders/history")
    suspend fun getHistory(
        @Query("from") from: String,
        @Query("to") to: String,
        @Query("status") status: String?,
        @Query("page") page: Int,
    ): OrderList

    @GET("orders/{id}/paylogs")
    suspend fun getPayLogs(@Path("id") id: UUID): List<PayLog>

    @POST("orders/{id}/paylogs")
    suspend fun addPayLog(@Path("id") id: UUID, @Body payLog: PayLog): PayLog

    @PUT("paylogs/{id}")
    suspend fun updatePayLog(@Path("id") id: UUID, @Body payLog: PayLog): PayLog

    /**
     * Returns nothing on success; a failure still throws, like the other calls.
     */
    @DELETE("paylogs/{id}")
    suspend fun deletePayLog(@Path("id") id: UUID)

    /**
     * moveToHistory is sent as a true or false query parameter, and the answered order leaves
     * OrderRepository's cache once it is no longer active.
     */
    @POST("orders/{id}/done")
    suspend fun doneOrder(@Path("id") id: UUID, @Query("move_to_history") moveToHistory: Boolean): Order

    /**
     * The answer is parsed into CrashReportAnswer, and fields the server leaves out keep that
     * class's defaults.
     */
    @POST("crash_reports")
    suspend fun sendCrashReport(@Body event: CrashEvent): CrashReportAnswer
}

data class RefundBody(val amount: Double)

/**
 * Both fields have defaults, so Kotlin generates a no-argument constructor and Gson keeps the
 * empty id and false for fields that are missing.
 */
data class CrashReportAnswer(val id: String = "", val accepted: Boolean = false)
