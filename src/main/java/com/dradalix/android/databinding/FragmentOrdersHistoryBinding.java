/*
 * Gives typed access to every view of the fragment_orders_history layout: a header, customer and
 * date rows, and three parallel sections each made of a holder, a title, a separator and a
 * RecyclerView. Both inflate overloads produce the tree and pass it to bind, which looks up 24
 * children by id in field-name order and then calls the private constructor with them in that same
 * order. The first failing id aborts binding with a NullPointerException that names it, so the
 * object exists only when all views were found. Fields are final, so a re-inflated tree needs a
 * new binding.
 */
package com.dradalix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dradalix.android.R;
import com.google.android.material.button.MaterialButton;
import com.jaredrummler.materialspinner.MaterialSpinner;

/**
 * A view binding object for the fragment_orders_history layout.
 *
 * <p>Use the {@link #inflate} method to inflate the layout and bind this class to it, and use the {@link
 * #bind} method to bind the view binding class to an already inflated view.</p>
 */
public final class FragmentOrdersHistoryBinding implements ViewBinding {
  /**
   * Same view that bind received, cast once to ConstraintLayout. No other lookup is made for it,
   * so its own id plays no part.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout customerHolder;

  @NonNull
  public final AppCompatTextView customerMobile;

  @NonNull
  public final AppCompatTextView customerName;

  @NonNull
  public final AppCompatTextView date;

  @NonNull
  public final ConstraintLayout dateHolder;

  /**
   * The delivery, eatin and takeout sections are bound as separate fields. Nothing here ties a
   * list to its holder or title, so code that shows or hides a section has to update each of those
   * views itself.
   */
  @NonNull
  public final ConstraintLayout deliveryHolder;

  /**
   * Bound as found: the binding sets no adapter or layout manager, so the list has only what the
   * layout XML gives it until a caller adds more.
   */
  @NonNull
  public final RecyclerView deliveryList;

  @NonNull
  public final View deliverySeparator;

  @NonNull
  public final AppCompatTextView deliveryTitle;

  @NonNull
  public final ConstraintLayout eatinHolder;

  @NonNull
  public final RecyclerView eatinList;

  @NonNull
  public final View eatinSeparator;

  @NonNull
  public final AppCompatTextView eatinTitle;

  @NonNull
  public final View endSeparator;

  @NonNull
  public final ConstraintLayout headerHolder;

  /**
   * The binding attaches no click listeners, so both buttons do nothing until a caller sets them.
   */
  @NonNull
  public final MaterialButton ordersHistoryPageBtn;

  @NonNull
  public final MaterialButton searchCustomerBtn;

  @NonNull
  public final View startSeparator;

  /**
   * Typed to the spinner class. The view under statuses must be that class or a subclass of it,
   * else bind throws ClassCastException at its lookup.
   */
  @NonNull
  public final MaterialSpinner statuses;

  @NonNull
  public final ConstraintLayout takeoutHolder;

  @NonNull
  public final RecyclerView takeoutList;

  @NonNull
  public final View takeoutSeparator;

  @NonNull
  public final AppCompatTextView takeoutTitle;

  @NonNull
  public final View topSeparator;

