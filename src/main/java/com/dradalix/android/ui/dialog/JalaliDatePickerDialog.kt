/*
 * Shows Jalali year, month and day pickers, with hour and minute pickers when asked, and returns
 * the chosen moment as epoch milliseconds. bind registers the result listener on the fragment's
 * childFragmentManager and returns an opener. The opener packs the key, the start time and the
 * time flag into arguments, and onCreateDialog reads them back from there. On confirm, the dialog
 * posts to parentFragmentManager, which for a dialog shown in childFragmentManager is that same
 * manager, so the listener from bind receives it.
 */
package com.dradalix.android.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.dradalix.android.R
import com.dradalix.android.databinding.DialogJalaliDatePickerBinding
import com.dradalix.android.utility.DatetimeHelper
import com.dradalix.android.utility.NumberHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Calendar

/**
 * A date (and optionally time) picker in the Jalali calendar. The picked time reaches the fragment
 * as a fragment result under the bound key, so it survives the dialog's recreation.
 */
class JalaliDatePickerDialog : DialogFragment() {
    companion object {
        private const val KEY = "key"
        private const val TIME = "time"
        private const val WITH_TIME = "withTime"

        /** Registers onPicked for results under key; returns what opens the picker on the day load() gives. */
        fun bind(fragment: Fragment, key: String, load: () -> Calendar, withTime: Boolean = false, onPicked: (Calendar) -> Unit): () -> Unit {
            // The listener is tied to the fragment's lifecycle and rebuilds a Calendar from the
            // millis the dialog sends under TIME.
            fragment.childFragmentManager.setFragmentResultListener(key, fragment) { _, result ->
                onPicked(Calendar.getInstance().apply { timeInMillis = result.getLong(TIME) })
            }
            return {
                // The tag equals the key, so a second tap while a picker with that key is showing
                // opens nothing.
                if (fragment.childFragmentManager.findFragmentByTag(key) == null) {
                    JalaliDatePickerDialog().apply {
                        // load() is called at each open rather than at bind, so the picker starts
                        // on the value current at that moment.
                        arguments = bundleOf(KEY to key, TIME to load().timeInMillis, WITH_TIME to withTime)
                    }.show(fragment.childFragmentManager, key)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = requireArguments()
        val calendar = Calendar.getInstance().apply { timeInMillis = arguments.getLong(TIME) }
        val withTime = arguments.getBoolean(WITH_TIME)
        // Only the Jalali year, month and day of the start come from here; hour and minute are
        // read from the Calendar itself.
        val (year, month, day) = DatetimeHelper.toJalali(calendar)
        val binding = DialogJalaliDatePickerBinding.inflate(layoutInflater)
        // Years run from ten before the start year to one after, e.g. a start in 1402 offers 1392
        // to 1403.
        binding.year.setup(year - 10, year + 1, year)
        binding.month.setup(1, 12, month)
        // The day range fits the start month; the shared listener keeps it in step after a year or
        // month change.
        binding.day.setup(1, DatetimeHelper.jalaliMonthLength(year, month), day)
        binding.hour.setup(0, 23, calendar.get(Calendar.HOUR_OF_DAY))
        binding.minute.setup(0, 59, calendar.get(Calendar.MINUTE))
        binding.hour.visibility = if (withTime) View.VISIBLE else View.GONE
        // Minute copies the hour's visibility, so the two always show or hide together.
        binding.minute.visibility = binding.hour.visibility
        // The last day follows the month's length.
        val onMonthChanged = NumberPicker.OnValueChangeListener { _, _, _ ->
            binding.day.maxValue = DatetimeHelper.jalaliMonthLength(binding.year.value, binding.month.value)
        }
        // Year needs the listener as well as month, since the last month's length depends on leap
        // years. Lowering maxValue pulls a day past the end back to the new last day, e.g. day 31
        // becomes 30 when the month turns to 7.
        binding.year.setOnValueChangedListener(onMonthChanged)
        binding.month.setOnValueChangedListener(onMonthChanged)

        // The view already holds the picked values when confirm runs; cancel posts nothing, so the
        // listener never hears of it.
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.pick_date)
            .setView(binding.root)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val picked = DatetimeHelper.fromJalali(calendar, binding.year.value, binding.month.value, binding.day.value)
                // Without time, hour and minute are left as fromJalali returns them; with time,
                // seconds are zeroed so the result falls on the picked minute.
                if (withTime) {
                    picked.set(Calendar.HOUR_OF_DAY, binding.hour.value)
                    picked.set(Calendar.MINUTE, binding.minute.value)
                    picked.set(Calendar.SECOND, 0)
                }
                // The !! relies on the opener from bind, which always puts KEY in the arguments.
                parentFragmentManager.setFragmentResult(arguments.getString(KEY)!!, bundleOf(TIME to picked.timeInMillis))
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    /**
     * Range is set before value, so the value is kept within it; the formatter shows every number
     * in Persian digits.
     */
    private fun NumberPicker.setup(min: Int, max: Int, value: Int) {
        minValue = min
        maxValue = max
        this.value = value
        setFormatter { NumberHelper.formatPersianNumber(it) }
    }
}
