/*
 * Declares the typed view fields of the fragment_pay layout as an abstract data-binding class, so
 * the layout can also hold variables and expressions handled by ViewDataBinding. Every inflate
 * overload ends in ViewDataBinding.inflateInternal with R.layout.fragment_pay, and both bind
 * overloads end in ViewDataBinding.bind with the same layout id. The shorter forms only add
 * DataBindingUtil.getDefaultComponent() as the component. The object returned is what data binding
 * maps to that layout, cast to this type, and its constructor call sets every field once. The
 * fields cover amount and cash-change inputs, payment lists, done and unpaid states, phone entry
 * and a QR image.
 */
package com.dradalix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalix.android.R;
import com.dradalix.android.ui.component.PriceEditText;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

/**
 * Abstract, so callers get instances from the static inflate and bind methods below rather than by
 * construction.
 */
public abstract class FragmentPayBinding extends ViewDataBinding {
  @NonNull
  public final PriceEditText amount;

  @NonNull
  public final AppCompatTextView amountLabel;

  @NonNull
  public final AppCompatTextView balancePrice;

  @NonNull
  public final PriceEditText cashAmount;

  @NonNull
  public final AppCompatTextView cashAmountLabel;

  @NonNull
  public final AppCompatTextView cashDots;

  /**
   * A ConstraintLayout Group. Setting its visibility applies to every view it references, so those
   * views can be shown or hidden together through this one field.
   */
  @NonNull
  public final Group cashGroup;

  @NonNull
  public final AppCompatTextView cashMinusLabel;

  @NonNull
  public final AppCompatTextView cashNotEnoughMessage;

  @NonNull
  public final AppCompatEditText change;

  @NonNull
  public final AppCompatTextView changeDots;

  @NonNull
  public final AppCompatTextView changeEqualLabel;

  @NonNull
  public final AppCompatTextView changeLabel;

  /**
   * Works the same way as cashGroup, but over its own set of referenced views.
   */
  @NonNull
  public final Group chicpayGroup;

  @NonNull
  public final MaterialButton closeBtn;

  @NonNull
  public final CountryCodePicker countryCode;

  @NonNull
  public final MaterialButton deleteBtn;

  @NonNull
  public final MaterialButton doneBtn;

  @NonNull
  public final MaterialButton donePrintBtn;

  /**
   * Guidelines draw nothing and only anchor constraints. They are exposed so code can move them at
   * run time, for example with setGuidelinePercent.
   */
  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final View endSeparator;

  @NonNull
  public final AppCompatTextView invoicePhoneNumber;

  @NonNull
  public final AppCompatTextView invoiceStatus;

  @NonNull
  public final ConstraintLayout loadingHolder;

  @NonNull
  public final NestedScrollView mainHolder;

  @NonNull
  public final AppCompatCheckBox moveToHistory;

  @NonNull
  public final AppCompatTextView paidPrice;

  @NonNull
  public final AppCompatTextView payAmountDots;

  @NonNull
  public final AppCompatTextView payMethodLabel;

  @NonNull
  public final RecyclerView payMethodList;

  @NonNull
  public final ConstraintLayout paymentAddHolder;

  /**
   * Held as the binding of an included layout, so its views are reached through this object rather
   * than as fields of this class.
   */
  @NonNull
  public final LayoutPaymentContextBinding paymentContext;

  @NonNull
  public final AppCompatTextView paymentDoneDescription;

  @NonNull
  public final ConstraintLayout paymentDoneHolder;

  @NonNull
  public final AppCompatImageView paymentDoneIcon;

  @NonNull
  public final AppCompatTextView paymentDoneMessage;

  @NonNull
  public final ConstraintLayout paymentHolder;

  @NonNull
  public final RecyclerView paymentList;

  @NonNull
  public final AppCompatTextView paymentName;

  @NonNull
  public final ConstraintLayout paymentUnpaidHolder;

  @NonNull
  public final AppCompatImageView paymentUnpaidIcon;

  @NonNull
  public final AppCompatTextView paymentUnpaidMessage;

  @NonNull
  public final AppCompatTextView paymentUnpaidPositions;

  @NonNull
  public final AppCompatTextView pendingPrice;

  @NonNull
  public final TextInputEditText phoneNumber;

  @NonNull
  public final TextInputLayout phoneNumberLayout;

  @NonNull
  public final AppCompatImageView qrImage;

  @NonNull
  public final MaterialButton saveBtn;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final View startSeparator;

  @NonNull
  public final AppCompatTextView totalPrice;

