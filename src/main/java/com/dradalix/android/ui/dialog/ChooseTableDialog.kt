/*
 * Lets the user pick a table for the order now held in the home cart, sends the choice as a
 * request through TableSelectionViewModel, and passes an accepted result to a listener or back to
 * HomeViewModel. The order, the active request and the waiting flag are written to saved state and
 * restored. While waiting is true, further clicks are ignored until a matching result arrives.
 * Each result is checked against the request ID, the current cart and the owner, and any mismatch
 * closes the dialog with a message without applying the result or resending the request.
 */
package com.dradalix.android.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.dradalix.android.databinding.DialogOrderTypeBinding
import com.dradalix.android.di.BranchModule
import com.dradalix.android.model.UIState
import com.dradalix.android.model.result.Order
import com.dradalix.android.model.result.Table
import com.dradalix.android.ui.adapter.TableAdapter
import com.dradalix.android.ui.base.BaseDialog
import com.dradalix.android.ui.base.BaseFragment
import com.dradalix.android.ui.viewmodel.HomeViewModel
import com.dradalix.android.ui.viewmodel.TableSelectionViewModel
import com.dradalix.android.ui.viewmodel.TableViewModel
import com.dradalix.android.utility.AppPreferences
import com.dradalix.android.utility.LiveDataHelper
import com.dradalix.android.utility.TableSelectionContext
import com.dradalix.android.utility.TableSelectionPolicy
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import dagger.hilt.android.AndroidEntryPoint
import java.util.UUID
import javax.inject.Inject

@AndroidEntryPoint(BaseDialog::class)
class ChooseTableDialog : Hilt_ChooseTableDialog() {
    interface ChooseTableListener {
        fun onTableSelected(table: Table, order: Order)
    }

    companion object {
        fun newInstance(listener: ChooseTableListener): ChooseTableDialog {
            val fragment = ChooseTableDialog()
            // The listener is held only in this field and is not saved, so after recreation it is
            // null and a success goes to home.setOrderData.
            fragment.tableListener = listener
            return fragment
        }
    }

    private val viewModel: TableViewModel by viewModels({ requireActivity() })
    internal val selection: TableSelectionViewModel
        get() = ViewModelProvider(this).get(TableSelectionViewModel::class.java)
    private val home: HomeViewModel
        get() = ViewModelProvider(requireParentFragment()).get(HomeViewModel::class.java)
    private var tableListener: ChooseTableListener? = null
    private lateinit var tableAdapter: TableAdapter

    @Inject
    lateinit var preferences: AppPreferences
    private var order: Order? = null
    private var activeRequest: TableSelectionContext? = null
    private var waiting = false
    private var _binding: DialogOrderTypeBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // On first creation the order comes from the arguments written by setOrder; after
        // recreation it comes from the saved bundle.
        val argumentOrder = if (savedInstanceState == null) arguments else savedInstanceState
        if (order == null) {
            order = argumentOrder?.let { BundleCompat.getParcelable(it, "order", Order::class.java) }
        }
        savedInstanceState?.let { saved ->
            activeRequest = BundleCompat.getParcelable(saved, "request", TableSelectionContext::class.java)
            waiting = saved.getBoolean("waiting")
        }
        _binding = DialogOrderTypeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (order == null) { dismiss(); return }
        // A recreated dialog that was waiting, while the selection view model holds no request,
        // cannot learn the outcome, so it leaves rather than sending the request again.
        if (waiting && selection.getRequest() == null) {
            leaveForReview()
            return
        }
        tableAdapter = object : TableAdapter(requireContext()) {
            override fun onTableClicked(table: Table) {
                if (waiting) return
                val userId = preferences.getUserData()?.id ?: return
                // The home cart for this order type is no longer this order, so the dialog is
                // stale.
                if (home.getCart(order!!.order_type).id != order!!.id) {
                    leaveForReview()
                    return
                }

                // The existing order ID is sent only when that order already has a table number;
                // otherwise this field is null.
                val request = TableSelectionContext(
                    UUID.randomUUID(), userId, BranchModule.branch.id, home.getCart().id,
                    order!!.id.takeIf { order!!.table_number != null }, table.copy()
                )
                // The request is stored before select so a result delivered during that call can
                // already be matched.
                activeRequest = request
                waiting = true
                selection.select(request)
            }
        }
        binding.tableList.apply {
            layoutManager = FlexboxLayoutManager(this@ChooseTableDialog.context).apply { flexDirection = FlexDirection.ROW; justifyContent = JustifyContent.FLEX_START }
            adapter = tableAdapter
        }
        viewModel.tables.observe(viewLifecycleOwner) { tableAdapter.addTables(it) }
        selection.result.observe(viewLifecycleOwner, LiveDataHelper.EventObserver { event ->
            val request = activeRequest ?: return@EventObserver
            // Results of other requests are ignored
            if (event.request.requestId != request.requestId) return@EventObserver
            // The shown order or its owner changed since the request was sent
            if (home.getCart(order!!.order_type).id != order!!.id ||
                !TableSelectionPolicy.sameOwner(request, preferences.getUserData()?.id, BranchModule.branch.id, home.getCart().id)
            ) {
                hideLoading(); leaveForReview(); return@EventObserver
            }
            when (val state = event.state) {
                is UIState.Loading -> { isCancelable = false; showLoading(getString(state.messageId)) }
                is UIState.Error -> { waiting = false; isCancelable = true; hideLoading(); showMessage(state.message) }
                is UIState.Success -> {
                    hideLoading()
                    // accepts compares the returned order with the request and current owner, and
                    // a rejected result is never applied.
                    if (!TableSelectionPolicy.accepts(request, preferences.getUserData()?.id, BranchModule.branch.id,
                            home.getCart().id, state.data)) { leaveForReview(); return@EventObserver }
                    // If no listener is set, the Elvis branch hands the order to the home view
                    // model instead.
                    tableListener?.onTableSelected(request.table, state.data) ?: home.setOrderData(state.data)
                    waiting = false; dismiss()
                }
            }
        })
    }

    private fun leaveForReview() {
        (parentFragment as? BaseFragment)?.showMessage(
            "نتیجهٔ انتخاب میز را در سفارش‌های اخیر بررسی کنید؛ سفارش فعلی جایگزین نشد و درخواست دوباره ارسال نشد."
        )
        dismiss()
    }

    fun setOrder(cart: Order) {
        // The cart is copied into a new Order so later cart changes do not alter it. It is also
        // stored in arguments so onCreateView finds it on first creation.
        order = Order(cart.order_type).apply { setData(cart) }
        // A new order drops any pending request, so a late result for the old one fails the
        // request ID check.
        activeRequest = null; waiting = false
        arguments = Bundle().apply { putParcelable("order", order) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        order?.let { outState.putParcelable("order", it) }
        // A null activeRequest is saved as null and restores as null.
        outState.putParcelable("request", activeRequest)
        outState.putBoolean("waiting", waiting)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is released here.
        _binding = null
    }
}
