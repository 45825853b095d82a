/*
 * Binds the row_payment card layout, whose MaterialCardView root holds amount, name, status and
 * type text views, using plain lookups with no observation or dirty tracking. Callers either
 * inflate through one of the inflate overloads or pass an existing view to bind. Both paths end in
 * bind, which looks up each child by ID and throws as soon as one is absent.
 */
package com.dradalix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dradalix.android.R;
import com.google.android.material.card.MaterialCardView;

public final class RowPaymentBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatTextView amount;

  @NonNull
  public final AppCompatTextView name;

  @NonNull
  public final AppCompatTextView status;

  @NonNull
  public final AppCompatTextView type;

  private RowPaymentBinding(@NonNull MaterialCardView rootView, @NonNull AppCompatTextView amount,
      @NonNull AppCompatTextView name, @NonNull AppCompatTextView status,
      @NonNull AppCompatTextView type) {
    this.rootView = rootView;
    this.amount = amount;
    this.name = name;
    this.status = status;
    this.type = type;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated without attaching, so the parent can still supply layout params; the view is
    // then added by hand, and attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.row_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowPaymentBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup breaks out of this block on its first miss with id still holding that view's
    // ID; the success path returns inside the block, so the code after it runs only on failure.
    // Example: if name is missing, id is R.id.name and the exception names it.
    missingId: {
      id = R.id.amount;
      AppCompatTextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.name;
      AppCompatTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.status;
      AppCompatTextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.type;
      AppCompatTextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The root must be a MaterialCardView; any other view type makes this cast throw.
      return new RowPaymentBinding((MaterialCardView) rootView, amount, name, status, type);
    }
    // Turns the numeric ID into its resource name so the message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
