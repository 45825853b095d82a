/*
 * Carries one table selection request and passes through Bundles by writing itself as a single
 * Gson JSON string.
 */
package com.dradalix.android.utility

import android.os.Parcel
import android.os.Parcelable
import com.dradalix.android.model.result.Table
import com.google.gson.Gson
import java.util.UUID

/**
 * One table choice sent to the server: who asked, for which cart and order, and the table.
 */
data class TableSelectionContext(
    val requestId: UUID,
    val userId: UUID,
    val branchId: UUID,
    val cartId: UUID,
    val orderId: UUID?,
    val table: Table,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The whole object, Table included, goes out as one JSON string and ignores flags, so every
     * field must round-trip through Gson.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when it unparcels.
     */
    companion object CREATOR : Parcelable.Creator<TableSelectionContext> {
        override fun createFromParcel(source: Parcel): TableSelectionContext =
            Gson().fromJson(source.readString(), TableSelectionContext::class.java)

        override fun newArray(size: Int): Array<TableSelectionContext?> = arrayOfNulls(size)
    }
}
