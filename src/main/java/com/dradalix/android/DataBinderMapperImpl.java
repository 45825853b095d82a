/*
 * Lets the data-binding library turn an inflated view into the generated binding object for its
 * layout, and answer the related reverse lookups. getDataBinder maps a resource layout id through
 * INTERNAL_LAYOUT_ID_LOOKUP to a local index from 1 to 16, then the matching switch case checks
 * the root view's tag string and constructs that layout's BindingImpl. getLayoutId goes the other
 * way, from a tag string to a resource layout id, through the lazily built InnerLayoutIdLookup
 * table. convertBrIdToString turns a binding variable index into its name, and collectDependencies
 * hands back the library's base-adapters mapper. The three tables and the switch must list the
 * same layouts and tag strings, or the lookups disagree.
 */
package com.dradalix.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dradalix.android.databinding.DialogInternetConnectionBindingImpl;
import com.dradalix.android.databinding.DialogLoadingBindingImpl;
import com.dradalix.android.databinding.DialogOrderDetailsBindingImpl;
import com.dradalix.android.databinding.DialogPrintBindingImpl;
import com.dradalix.android.databinding.DisplaySecondaryMainBindingImpl;
import com.dradalix.android.databinding.FragmentPayBindingImpl;
import com.dradalix.android.databinding.FragmentPrinterSetupBindingImpl;
import com.dradalix.android.databinding.FragmentSplashBindingImpl;
import com.dradalix.android.databinding.LayoutFailedBindingImpl;
import com.dradalix.android.databinding.LayoutFeatureDisableBindingImpl;
import com.dradalix.android.databinding.LayoutHomeCartBindingImpl;
import com.dradalix.android.databinding.LayoutHomeMenuBindingImpl;
import com.dradalix.android.databinding.LayoutHomeWaiterRecentOrdersBindingImpl;
import com.dradalix.android.databinding.LayoutLoadingBindingImpl;
import com.dradalix.android.databinding.LayoutPaymentContextBindingImpl;
import com.dradalix.android.databinding.LayoutTryAgainBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 can only
   * mean that the layout is not handled here. Each constant is used once as a lookup value and
   * once as a switch case label.
   */
  private static final int LAYOUT_DIALOGINTERNETCONNECTION = 1;

  private static final int LAYOUT_DIALOGLOADING = 2;

  private static final int LAYOUT_DIALOGORDERDETAILS = 3;

  private static final int LAYOUT_DIALOGPRINT = 4;

  private static final int LAYOUT_DISPLAYSECONDARYMAIN = 5;

  private static final int LAYOUT_FRAGMENTPAY = 6;

  private static final int LAYOUT_FRAGMENTPRINTERSETUP = 7;

  private static final int LAYOUT_FRAGMENTSPLASH = 8;

  private static final int LAYOUT_LAYOUTFAILED = 9;

  private static final int LAYOUT_LAYOUTFEATUREDISABLE = 10;

  private static final int LAYOUT_LAYOUTHOMECART = 11;

  private static final int LAYOUT_LAYOUTHOMEMENU = 12;

  private static final int LAYOUT_LAYOUTHOMEWAITERRECENTORDERS = 13;

  private static final int LAYOUT_LAYOUTLOADING = 14;

  private static final int LAYOUT_LAYOUTPAYMENTCONTEXT = 15;

  private static final int LAYOUT_LAYOUTTRYAGAIN = 16;

  /**
   * Resource layout ids are large generated ints, so they are mapped to the small indexes above to
   * drive the switch. The capacity of 16 equals the number of entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // A layout added here without a matching switch case would be recognized but fall out of the
    // switch and return null. It would also need a tag entry in InnerLayoutIdLookup for
    // getLayoutId to find it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_internet_connection, LAYOUT_DIALOGINTERNETCONNECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_loading, LAYOUT_DIALOGLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_order_details, LAYOUT_DIALOGORDERDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_print, LAYOUT_DIALOGPRINT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.display_secondary_main, LAYOUT_DISPLAYSECONDARYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pay, LAYOUT_FRAGMENTPAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_printer_setup, LAYOUT_FRAGMENTPRINTERSETUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_splash, LAYOUT_FRAGMENTSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_failed, LAYOUT_LAYOUTFAILED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_feature_disable, LAYOUT_LAYOUTFEATUREDISABLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_home_cart, LAYOUT_LAYOUTHOMECART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_home_menu, LAYOUT_LAYOUTHOMEMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_home_waiter_recent_orders, LAYOUT_LAYOUTHOMEWAITERRECENTORDERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_loading, LAYOUT_LAYOUTLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_payment_context, LAYOUT_LAYOUTPAYMENTCONTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_try_again, LAYOUT_LAYOUTTRYAGAIN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id gives 0, skips the whole block and ends at the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is only read once the layout id is known to belong to this mapper, so views of
      // other layouts are never checked.
      final Object tag = view.getTag();
      // A recognized layout with no tag is treated as an error and throws, not as an unknown
      // layout that returns null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Example: layoutId R.layout.fragment_pay maps to 6, which selects case LAYOUT_FRAGMENTPAY;
      // the tag "layout/fragment_pay_0" builds a FragmentPayBindingImpl, while any other tag, such
      // as "layout/fragment_pay_1", throws.
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGINTERNETCONNECTION: {
          if ("layout/dialog_internet_connection_0".equals(tag)) {
            return new DialogInternetConnectionBindingImpl(component, view);
          }
          // Each case accepts exactly one tag string, the layout path with the "_0" suffix, and
          // these are the same strings used as keys in InnerLayoutIdLookup. Any other tag throws
          // an IllegalArgumentException that includes the received value.
          throw new IllegalArgumentException("The tag for dialog_internet_connection is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGLOADING: {
          if ("layout/dialog_loading_0".equals(tag)) {
            return new DialogLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGORDERDETAILS: {
          if ("layout/dialog_order_details_0".equals(tag)) {
            return new DialogOrderDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_order_details is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPRINT: {
          if ("layout/dialog_print_0".equals(tag)) {
            return new DialogPrintBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_print is invalid. Received: " + tag);
        }
        case  LAYOUT_DISPLAYSECONDARYMAIN: {
          if ("layout/display_secondary_main_0".equals(tag)) {
            return new DisplaySecondaryMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for display_secondary_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPAY: {
          if ("layout/fragment_pay_0".equals(tag)) {
            return new FragmentPayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pay is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPRINTERSETUP: {
          if ("layout/fragment_printer_setup_0".equals(tag)) {
            return new FragmentPrinterSetupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_printer_setup is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSPLASH: {
          if ("layout/fragment_splash_0".equals(tag)) {
            return new FragmentSplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFAILED: {
          if ("layout/layout_failed_0".equals(tag)) {
            return new LayoutFailedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_failed is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFEATUREDISABLE: {
          if ("layout/layout_feature_disable_0".equals(tag)) {
            return new LayoutFeatureDisableBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_feature_disable is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTHOMECART: {
          if ("layout/layout_home_cart_0".equals(tag)) {
            return new LayoutHomeCartBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_home_cart is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTHOMEMENU: {
          if ("layout/layout_home_menu_0".equals(tag)) {
            return new LayoutHomeMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_home_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTHOMEWAITERRECENTORDERS: {
          if ("layout/layout_home_waiter_recent_orders_0".equals(tag)) {
            return new LayoutHomeWaiterRecentOrdersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_home_waiter_recent_orders is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLOADING: {
          if ("layout/layout_loading_0".equals(tag)) {
            return new LayoutLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPAYMENTCONTEXT: {
          if ("layout/layout_payment_context_0".equals(tag)) {
            return new LayoutPaymentContextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_payment_context is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTRYAGAIN: {
          if ("layout/layout_try_again_0".equals(tag)) {
            return new LayoutTryAgainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_try_again is invalid. Received: " + tag);
        }
      }
    }
    // Only reached when the layout id is not in the lookup table, because every one of the 16
    // indexes has a case that either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other views in the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for a recognized layout id this method either throws on a
      // missing tag or falls through to return null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns the same 0 as an unknown tag, so 0 is the single "no layout" result.
    if (tag == null) {
      return 0;
    }
    // Touching InnerLayoutIdLookup here is what triggers its static initializer, so its map is
    // only built the first time a tag is looked up.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A missing key gives a null Integer, which is turned into 0 instead of being unboxed, because
    // unboxing null would throw a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an absent key, so any localId other than 0 or 1 yields
    // null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 fits the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The fully qualified name is needed because the library's mapper has the same simple name as
    // this class.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Maps binding variable indexes to their names: 0 is "_all" and 1 is "color". The capacity of 2
   * matches these two entries.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "color");
    }
  }

  /**
   * Maps tag strings to resource layout ids, the reverse of the tag checks in getDataBinder. Its
   * keys must stay identical to the strings in the switch cases, or getLayoutId would name a
   * layout whose binding then fails its tag check.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(16);

    static {
      sKeys.put("layout/dialog_internet_connection_0", R.layout.dialog_internet_connection);
      sKeys.put("layout/dialog_loading_0", R.layout.dialog_loading);
      sKeys.put("layout/dialog_order_details_0", R.layout.dialog_order_details);
      sKeys.put("layout/dialog_print_0", R.layout.dialog_print);
      sKeys.put("layout/display_secondary_main_0", R.layout.display_secondary_main);
      sKeys.put("layout/fragment_pay_0", R.layout.fragment_pay);
      sKeys.put("layout/fragment_printer_setup_0", R.layout.fragment_printer_setup);
      sKeys.put("layout/fragment_splash_0", R.layout.fragment_splash);
      sKeys.put("layout/layout_failed_0", R.layout.layout_failed);
      sKeys.put("layout/layout_feature_disable_0", R.layout.layout_feature_disable);
      sKeys.put("layout/layout_home_cart_0", R.layout.layout_home_cart);
      sKeys.put("layout/layout_home_menu_0", R.layout.layout_home_menu);
      sKeys.put("layout/layout_home_waiter_recent_orders_0", R.layout.layout_home_waiter_recent_orders);
      sKeys.put("layout/layout_loading_0", R.layout.layout_loading);
      sKeys.put("layout/layout_payment_context_0", R.layout.layout_payment_context);
      sKeys.put("layout/layout_try_again_0", R.layout.layout_try_again);
    }
  }
}
