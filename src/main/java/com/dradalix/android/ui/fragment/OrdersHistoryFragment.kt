/*
 * Shows one day's order history in separate eat-in, take-out and delivery lists, with a status
 * filter, a Jalali date picker and a load-more button. The fragment sends the chosen day range and
 * status to OrdersHistoryViewModel. It observes the view model's state, orderList and pagingState
 * to drive the loading indicator, the lists and the paging button, and it hides the list sections
 * for services the current branch does not offer. Tapping an order opens one shared
 * OrderDetailsDialog, and edits made there flow back through updateLocalOrder. Cart status arrives
 * as a sticky EventBus event while the fragment is started; it is kept, forwarded to the dialog
 * and saved across recreation.
 */
package com.dradalix.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.dradalix.android.R
import com.dradalix.android.bus.CartStatusEvent
import com.dradalix.android.databinding.FragmentOrdersHistoryBinding
import com.dradalix.android.di.BranchModule
import com.dradalix.android.model.UIState
import com.dradalix.android.model.enums.OrderStatus
import com.dradalix.android.model.local.NameValue
import com.dradalix.android.model.local.OrderList
import com.dradalix.android.model.result.Branch
import com.dradalix.android.model.result.Order
import com.dradalix.android.ui.adapter.OrderAdapter
import com.dradalix.android.ui.base.BaseFragment
import com.dradalix.android.ui.dialog.JalaliDatePickerDialog
import com.dradalix.android.ui.dialog.OrderDetailsDialog
import com.dradalix.android.ui.viewmodel.OrdersHistoryViewModel
import com.dradalix.android.utility.DatetimeHelper
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import dagger.hilt.android.AndroidEntryPoint
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint(BaseFragment::class)
class OrdersHistoryFragment : Hilt_OrdersHistoryFragment() {
    private var _binding: FragmentOrdersHistoryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    private val viewModel: OrdersHistoryViewModel by viewModels()

    private lateinit var takeoutAdapter: OrderAdapter
    private lateinit var deliveryAdapter: OrderAdapter
    private lateinit var eatinAdapter: OrderAdapter

    /**
     * The selected day. It is mutated in place by the picker and by state restore, so the picker's
     * supplier lambda always reads the current value.
     */
    private var date = Calendar.getInstance()
    /**
     * Stays null until a CartStatusEvent arrives or the status is restored from saved state.
     */
    private var cartStatus: CartStatusEvent? = null

    /**
     * Created once with the fragment and reused for every order. Edits go to the view model so the
     * shown lists reflect them.
     */
    private val orderDetailsDialog = OrderDetailsDialog.newInstance(object : OrderDetailsDialog.OrderDetailsListener {
        override fun onUpdated(order: Order) {
            viewModel.updateLocalOrder(order)
        }
    })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentOrdersHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restored before updateDate runs, so the view model receives the saved day rather than
        // today.
        savedInstanceState?.let {
            if (it.containsKey("calendarDate")) {
                date.timeInMillis = it.getLong("calendarDate")
            }
        }
        savedInstanceState?.let {
            // The eat-in key serves as the marker for all three flags, since onSaveInstanceState
            // writes the three together or not at all.
            if (it.containsKey("eatinCartStarted")) {
                cartStatus = CartStatusEvent(
                    it.getBoolean("eatinCartStarted"),
                    it.getBoolean("takeoutCartStarted"),
                    it.getBoolean("deliveryCartStarted"),
                )
            }
        }

        binding.statuses.setItems(OrderStatus.getStatusKeyValues(requireContext()))
        // Besides showing the date, this sends the initial day range to the view model.
        updateDate()

        // The three adapters differ only in the list they back; each routes clicks to the shared
        // dialog.
        eatinAdapter = object : OrderAdapter(requireContext(), true) {
            override fun onClicked(order: Order) {
                showOrderDetailsDialog(order)
            }
        }
        binding.eatinList.adapter = eatinAdapter
        takeoutAdapter = object : OrderAdapter(requireContext(), true) {
            override fun onClicked(order: Order) {
                showOrderDetailsDialog(order)
            }
        }
        binding.takeoutList.adapter = takeoutAdapter
        deliveryAdapter = object : OrderAdapter(requireContext(), true) {
            override fun onClicked(order: Order) {
                showOrderDetailsDialog(order)
            }
        }
        binding.deliveryList.adapter = deliveryAdapter

        binding.ordersHistoryPageBtn.setOnSingleClickListener {
            viewModel.loadMoreOrders()
        }

        binding.statuses.setOnItemSelectedListener { _, _, _, item ->
            val keyValue = item as NameValue
            // The selected NameValue's value is passed on as the status filter.
            viewModel.setStatus(keyValue.value)
        }

        // The picker opens on the current selection through the supplier. The callback copies the
        // millis into the existing Calendar rather than replacing it.
        val openDatePicker = JalaliDatePickerDialog.bind(
            this,
            "history-date",
            { date },
        ) { selectedDate ->
            date.timeInMillis = selectedDate.timeInMillis
            updateDate()
        }
        binding.date.setOnSingleClickListener {
            openDatePicker()
        }

        viewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                is UIState.Loading -> showLoading(getString(it.messageId))
                is UIState.Success -> {
                    hideLoading()
                    showMessage(it.data)
                }
                is UIState.Error -> {
                    hideLoading()
                    showMessage(it.message)
                }
            }
        }
        viewModel.orderList.observe(viewLifecycleOwner) {
            when (it) {
                is UIState.Loading -> showLoading(getString(it.messageId))
                is UIState.Success -> {
                    hideLoading()
                    updateList(it.data)
                }
                is UIState.Error -> {
                    hideLoading()
                    showMessage(it.message)
                }
            }
        }
        // Loading takes precedence over error. A load running after a failure shows the loading
        // text on a disabled button, not the retry text.
        viewModel.pagingState.observe(viewLifecycleOwner) { state ->
            binding.ordersHistoryPageBtn.isVisible = state.showControl
            binding.ordersHistoryPageBtn.isEnabled = !state.loading
            binding.ordersHistoryPageBtn.setText(
                when {
                    state.loading -> R.string.orders_history_loading
                    state.error != null -> R.string.orders_history_retry
                    else -> R.string.orders_history_load_more
                },
            )
        }

        // Null branches are ignored, so the sections keep their last visibility.
        BranchModule.branchObserver.observe(viewLifecycleOwner) {
            it?.let {
                updateBranch(it)
            }
        }
    }

    private fun updateDate() {
        // Without a view, nothing is shown and the view model is not updated.
        if (_binding == null) {
            return
        }

        binding.date.text = DatetimeHelper.toDate(date)

        val year = date.get(Calendar.YEAR)
        val month = date.get(Calendar.MONTH)
        val day = date.get(Calendar.DAY_OF_MONTH)

        // Range covering the whole selected day
        val startDate = (date.clone() as Calendar).apply {
            set(year, month, day, 0, 0, 0)
        }
        // The time fields are set to 0:00:00 through 23:59:59 of the same day. For example, a date
        // picked at 14:30 on 5 March yields the range 5 March 00:00:00 to 5 March 23:59:59,
        // formatted with PATTERN.
        val endDate = (date.clone() as Calendar).apply {
            set(year, month, day, 23, 59, 59)
        }

        viewModel.setDate(
            DatetimeHelper.toDatetime(startDate, DatetimeHelper.PATTERN),
            DatetimeHelper.toDatetime(endDate, DatetimeHelper.PATTERN),
        )
    }

    private fun updateBranch(branch: Branch) {
        binding.eatinHolder.visibility = if (branch.isEatInActive) View.VISIBLE else View.GONE
        binding.takeoutHolder.visibility = if (branch.isTakeOutActive) View.VISIBLE else View.GONE
        binding.deliveryHolder.visibility = if (branch.isDeliveryActive) View.VISIBLE else View.GONE
    }

    private fun updateList(orderList: OrderList) {
        // Each emitted OrderList is split by service, and each part goes to its adapter.
        eatinAdapter.addOrders(orderList.eat_in)
        takeoutAdapter.addOrders(orderList.take_out)
        deliveryAdapter.addOrders(orderList.delivery)
    }

    fun showOrderDetailsDialog(order: Order) {
        // Skips the call when state is already saved, because showNow would throw, or when the
        // dialog is already showing, which prevents duplicates from repeated taps.
        if (
            !childFragmentManager.isStateSaved &&
            childFragmentManager.findFragmentByTag("OrderDetailsDialog") == null
        ) {
            // Applies the latest known cart status before the dialog opens.
            cartStatus?.let {
                orderDetailsDialog.setStatus(it)
            }
            orderDetailsDialog.setOrder(order)
            orderDetailsDialog.showNow(childFragmentManager, "OrderDetailsDialog")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The date is always saved; the cart flags are saved only when a status is known.
        outState.putLong("calendarDate", date.timeInMillis)
        cartStatus?.let {
            outState.putBoolean("eatinCartStarted", it.isEatinCartStarted)
            outState.putBoolean("takeoutCartStarted", it.isTakeoutCartStarted)
            outState.putBoolean("deliveryCartStarted", it.isDeliveryCartStarted)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Registering here delivers any pending sticky CartStatusEvent at once. Unregistering in
        // onStop means no events arrive while the fragment is stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onCartStatusEvent(event: CartStatusEvent) {
        // The event goes to the showing dialog if one is found by tag, and otherwise to the shared
        // instance. The sticky event is then removed so it is not replayed on the next
        // registration; cartStatus keeps the value instead.
        cartStatus = event
        (
            childFragmentManager.findFragmentByTag("OrderDetailsDialog") as? OrderDetailsDialog
                ?: orderDetailsDialog
            ).setStatus(event)
        EventBus.getDefault().removeStickyEvent(event)
    }
}
