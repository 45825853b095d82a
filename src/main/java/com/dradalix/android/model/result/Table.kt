/*
 * Tables of the branch, put into a parcel as one JSON string. writeToParcel writes that single
 * string with Gson and createFromParcel reads the same string back, so the two must change
 * together. Every field Gson serialises then survives being passed in an Intent or a Bundle.
 */
package com.dradalix.android.model.result

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.util.UUID

/**
 * A table of the branch. order_id is the open order sitting at it, if any.
 */
data class Table(
    val id: UUID = UUID(0L, 0L),
    val table_number: Int = 0,
    val alias: String? = null,
    val order_id: UUID? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object CREATOR : Parcelable.Creator<Table> {
        override fun createFromParcel(source: Parcel): Table = Gson().fromJson(source.readString(), Table::class.java)

        override fun newArray(size: Int): Array<Table?> = arrayOfNulls(size)
    }
}
