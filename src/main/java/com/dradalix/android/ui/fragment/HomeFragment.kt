/*
 * Runs the main order screen: a menu browser (categories, deals, items, search results), a cart
 * panel and a recent-orders panel, all fed by HomeViewModel LiveData. Observers set up in
 * onViewCreated push view-model data into the adapters and switch view visibility. Clicks, dialog
 * listeners and EventBus events send work back to the view model. The binding is valid only
 * between onCreateView and onDestroyView. The new-order alert player lives for the whole fragment
 * and is released in onDestroy. EventBus is registered from onStart to onStop; sticky cart status
 * is posted on pause.
 */
package com.dradalix.android.ui.fragment

import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradalix.android.R
import com.dradalix.android.bus.CartStatusEvent
import com.dradalix.android.bus.ClearOrderEvent
import com.dradalix.android.bus.DisplayCartEvent
import com.dradalix.android.bus.EditOrderEvent
import com.dradalix.android.bus.PrintOrderEvent
import com.dradalix.android.databinding.FragmentHomeBinding
import com.dradalix.android.di.BranchModule
import com.dradalix.android.model.UIState
import com.dradalix.android.model.enums.OrderType
import com.dradalix.android.model.result.Order
import com.dradalix.android.model.result.Table
import com.dradalix.android.ui.MainActivity
import com.dradalix.android.ui.adapter.BreadcrumbAdapter
import com.dradalix.android.ui.adapter.CategoryAdapter
import com.dradalix.android.ui.adapter.CurrentOrderAdapter
import com.dradalix.android.ui.adapter.DealAdapter
import com.dradalix.android.ui.adapter.FilteredItemAdapter
import com.dradalix.android.ui.adapter.ItemAdapter
import com.dradalix.android.ui.adapter.OrderRowAdapter
import com.dradalix.android.ui.adapter.OrderTypeAdapter
import com.dradalix.android.ui.base.BaseFragment
import com.dradalix.android.ui.component.DynamicSpanGridLayoutManager
import com.dradalix.android.ui.dialog.AddDealRowDialog
import com.dradalix.android.ui.dialog.AddDiscountDialog
import com.dradalix.android.ui.dialog.AddOrderRowDialog
import com.dradalix.android.ui.dialog.ChooseTableDialog
import com.dradalix.android.ui.dialog.JalaliDatePickerDialog
import com.dradalix.android.ui.dialog.OrderActionDialog
import com.dradalix.android.ui.dialog.PrintDialog
import com.dradalix.android.ui.dialog.RefundDialog
import com.dradalix.android.ui.viewmodel.HomeViewModel
import com.dradalix.android.utility.AppHelper
import com.dradalix.android.utility.DatetimeHelper
import com.dradalix.android.utility.DatetimeHelper.toCalendar
import com.dradalix.android.utility.NavigationHelper.navigateSafe
import com.dradalix.android.utility.PriceHelper
import com.dradalix.android.utility.ViewHelper.gone
import com.dradalix.android.utility.ViewHelper.setOnSingleClickListener
import com.dradalix.android.utility.ViewHelper.visible
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The annotation names BaseFragment as the real superclass; the class extends Hilt_HomeFragment,
 * which Hilt puts in between. Helpers such as showMessage, showLoading and showConfirmation are
 * inherited through that chain.
 */