  /**
   * Parameters run in alphabetical field-name order, and bind passes its arguments in that same
   * order. With six text views, six holders and six plain views among them, reordering two of a
   * kind still compiles but silently binds fields to the wrong widgets.
   */
  private FragmentOrdersHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout customerHolder, @NonNull AppCompatTextView customerMobile,
      @NonNull AppCompatTextView customerName, @NonNull AppCompatTextView date,
      @NonNull ConstraintLayout dateHolder, @NonNull ConstraintLayout deliveryHolder,
      @NonNull RecyclerView deliveryList, @NonNull View deliverySeparator,
      @NonNull AppCompatTextView deliveryTitle, @NonNull ConstraintLayout eatinHolder,
      @NonNull RecyclerView eatinList, @NonNull View eatinSeparator,
      @NonNull AppCompatTextView eatinTitle, @NonNull View endSeparator,
      @NonNull ConstraintLayout headerHolder, @NonNull MaterialButton ordersHistoryPageBtn,
      @NonNull MaterialButton searchCustomerBtn, @NonNull View startSeparator,
      @NonNull MaterialSpinner statuses, @NonNull ConstraintLayout takeoutHolder,
      @NonNull RecyclerView takeoutList, @NonNull View takeoutSeparator,
      @NonNull AppCompatTextView takeoutTitle, @NonNull View topSeparator) {
    this.rootView = rootView;
    this.customerHolder = customerHolder;
    this.customerMobile = customerMobile;
    this.customerName = customerName;
    this.date = date;
    this.dateHolder = dateHolder;
    this.deliveryHolder = deliveryHolder;
    this.deliveryList = deliveryList;
    this.deliverySeparator = deliverySeparator;
    this.deliveryTitle = deliveryTitle;
    this.eatinHolder = eatinHolder;
    this.eatinList = eatinList;
    this.eatinSeparator = eatinSeparator;
    this.eatinTitle = eatinTitle;
    this.endSeparator = endSeparator;
    this.headerHolder = headerHolder;
    this.ordersHistoryPageBtn = ordersHistoryPageBtn;
    this.searchCustomerBtn = searchCustomerBtn;
    this.startSeparator = startSeparator;
    this.statuses = statuses;
    this.takeoutHolder = takeoutHolder;
    this.takeoutList = takeoutList;
    this.takeoutSeparator = takeoutSeparator;
    this.takeoutTitle = takeoutTitle;
    this.topSeparator = topSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the stored root without any new lookup, so it is the exact view that was passed to
    // bind.
    return rootView;
  }

  @NonNull
  public static FragmentOrdersHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from XML are not applied, and the view is left
    // detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrdersHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params. Attaching happens below through addView,
    // which throws NullPointerException when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_orders_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view has been attached. A missing id therefore throws with the
    // incomplete tree already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentOrdersHistoryBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Every failing lookup breaks to the single error path after this block. Because the block
    // ends in a return, control reaches that path only through a break.
    missingId: {
      id = R.id.customer_holder;
      // The ConstraintLayout-typed variable forces a cast on assignment. A match of another class
      // throws ClassCastException here instead of going to the shared error path.
      ConstraintLayout customerHolder = ViewBindings.findChildViewById(rootView, id);
      if (customerHolder == null) {
        break missingId;
      }

      id = R.id.customer_mobile;
      AppCompatTextView customerMobile = ViewBindings.findChildViewById(rootView, id);
      if (customerMobile == null) {
        break missingId;
      }

      id = R.id.customer_name;
      AppCompatTextView customerName = ViewBindings.findChildViewById(rootView, id);
      if (customerName == null) {
        break missingId;
      }

      id = R.id.date;
      AppCompatTextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.date_holder;
      ConstraintLayout dateHolder = ViewBindings.findChildViewById(rootView, id);
      if (dateHolder == null) {
        break missingId;
      }

      id = R.id.delivery_holder;
      ConstraintLayout deliveryHolder = ViewBindings.findChildViewById(rootView, id);
      if (deliveryHolder == null) {
        break missingId;
      }

      id = R.id.delivery_list;
      RecyclerView deliveryList = ViewBindings.findChildViewById(rootView, id);
      if (deliveryList == null) {
        break missingId;
      }

      id = R.id.delivery_separator;
      View deliverySeparator = ViewBindings.findChildViewById(rootView, id);
      if (deliverySeparator == null) {
        break missingId;
      }

      id = R.id.delivery_title;
      AppCompatTextView deliveryTitle = ViewBindings.findChildViewById(rootView, id);
      if (deliveryTitle == null) {
        break missingId;
      }

      id = R.id.eatin_holder;
      ConstraintLayout eatinHolder = ViewBindings.findChildViewById(rootView, id);
      if (eatinHolder == null) {
        break missingId;
      }

      id = R.id.eatin_list;
      RecyclerView eatinList = ViewBindings.findChildViewById(rootView, id);
      if (eatinList == null) {
        break missingId;
      }

      id = R.id.eatin_separator;
      View eatinSeparator = ViewBindings.findChildViewById(rootView, id);
      if (eatinSeparator == null) {
        break missingId;
      }

      id = R.id.eatin_title;
      AppCompatTextView eatinTitle = ViewBindings.findChildViewById(rootView, id);
      if (eatinTitle == null) {
        break missingId;
      }

      id = R.id.end_separator;
      View endSeparator = ViewBindings.findChildViewById(rootView, id);
      if (endSeparator == null) {
        break missingId;
      }

      id = R.id.header_holder;
      ConstraintLayout headerHolder = ViewBindings.findChildViewById(rootView, id);
      if (headerHolder == null) {
        break missingId;
      }

      id = R.id.orders_history_page_btn;
      MaterialButton ordersHistoryPageBtn = ViewBindings.findChildViewById(rootView, id);
      if (ordersHistoryPageBtn == null) {
        break missingId;
      }

      id = R.id.search_customer_btn;
      MaterialButton searchCustomerBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchCustomerBtn == null) {
        break missingId;
      }

      id = R.id.start_separator;
      View startSeparator = ViewBindings.findChildViewById(rootView, id);
      if (startSeparator == null) {
        break missingId;
      }

      id = R.id.statuses;
      MaterialSpinner statuses = ViewBindings.findChildViewById(rootView, id);
      if (statuses == null) {
        break missingId;
      }

      id = R.id.takeout_holder;
      ConstraintLayout takeoutHolder = ViewBindings.findChildViewById(rootView, id);
      if (takeoutHolder == null) {
        break missingId;
      }

      id = R.id.takeout_list;
      RecyclerView takeoutList = ViewBindings.findChildViewById(rootView, id);
      if (takeoutList == null) {
        break missingId;
      }

      id = R.id.takeout_separator;
      View takeoutSeparator = ViewBindings.findChildViewById(rootView, id);
      if (takeoutSeparator == null) {
        break missingId;
      }

      id = R.id.takeout_title;
      AppCompatTextView takeoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (takeoutTitle == null) {
        break missingId;
      }

      // Last of the lookups. Checks follow field-name order, so if both takeout_list and
      // top_separator are absent, the exception names takeout_list.
      id = R.id.top_separator;
      View topSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topSeparator == null) {
        break missingId;
      }

      // Reached only after all 24 child lookups found a view. rootView is cast here but was never
      // looked up itself.
      return new FragmentOrdersHistoryBinding((ConstraintLayout) rootView, customerHolder,
          customerMobile, customerName, date, dateHolder, deliveryHolder, deliveryList,
          deliverySeparator, deliveryTitle, eatinHolder, eatinList, eatinSeparator, eatinTitle,
          endSeparator, headerHolder, ordersHistoryPageBtn, searchCustomerBtn, startSeparator,
          statuses, takeoutHolder, takeoutList, takeoutSeparator, takeoutTitle, topSeparator);
    }
    // The full resource name is reported, e.g. "com.dradalix.android:id/top_separator".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that tolerate a missing view must catch that
    // type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
