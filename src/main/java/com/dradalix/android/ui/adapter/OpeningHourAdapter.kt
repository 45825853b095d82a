/*
 * Shows a fixed table with one row per weekday, Weekday.size rows no matter which times were
 * loaded, and gives each row its active start and end times. addOpeningHours replaces the stored
 * times, and each bind filters them again for its own weekday.
 */
package com.dradalix.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.databinding.RowOpeningHourBinding
import com.dradalix.android.model.enums.Weekday
import com.dradalix.android.model.result.Time
import com.dradalix.android.ui.base.BaseAdapter

class OpeningHourAdapter(context: Context) : BaseAdapter(context)
{
    private val times = arrayListOf<Time>()

    override fun getCount() = Weekday.size

    override fun getEmptyMessage(): String
    {
        return context.getString(R.string.empty_opening_hours)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        val binding = RowOpeningHourBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return OpeningHourViewHolder(binding)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        if (holder is OpeningHourViewHolder)
        {
            val weekday = Weekday.getWeekday(position)
            // Weekday names match case-insensitively, and only entries whose is_active equals 1
            // count.
            val openingHours = times.filter { it.week_day.equals(weekday.name, true) && it.is_active == 1 }

            holder.binding.weekday.text = context.getString(weekday.toNameId())
            // Two active entries give two lines in each column, in the same order, so each start
            // time lines up with its end time; with no active entry, the unknown time text is
            // shown.
            holder.binding.startTime.text = openingHours.joinToString("\n") { it.startTime }.ifBlank { context.getString(R.string.unknown_time) }
            holder.binding.endTime.text = openingHours.joinToString("\n") { it.endTime }.ifBlank { context.getString(R.string.unknown_time) }

            // Even rows are white and odd rows use the alternate color; both branches are set
            // because holders are recycled.
            if (position % 2 == 0)
                holder.binding.root.setBackgroundResource(R.color.white)
            else
                holder.binding.root.setBackgroundResource(R.color.alternate)
        }
    }

    fun addOpeningHours(openingHours: List<Time>)
    {
        times.clear()
        times.addAll(openingHours)
        notifyDataSetChanged()
    }

    inner class OpeningHourViewHolder(internal val binding: RowOpeningHourBinding) : RecyclerView.ViewHolder(binding.root)
}