@AndroidEntryPoint(BaseFragment::class)
class HomeFragment : Hilt_HomeFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws if read outside that span,
     * so every observer here is tied to viewLifecycleOwner.
     */
    private var _binding: FragmentHomeBinding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to this fragment, so cart and menu state outlive view re-creation.
     */
    private val viewModel: HomeViewModel by viewModels()

    /**
     * Created at most once per fragment in onViewCreated and released only in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * The repeating alert loop from playSound; it is cancelled before a new one is stored, so this
     * field tracks at most one running loop.
     */
    private var mediaPlayingJob: Job? = null

    /**
     * All adapters are assigned in onViewCreated, before any observer that uses them is
     * registered.
     */
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var itemAdapter: ItemAdapter
    private lateinit var filteredItemAdapter: FilteredItemAdapter
    private lateinit var dealAdapter: DealAdapter
    private lateinit var breadcrumbAdapter: BreadcrumbAdapter
    private lateinit var orderAdapter: CurrentOrderAdapter
    private lateinit var orderRowAdapter: OrderRowAdapter
    private lateinit var orderTypeAdapter: OrderTypeAdapter

    /**
     * The dialogs are built once with the fragment and reused; the show sites check isAdded so one
     * instance is not shown twice.
     */
    val addItemDialog: AddOrderRowDialog = AddOrderRowDialog.newInstance()
    val addDealDialog: AddDealRowDialog = AddDealRowDialog.newInstance()
    private val addDiscountDialog: AddDiscountDialog = AddDiscountDialog.newInstance()
    private val printDialog: PrintDialog = PrintDialog.newInstance()
    /**
     * Picking a table reopens the picked order by its id; the table argument is not used here.
     */
    private val chooseTableDialog: ChooseTableDialog = ChooseTableDialog.newInstance(object : ChooseTableDialog.ChooseTableListener {
        override fun onTableSelected(table: Table, order: Order) {
            viewModel.editOrder(order.id)
        }
    })
    /**
     * After a refund done through this dialog the cart is emptied.
     */
    private val refundDialog: RefundDialog = RefundDialog.newInstance(object : RefundDialog.RefundListener {
        override fun refunded() {
            viewModel.clearOrder()
        }
    })
    /**
     * Sends every action chosen in the dialog through orderActionClicked.
     */
    private val orderActionDialog: OrderActionDialog = OrderActionDialog.newInstance(object : OrderActionDialog.OrderActionListener {
        override fun chooseAction(order: Order, action: OrderActionDialog.OrderAction) {
            orderActionClicked(order, action)
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu and onOptionsItemSelected below to be called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A refund result from a child dialog clears the cart only when it carries an order whose
        // id matches the current cart; a missing order is ignored.
        childFragmentManager.setFragmentResultListener("OrderRefunded", viewLifecycleOwner) { _, result ->
            val order = BundleCompat.getParcelable(result, "order", Order::class.java)
            if (order != null && viewModel.getCart().id == order.id) {
                viewModel.clearOrder()
            }
        }

        // بج نسخه برنامه
        binding.versionBadge.text = AppHelper.getVersionBadge()
        // The version badge shows in debug and stage builds and is hidden in all others.
        when {
            AppHelper.isDebug() -> binding.versionBadge.visible()
            AppHelper.isStage() -> binding.versionBadge.visible()
            else -> binding.versionBadge.gone()
        }

        // صدای هشدار سفارش جدید
        // A view made again (back from another screen) keeps the fragment's player, which
        // onDestroy releases.
        mediaPlayer = mediaPlayer ?: MediaPlayer.create(context, R.raw.new_order_alert).apply {
            // Repetition is handled by the playSound loop, not by the player.
            isLooping = false
        }

        // والد منوی کالا
        breadcrumbAdapter = BreadcrumbItemAdapter(
            this@HomeFragment,
            requireContext(),
        )
        // The on-screen back button and the system back key both step the menu up one level.
        binding.menuLayout.menuBack.setOnSingleClickListener {
            viewModel.navigateMenuBack()
        }
        // Starts disabled so system back keeps its normal behaviour at the menu root;
        // updateMenuBack turns it on.
        val menuBackCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                viewModel.navigateMenuBack()
            }
        }
        // Bound to viewLifecycleOwner, so it is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, menuBackCallback)
        // A category change and a query change both re-decide whether menu back is active.
        viewModel.categoryId.observe(viewLifecycleOwner) {
            updateMenuBack(menuBackCallback)
        }
        viewModel.query.observe(viewLifecycleOwner) {
            updateMenuBack(menuBackCallback)
        }

        // مسیر منوی کالا
        binding.menuLayout.menuBreadcrumb.adapter = breadcrumbAdapter

        // آداپتر پیشنهاد
        dealAdapter = DealListAdapter(
            this@HomeFragment,
            requireContext(),
        )

        // آداپتر زیر دسته کالا
        categoryAdapter = CategoryListAdapter(
            this@HomeFragment,
            requireContext(),
        )
        // Category tiles flow left to right in rows from the start edge.
        binding.menuLayout.categoryList.layoutManager = FlexboxLayoutManager(context).apply {
            // main_axis
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
        }
        // Deals follow the categories in the same list.
        binding.menuLayout.categoryList.adapter = ConcatAdapter(
            categoryAdapter,
            dealAdapter,
        )

        // آداپتر منوی لیست کالا
        itemAdapter = ItemListAdapter(
            this@HomeFragment,
            requireContext(),
        )
        // The item list uses the same row layout as the category list, again followed by deals.
        binding.menuLayout.itemList.layoutManager = FlexboxLayoutManager(context).apply {
            // main_axis
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
        }
        binding.menuLayout.itemList.adapter = ConcatAdapter(
            itemAdapter,
            dealAdapter,
        )

        // آداپتر منوی لیست جستجو کالا
        filteredItemAdapter = FilteredItemListAdapter(
            this@HomeFragment,
            requireContext(),
        )
        binding.menuLayout.filteredList.adapter = filteredItemAdapter

        // آداپتر ردیف های سبد
        orderRowAdapter = OrderRowListAdapter(
            this@HomeFragment,
            requireContext(),
        )
        binding.cartLayout.orderRowList.adapter = orderRowAdapter

        // آداپتر انتخاب نوع سفارش
        orderTypeAdapter = object : OrderTypeAdapter(requireContext()) {
            override fun onOrderTypeClicked(orderType: OrderType) {
                viewModel.setOrderType(orderType)
            }
        }
        // The tab strip splits its width evenly between the order types.
        binding.recentOrdersLayout.orderTypeList.layoutManager = object : LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false) {
            override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                // set new width for each recyclerView item.
                lp?.width = width / orderTypeAdapter.itemCount
                return true
            }
        }
        binding.recentOrdersLayout.orderTypeList.adapter = orderTypeAdapter

        // آداپتر سفارش‌های اخیر
        orderAdapter = object : CurrentOrderAdapter(requireContext()) {
            // On the counter device a new order is first marked seen; then it opens for editing
            // only when the cart for its order type has not been started, otherwise an error is
            // shown.
            override fun onClicked(order: Order) {
                // فقط دستگاه پیشخوان سفارش را دیده‌شده علامت می‌زند
                if (AppHelper.isCounter() && order.isNew) {
                    viewModel.seenOrder(order)
                }
                // سفارش فقط وقتی سبد شروع نشده برای اصلاح باز می‌شود
                if (viewModel.isCartStarted(order.order_type)) {
                    showMessage(getString(R.string.error_edit_cart_started))
                } else {
                    viewModel.editOrder(order)
                }
            }
        }
        // Both managers are kept so the orders observer can swap between them: the two-span grid
        // for eat-in, the list for the rest.
        val defaultLayoutManager = LinearLayoutManager(context)
        val gridLayoutManager =
            DynamicSpanGridLayoutManager(orderAdapter, context, 2)
        binding.recentOrdersLayout.orderList.adapter = orderAdapter

        // جستجوی کالا
        binding.menuLayout.menuSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submit and every text change both set the query, so results update as the user
            // types; submit also drops focus to close the keyboard.
            override fun onQueryTextSubmit(query: String?): Boolean {
                viewModel.setQuery(query)
                binding.menuLayout.menuSearch.clearFocus()
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                viewModel.setQuery(newText)
                return false
            }
        })

        // سفارش جدید داخل سالن
        binding.cartLayout.newEatinOrder.setOnSingleClickListener {
            // Eat-in needs a table first; take-out and delivery start at once (see
            // showChooseDialog).
            showChooseDialog(OrderType.EatIn)
        }

        // سفارش جدید بیرون‌بر
        binding.cartLayout.newTakeoutOrder.setOnSingleClickListener {
            showChooseDialog(OrderType.TakeOut)
        }

        // سفارش جدید ارسالی
        binding.cartLayout.newDeliveryOrder.setOnSingleClickListener {
            showChooseDialog(OrderType.Delivery)
        }

        // پاک کردن جستجوی بی‌نتیجه
        binding.menuLayout.emptySearchBtn.setOnSingleClickListener {
            // An empty query leaves search mode; the query observer then clears the SearchView
            // text.
            viewModel.setQuery("")
            binding.menuLayout.menuSearch.clearFocus()
        }

        // تغییر متن یادداشت
        binding.cartLayout.comment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // do nothing
            }

            // updateCart calls comment.setText, which also fires this watcher, so the cart's own
            // description is sent back to setComment.
            override fun afterTextChanged(s: Editable?) {
                viewModel.setComment(s.toString())
            }
        })

        // تغییر تاریخ تحویل
        val datePickerLoadParams = {
            viewModel.getCart().delivery_date.toCalendar()
        }
        // bind returns a function that opens the picker; the loader reads the cart's delivery date
        // only when the picker opens.
        val showDatePicker =
            JalaliDatePickerDialog.bind(this, "order-delivery-date", datePickerLoadParams, true) {
                // The picked date is stored as text in DatetimeHelper.PATTERN.
                val timestamp = DatetimeHelper.toDatetime(it, DatetimeHelper.PATTERN)
                // The current order type is passed with the parsed timestamp.
                viewModel.setDeliveryDate(timestamp, viewModel.getCart().order_type)
            }
        // For delivery orders this field shows the delivery zone, so a tap opens the zone list
        // instead of the date picker.
        binding.cartLayout.deliveryDate.setOnSingleClickListener {
            if (viewModel.getCart().order_type == OrderType.Delivery) {
                showDeliveryZoneDialog()
            } else {
                showDatePicker.invoke()
            }
        }

        // ادامه سبد
        binding.cartLayout.continueBtn.setOnSingleClickListener {
            // A delivery order must have a postal code when the branch has zones; with no zones
            // configured none is needed. Otherwise the action dialog opens with the current cart,
            // unless it is already shown.
            if (viewModel.getCart().order_type == OrderType.Delivery &&
                BranchModule.branch.post_codes.isNotEmpty() &&
                viewModel.getCart().delivery_postal_code == null
            ) {
                showMessage(getString(R.string.select_delivery_zone))
                showDeliveryZoneDialog()
            } else if (!orderActionDialog.isAdded) {
                orderActionDialog.setOrder(viewModel.getCart())
                orderActionDialog.show(childFragmentManager, "OrderActionDialog")
            }
        }

        // سوابق سفارشها
        binding.recentOrdersLayout.ordersHistoryBtn.setOnSingleClickListener {
            // navigateSafe is used here rather than plain navigate.
            findNavController().navigateSafe(HomeFragmentDirections.actionNavHomeToNavOrdersHistory())
        }

        (activity as? MainActivity)?.let {
            // Sync results are shown as messages only when consume() yields a non-null message.
            it.syncWorker?.refreshResult?.observe(viewLifecycleOwner) { event ->
                event.consume()?.let { message ->
                    showMessage(message)
                }
            }
        }

        // Loading shows a message from a string resource. Success must carry a String, since data
        // is cast to String. Error shows its message. Success and Error both hide the loader.
        viewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                is UIState.Loading -> {
                    showLoading(getString(it.messageId))
                }

                is UIState.Success<*> -> {
                    hideLoading()
                    showMessage(it.data as String)
                }

                is UIState.Error -> {
                    hideLoading()
                    showMessage(it.message)
                }
            }
        }

        // A null branch is skipped. Otherwise the toolbar title, order type tabs and new-order
        // buttons are refreshed before the view model gets the branch.
        BranchModule.branchObserver.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            (activity as? AppCompatActivity)?.supportActionBar?.title = it.full_name

            // order types
            orderTypeAdapter.addOrderTypes(it.orderTypes)

            // actions
            binding.cartLayout.newEatinOrder.visibility = if (it.isEatInActive) View.VISIBLE else View.GONE
            binding.cartLayout.newTakeoutOrder.visibility = if (it.isTakeOutActive) View.VISIBLE else View.GONE
            binding.cartLayout.newDeliveryOrder.visibility = if (it.isDeliveryActive) View.VISIBLE else View.GONE

            viewModel.updateBranch(it)
            // This reads BranchModule.branch, not the emitted value.
            checkOrderTypeAvailability()
        }

        // A null list hides the category row; an empty list still leaves it visible.
        viewModel.categories.observe(viewLifecycleOwner) {
            it?.let { list ->
                categoryAdapter.addCategories(list)
                binding.menuLayout.categoryList.visible()
            } ?: binding.menuLayout.categoryList.gone()
        }

        // Null and empty both clear the deals; the current cart's order type goes to the adapter
        // with them.
        viewModel.deals.observe(viewLifecycleOwner) {
            val orderType = viewModel.getCart().order_type
            if (it.isNullOrEmpty()) {
                dealAdapter.addItems(emptyList(), orderType)
            } else {
                dealAdapter.addItems(it, orderType)
            }
        }

        // Four outcomes: null hides all three lists; search mode with no hits shows the
        // empty-search panel; search mode with hits fills the filtered list with the current
        // query; browse mode fills the item list.
        viewModel.items.observe(viewLifecycleOwner) {
            if (it != null) {
                val orderType = viewModel.getCart().order_type
                if (viewModel.isQueryMode) {
                    if (it.isEmpty()) {
                        binding.menuLayout.itemList.gone()
                        binding.menuLayout.filteredList.gone()
                        binding.menuLayout.emptySearchLayout.visible()
                    } else {
                        filteredItemAdapter.addItems(it, orderType, viewModel.query.value ?: "")
                        binding.menuLayout.itemList.gone()
                        binding.menuLayout.filteredList.visible()
                        binding.menuLayout.emptySearchLayout.gone()
                    }
                } else {
                    itemAdapter.addItems(it, orderType)
                    binding.menuLayout.itemList.visible()
                    binding.menuLayout.filteredList.gone()
                    binding.menuLayout.emptySearchLayout.gone()
                }
            } else {
                binding.menuLayout.itemList.gone()
                binding.menuLayout.filteredList.gone()
                binding.menuLayout.emptySearchLayout.gone()
            }
        }

        viewModel.ingredientCategories.observe(viewLifecycleOwner) {
            // do nothing
        }

        // true restarts the alert loop after cancelling the old one; false pauses a playing alert
        // and stops the loop. pause keeps the player ready for the next start.
        viewModel.playSound.observe(viewLifecycleOwner) {
            if (it) {
                mediaPlayingJob?.cancel()
                mediaPlayingJob = playSound()
            } else {
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.pause()
                }
                mediaPlayingJob?.cancel()
            }
        }

        // Each cart change redraws the cart panel and posts the cart so other subscribers can show
        // it.
        viewModel.cartObserver.observe(viewLifecycleOwner) {
            updateCart(it)
            EventBus.getDefault().post(DisplayCartEvent(it))
        }

        // The layout is picked from the current cart's order type at each orders update, not from
        // the orders themselves.
        viewModel.orders.observe(viewLifecycleOwner) {
            binding.recentOrdersLayout.orderList.layoutManager = if (viewModel.getCart().order_type == OrderType.EatIn) {
                gridLayoutManager
            } else {
                defaultLayoutManager
            }
            orderAdapter.addOrders(it)
        }

        // When search is turned off, the SearchView text is cleared without submitting.
        viewModel.query.observe(viewLifecycleOwner) { query ->
            // اگر جستجو غیرفعال شد
            if (query.isNullOrBlank()) {
                binding.menuLayout.menuSearch.setQuery("", false)
            }
        }

        // The breadcrumb bar is hidden at the menu root, where the list is empty.
        viewModel.breadcrumbs.observe(viewLifecycleOwner) {
            breadcrumbAdapter.addItems(it)
            if (it.isEmpty()) {
                binding.menuLayout.menuBreadcrumb.visibility = View.GONE
            } else {
                binding.menuLayout.menuBreadcrumb.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Active inside a category or while searching. At the root with no query, categoryId is null
     * and isQueryMode is false, so the callback is off and the button hidden.
     */
    private fun updateMenuBack(callback: OnBackPressedCallback) {
        // زمانی که والد منوی کالا به ریشه برگردد
        callback.isEnabled = viewModel.categoryId.value != null || viewModel.isQueryMode
        binding.menuLayout.menuBack.visibility = if (callback.isEnabled) View.VISIBLE else View.GONE
    }

    /**
     * With no active order types a dialog is shown, and both of its buttons run this check again,
     * so it keeps reappearing until the branch has order types.
     */
    private fun checkOrderTypeAvailability() {
        // بررسی نوع‌های سفارش فعال برای دریافت سفارش
        if (BranchModule.branch.orderTypes.isEmpty()) {
            showMessageDialog(getString(R.string.not_available), getString(R.string.order_types_not_available_so_counter_is_disable), {
                checkOrderTypeAvailability()
            }, {
                checkOrderTypeAvailability()
            })
        }
    }

    /**
     * Redraws the cart panel from the order. A started cart hides the cover layouts, shows rows,
     * comment and subtotal, and covers the recent-orders list. An unstarted cart does the reverse
     * and shows the generic basket title.
     */
    private fun updateCart(order: Order) {
        orderTypeAdapter.setSelectedOrderType(order.order_type)

        if (order.isStarted) {
            binding.recentOrdersLayout.disableLayout.visibility = View.VISIBLE

            binding.menuLayout.coverLayout.visibility = View.GONE
            binding.cartLayout.coverLayout.visibility = View.GONE
            binding.cartLayout.orderRowListLayout.visibility = View.VISIBLE
            binding.cartLayout.comment.visibility = View.VISIBLE
            binding.cartLayout.subtotalSeparator.visibility = View.VISIBLE
            // Eat-in headers show the table and hide the delivery date; take-out and delivery show
            // "no customer" and the date field.
            when (order.order_type) {
                OrderType.EatIn -> {
                    binding.cartLayout.cartType.text = getString(
                        R.string.basket_order_type_data,
                        getString(order.order_type.toTitleId()),
                        getString(R.string.table, order.tableName),
                    )
                    binding.cartLayout.deliveryDate.visibility = View.GONE
                }

                OrderType.TakeOut,
                OrderType.Delivery,
                -> {
                    binding.cartLayout.cartType.text = getString(
                        R.string.basket_order_type_data,
                        getString(order.order_type.toTitleId()),
                        getString(R.string.no_customer),
                    )
                    binding.cartLayout.deliveryDate.visibility = View.VISIBLE
                }
            }
        } else {
            binding.cartLayout.cartType.text = getString(R.string.basket)
            binding.cartLayout.orderRowListLayout.visibility = View.GONE
            binding.cartLayout.comment.visibility = View.GONE
            binding.cartLayout.deliveryDate.visibility = View.GONE
            binding.cartLayout.subtotalSeparator.visibility = View.GONE

            binding.cartLayout.coverLayout.visibility = View.VISIBLE
            binding.recentOrdersLayout.disableLayout.visibility = View.GONE
            binding.menuLayout.coverLayout.visibility = View.VISIBLE
        }
        // Rows are refreshed in every state; isEditable decides whether the adapter lets them be
        // changed.
        orderRowAdapter.addOrderRows(order.orderRows, order.isEditable)
        binding.cartLayout.comment.setText(order.description)
        // For a started delivery order the field shows the chosen zone, or a prompt if none is
        // set; in every other case it shows the printable delivery date, even if the field is
        // hidden.
        binding.cartLayout.deliveryDate.text = if (order.order_type == OrderType.Delivery && order.isStarted) {
            order.delivery_postal_code?.let {
                getString(R.string.delivery_zone_selected, it)
            } ?: getString(R.string.select_delivery_zone)
        } else {
            order.getPrintableDeliveryDate(requireContext())
        }
        // Discount, service and delivery lines each appear only when the order has that charge.
        binding.cartLayout.subtotalPrice.text = getString(R.string.subtotal_price, PriceHelper.formatPrice(order.subtotalPrice, true))
        binding.cartLayout.totalPrice.text = getString(R.string.total_price, PriceHelper.formatPrice(order.totalPrice, true))
        if (order.hasDiscount()) {
            binding.cartLayout.discountPrice.text = getString(R.string.discount_price, PriceHelper.formatPrice(order.discountPrice, true))
            binding.cartLayout.discountPrice.visibility = View.VISIBLE
        } else {
            binding.cartLayout.discountPrice.visibility = View.GONE
        }
        if (order.hasServiceCharge()) {
            binding.cartLayout.servicePrice.text = getString(R.string.service_price, PriceHelper.formatPrice(order.servicePrice, true))
            binding.cartLayout.servicePrice.visibility = View.VISIBLE
        } else {
            binding.cartLayout.servicePrice.visibility = View.GONE
        }
        if (order.hasDeliveryCharge()) {
            binding.cartLayout.deliveryPrice.text = getString(R.string.delivery_price, PriceHelper.formatPrice(order.deliveryPrice, true))
            binding.cartLayout.deliveryPrice.visibility = View.VISIBLE
        } else {
            binding.cartLayout.deliveryPrice.visibility = View.GONE
        }
        // Continue is usable only once the cart is started.
        binding.cartLayout.continueBtn.isEnabled = order.isStarted

        // فقط سفارش ها باز برای اصلاح امکانپذیر اند
        if (order.isEditable) {
            binding.menuLayout.disableLayout.visibility = View.GONE
        } else {
            binding.menuLayout.disableLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Blocks payment when the order is not payable or has no rows; otherwise opens the pay screen
     * with the order id.
     */
    private fun gotoPayFragment(order: Order) {
        if (!order.isPayable) {
            showMessage(getString(R.string.error_order_is_not_payable))
            return
        } else if (order.orderRows.isEmpty()) {
            showMessage(getString(R.string.error_empty_order_rows))
            return
        } else {
            // رفتن به تسویه حساب
            findNavController().navigateSafe(HomeFragmentDirections.actionNavHomeToNavPay(order.id))
        }
    }

    /**
     * Eat-in opens the table dialog with the cart for eat-in; take-out and delivery start an order
     * without a customer.
     */
    private fun showChooseDialog(orderType: OrderType) {
        when (orderType) {
            // سفارش جدید داخل سالن
            OrderType.EatIn -> {
                if (!chooseTableDialog.isAdded) {
                    // getCart(orderType) gives the dialog the cart for the requested type, not the
                    // current one.
                    chooseTableDialog.setOrder(viewModel.getCart(orderType))
                    chooseTableDialog.show(childFragmentManager, "ChooseTableDialog")
                }
            }

            // سفارش جدید بیرون‌بر و ارسالی
            OrderType.TakeOut,
            OrderType.Delivery,
            -> {
                viewModel.startOrderWithoutCustomer(orderType)
            }
        }
    }

    /**
     * Does nothing when the branch has no zones. Each list entry is "post code · charge", built in
     * the same order as postCodes, so the tapped index maps straight back: tapping the second
     * entry picks postCodes[1].
     */
    private fun showDeliveryZoneDialog() {
        val postCodes = BranchModule.branch.post_codes
        if (postCodes.isEmpty()) return
        val items = postCodes.map { "${it.post_code} · ${PriceHelper.formatPrice(it.delivery_charge, true)}" }.toTypedArray()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.select_delivery_zone)
            .setItems(items) { _, which ->
                val picked = postCodes[which]
                viewModel.setDeliveryPostalCode(picked.post_code, picked.delivery_charge)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * An order without rows cannot be printed.
     */
    private fun showPrintDialog(order: Order) {
        if (order.orderRows.isEmpty()) {
            showMessage(getString(R.string.error_empty_order_rows))
            return
        }
        if (!printDialog.isAdded) {
            printDialog.setData(order)
            printDialog.show(childFragmentManager, "PrintDialog")
        }
    }

    /**
     * Save keeps a saveable order and otherwise clears the cart. Pay and Print call
     * saveOrder(true) before going on with the order passed in. Delete and Clear need
     * confirmation. ChangeTable reuses showChooseDialog with the cart's type.
     */
    fun orderActionClicked(order: Order, action: OrderActionDialog.OrderAction) {
        when (action) {
            // ذخیره سبد
            OrderActionDialog.OrderAction.Save -> {
                if (order.isSaveable) {
                    viewModel.saveOrder()
                } else {
                    viewModel.clearOrder()
                }
            }

            // تسویه حساب
            OrderActionDialog.OrderAction.Pay -> {
                viewModel.saveOrder(true)
                gotoPayFragment(order)
            }

            // پیشنمایش
            OrderActionDialog.OrderAction.Print -> {
                viewModel.saveOrder(true)
                showPrintDialog(order)
            }

            // حذف سبد
            OrderActionDialog.OrderAction.Delete -> {
                showConfirmation(
                    getString(R.string.confirm_delete_order_title),
                    getString(R.string.confirm_delete_order_message),
                ) {
                    viewModel.deleteOrder(order)
                }
            }

            // خالی کردن سبد
            OrderActionDialog.OrderAction.Clear -> {
                showConfirmation(
                    getString(R.string.confirm_clear_cart_title),
                    getString(R.string.confirm_clear_cart_message),
                ) {
                    viewModel.clearOrder()
                }
            }

            // بازپرداخت
            OrderActionDialog.OrderAction.Refund -> {
                // The order is set even when the dialog is already shown.
                refundDialog.setOrder(order)
                if (!refundDialog.isAdded) {
                    refundDialog.show(childFragmentManager, "RefundDialog")
                }
            }

            // تخفیف سبد
            OrderActionDialog.OrderAction.Discount -> {
                if (!addDiscountDialog.isAdded) {
                    addDiscountDialog.show(childFragmentManager, "AddDiscountDialog")
                }
            }

            // جابجایی میز
            OrderActionDialog.OrderAction.ChangeTable -> {
                // For eat-in this opens the table dialog; for take-out or delivery it starts an
                // order without a customer.
                showChooseDialog(viewModel.getCart().order_type)
            }

            // انتقال به سوابق سفارشها
            OrderActionDialog.OrderAction.MoveToOrdersHistory -> {
                viewModel.moveOrderToHistory(order.id)
            }
        }
    }

    /**
     * Repeats the alert about once a minute (60000 ms) until the job is cancelled. It only calls
     * start() when the player exists and is not already playing, so a play still running is never
     * restarted. It runs on the main thread, as releasePlaySound does, so the player is never
     * started while it is being released.
     */
    private fun playSound() = CoroutineScope(Dispatchers.Main).launch {
        // The loop never ends by itself; the scope is not tied to the lifecycle, so only cancel()
        // at the delay stops it.
        while (true) {
            if (mediaPlayer?.isPlaying == false) {
                mediaPlayer?.start()
            }
            delay(60000L)
        }
    }

    // toolbar
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The toolbar menu is inflated before the superclass adds its own items.
        inflater.inflate(R.menu.toolbar_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Refresh asks the activity's sync worker to refresh everything now and returns true to
        // consume the tap.
        if (item.itemId == R.id.action_refresh_orders) {
            (activity as? MainActivity)?.syncWorker?.refreshAllNow()
            showMessage(getString(R.string.refreshing_orders))
            return true
        }
        if (item.itemId == R.id.nav_printer_setup) {
            findNavController().navigate(R.id.nav_printer_setup)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // Assumes the host is MainActivity; the empty DisplayCartEvent is posted on every resume.
        super.onResume()
        (activity as MainActivity).updateNav()

        EventBus.getDefault().post(DisplayCartEvent())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding while the fragment itself may live on.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart delivers any sticky clear, edit or print event posted while the
        // fragment was stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onPause() {
        // Posted sticky so a later subscriber still gets whether each of the three carts is
        // started.
        EventBus.getDefault().postSticky(
            CartStatusEvent(
                viewModel.isCartStarted(OrderType.EatIn),
                viewModel.isCartStarted(OrderType.TakeOut),
                viewModel.isCartStarted(OrderType.Delivery),
            ),
        )
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Released here, not in onDestroyView, because the player outlives the view.
        releasePlaySound()
    }

    /**
     * The loop is cancelled first so it cannot start a player that is being released; it is
     * stopped only if playing, then reset, released and set to null.
     */
    private fun releasePlaySound() {
        mediaPlayingJob?.cancel()
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
        mediaPlayer?.reset()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Clears the cart only when the event's order id matches it; the sticky event is always
     * removed so it is not delivered again on the next register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onClearOrderEvent(event: ClearOrderEvent) {
        if (viewModel.getCart().id == event.orderId) {
            viewModel.clearOrder()
        }
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEditOrderEvent(event: EditOrderEvent) {
        viewModel.editOrder(event.order)
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPrintOrderEvent(event: PrintOrderEvent) {
        showPrintDialog(event.order)
        EventBus.getDefault().removeStickyEvent(event)
    }
}
