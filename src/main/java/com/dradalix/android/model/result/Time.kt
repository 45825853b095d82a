package com.dradalix.android.model.result

import com.google.gson.annotations.SerializedName

/**
 * An opening-hours slot of the branch on one week day.
 */
data class Time(
    val week_day: String = "",
    val is_active: Int = 0,
    @SerializedName("start_time") val startTime: String = "",
    @SerializedName("end_time") val endTime: String = "",
)
