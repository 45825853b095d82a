/*
 * Gives typed access to the views of the fragment_home layout, so callers need no id lookups of
 * their own. Both inflate overloads build the view tree and pass it to bind. bind is also the
 * entry point for a tree that was inflated elsewhere. It finds each required child by id, wraps
 * the three included sub-layouts in their own bindings, and hands everything to the private
 * constructor. Binding is all-or-nothing: one missing id throws before any object exists, so a
 * half-filled binding is never returned.
 */
package com.dradalix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dradalix.android.R;

/**
 * A view binding object for the fragment_home layout.
 *
 * <p>Use the {@link #inflate} method to inflate the layout and bind this class to it, and use the {@link
 * #bind} method to bind the view binding class to an already inflated view.</p>
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts its argument to ConstraintLayout, so binding a tree whose
   * root is some other type throws ClassCastException, and only after every child lookup has
   * passed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as the nested binding built from the view found under cart_layout, not as that raw view,
   * so its children are reached through this object.
   */
  @NonNull
  public final LayoutHomeCartBinding cartLayout;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final View endSeparator;

  @NonNull
  public final LayoutHomeMenuBinding menuLayout;

  @NonNull
  public final LayoutHomeCounterRecentOrdersBinding recentOrdersLayout;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final View startSeparator;

  @NonNull
  public final AppCompatTextView versionBadge;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutHomeCartBinding cartLayout, @NonNull Guideline endGuideline,
      @NonNull View endSeparator, @NonNull LayoutHomeMenuBinding menuLayout,
      @NonNull LayoutHomeCounterRecentOrdersBinding recentOrdersLayout,
      @NonNull Guideline startGuideline, @NonNull View startSeparator,
      @NonNull AppCompatTextView versionBadge) {
    this.rootView = rootView;
    this.cartLayout = cartLayout;
    this.endGuideline = endGuideline;
    this.endSeparator = endSeparator;
    this.menuLayout = menuLayout;
    this.recentOrdersLayout = recentOrdersLayout;
    this.startGuideline = startGuideline;
    this.startSeparator = startSeparator;
    this.versionBadge = versionBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from the root's XML
    // attributes. Attaching always happens through the addView below, so attachToParent set to
    // true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cart_layout;
      View cartLayout = ViewBindings.findChildViewById(rootView, id);
      if (cartLayout == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before the later ids are
      // checked. Any failure inside it therefore surfaces ahead of a missing id further down.
      LayoutHomeCartBinding binding_cartLayout = LayoutHomeCartBinding.bind(cartLayout);

      id = R.id.end_guideline;
      // The generic lookup result is cast to the variable's type on assignment. A view with the
      // right id but a different class throws ClassCastException here rather than breaking out.
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.end_separator;
      View endSeparator = ViewBindings.findChildViewById(rootView, id);
      if (endSeparator == null) {
        break missingId;
      }

      id = R.id.menu_layout;
      View menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }
      LayoutHomeMenuBinding binding_menuLayout = LayoutHomeMenuBinding.bind(menuLayout);

      id = R.id.recent_orders_layout;
      View recentOrdersLayout = ViewBindings.findChildViewById(rootView, id);
      if (recentOrdersLayout == null) {
        break missingId;
      }
      LayoutHomeCounterRecentOrdersBinding binding_recentOrdersLayout = LayoutHomeCounterRecentOrdersBinding.bind(recentOrdersLayout);

      id = R.id.start_guideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.start_separator;
      View startSeparator = ViewBindings.findChildViewById(rootView, id);
      if (startSeparator == null) {
        break missingId;
      }

      id = R.id.version_badge;
      AppCompatTextView versionBadge = ViewBindings.findChildViewById(rootView, id);
      if (versionBadge == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. Arguments must follow the parameter order
      // exactly, because several share the View or Guideline type, and a swap would still compile
      // but bind the wrong widget.
      return new FragmentHomeBinding((ConstraintLayout) rootView, binding_cartLayout, endGuideline,
          endSeparator, binding_menuLayout, binding_recentOrdersLayout, startGuideline,
          startSeparator, versionBadge);
    }
    // The full resource name is reported, e.g. "com.dradalix.android:id/end_guideline".
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that want to survive a missing view have to catch this NullPointerException type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
