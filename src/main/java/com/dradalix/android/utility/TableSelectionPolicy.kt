/*
 * Checks whether a pending table selection, and the server's answer to it, still fit the screen's
 * current user, branch and cart. sameOwner compares all three ids, so a null userId never matches.
 * accepts also requires the order's table_id to equal the chosen table's id, and when the request
 * named an order, that order's id as well. A request with no orderId accepts any order on that
 * table.
 */
package com.dradalix.android.utility

import com.dradalix.android.model.result.Order
import java.util.UUID

object TableSelectionPolicy {
    /**
     * The request still belongs to this user, branch and cart.
     */
    fun sameOwner(request: TableSelectionContext, userId: UUID?, branchId: UUID, cartId: UUID): Boolean =
        request.userId == userId && request.branchId == branchId && request.cartId == cartId

    /**
     * The server's order answers this request: same owner, the chosen table, and the order the
     * request named (any order when it named none).
     */
    fun accepts(request: TableSelectionContext, userId: UUID?, branchId: UUID, cartId: UUID, order: Order): Boolean =
        sameOwner(request, userId, branchId, cartId) &&
            order.table_id == request.table.id &&
            (request.orderId == null || order.id == request.orderId)
}