  /**
   * _localFieldCount goes to ViewDataBinding, which sizes its listeners for observed variables
   * from it. More than twenty parameters share the AppCompatTextView type, so argument order in
   * the caller must match this list exactly, or fields bind to the wrong text views without a
   * compile error.
   */
  protected FragmentPayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PriceEditText amount, AppCompatTextView amountLabel, AppCompatTextView balancePrice,
      PriceEditText cashAmount, AppCompatTextView cashAmountLabel, AppCompatTextView cashDots,
      Group cashGroup, AppCompatTextView cashMinusLabel, AppCompatTextView cashNotEnoughMessage,
      AppCompatEditText change, AppCompatTextView changeDots, AppCompatTextView changeEqualLabel,
      AppCompatTextView changeLabel, Group chicpayGroup, MaterialButton closeBtn,
      CountryCodePicker countryCode, MaterialButton deleteBtn, MaterialButton doneBtn,
      MaterialButton donePrintBtn, Guideline endGuideline, View endSeparator,
      AppCompatTextView invoicePhoneNumber, AppCompatTextView invoiceStatus,
      ConstraintLayout loadingHolder, NestedScrollView mainHolder, AppCompatCheckBox moveToHistory,
      AppCompatTextView paidPrice, AppCompatTextView payAmountDots, AppCompatTextView payMethodLabel,
      RecyclerView payMethodList, ConstraintLayout paymentAddHolder,
      LayoutPaymentContextBinding paymentContext, AppCompatTextView paymentDoneDescription,
      ConstraintLayout paymentDoneHolder, AppCompatImageView paymentDoneIcon,
      AppCompatTextView paymentDoneMessage, ConstraintLayout paymentHolder,
      RecyclerView paymentList, AppCompatTextView paymentName,
      ConstraintLayout paymentUnpaidHolder, AppCompatImageView paymentUnpaidIcon,
      AppCompatTextView paymentUnpaidMessage, AppCompatTextView paymentUnpaidPositions,
      AppCompatTextView pendingPrice, TextInputEditText phoneNumber,
      TextInputLayout phoneNumberLayout, AppCompatImageView qrImage, MaterialButton saveBtn,
      Guideline startGuideline, View startSeparator, AppCompatTextView totalPrice) {
    // Java requires the super call first. After it, each final field is assigned exactly once,
    // here.
    super(_bindingComponent, _root, _localFieldCount);
    this.amount = amount;
    this.amountLabel = amountLabel;
    this.balancePrice = balancePrice;
    this.cashAmount = cashAmount;
    this.cashAmountLabel = cashAmountLabel;
    this.cashDots = cashDots;
    this.cashGroup = cashGroup;
    this.cashMinusLabel = cashMinusLabel;
    this.cashNotEnoughMessage = cashNotEnoughMessage;
    this.change = change;
    this.changeDots = changeDots;
    this.changeEqualLabel = changeEqualLabel;
    this.changeLabel = changeLabel;
    this.chicpayGroup = chicpayGroup;
    this.closeBtn = closeBtn;
    this.countryCode = countryCode;
    this.deleteBtn = deleteBtn;
    this.doneBtn = doneBtn;
    this.donePrintBtn = donePrintBtn;
    this.endGuideline = endGuideline;
    this.endSeparator = endSeparator;
    this.invoicePhoneNumber = invoicePhoneNumber;
    this.invoiceStatus = invoiceStatus;
    this.loadingHolder = loadingHolder;
    this.mainHolder = mainHolder;
    this.moveToHistory = moveToHistory;
    this.paidPrice = paidPrice;
    this.payAmountDots = payAmountDots;
    this.payMethodLabel = payMethodLabel;
    this.payMethodList = payMethodList;
    this.paymentAddHolder = paymentAddHolder;
    this.paymentContext = paymentContext;
    this.paymentDoneDescription = paymentDoneDescription;
    this.paymentDoneHolder = paymentDoneHolder;
    this.paymentDoneIcon = paymentDoneIcon;
    this.paymentDoneMessage = paymentDoneMessage;
    this.paymentHolder = paymentHolder;
    this.paymentList = paymentList;
    this.paymentName = paymentName;
    this.paymentUnpaidHolder = paymentUnpaidHolder;
    this.paymentUnpaidIcon = paymentUnpaidIcon;
    this.paymentUnpaidMessage = paymentUnpaidMessage;
    this.paymentUnpaidPositions = paymentUnpaidPositions;
    this.pendingPrice = pendingPrice;
    this.phoneNumber = phoneNumber;
    this.phoneNumberLayout = phoneNumberLayout;
    this.qrImage = qrImage;
    this.saveBtn = saveBtn;
    this.startGuideline = startGuideline;
    this.startSeparator = startSeparator;
    this.totalPrice = totalPrice;
  }

  @NonNull
  public static FragmentPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes root and attachToRoot straight to inflateInternal, which handles attaching itself.
    // The component is whatever DataBindingUtil currently holds as its default, and that can be
    // null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The type argument fixes only the return type. The object inflateInternal yields is cast to
    // it, so a layout id that maps to another binding class fails with ClassCastException.
    return ViewDataBinding.<FragmentPayBinding>inflateInternal(inflater, R.layout.fragment_pay, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPayBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the layout is inflated without a container and not attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null root and false flag leave the result detached, and its root keeps no layout params
    // from any parent.
    return ViewDataBinding.<FragmentPayBinding>inflateInternal(inflater, R.layout.fragment_pay, null, false, component);
  }

  public static FragmentPayBinding bind(@NonNull View view) {
    // Binds an already inflated fragment_pay tree, using the current default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragmentPayBinding bind(@NonNull View view, @Nullable Object component) {
    // The explicit layout id tells ViewDataBinding which binding to build for view. The cast fails
    // with ClassCastException if that id maps to a different class.
    return (FragmentPayBinding)bind(component, view, R.layout.fragment_pay);
  }
}
