// Written as the data-binding build generates it from layout/fragment_purchase.xml.
package com.lorberel.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import com.android.billingclient.api.SkuDetails;
import androidx.viewpager.widget.ViewPager;

/**
 * Typed handles to the eleven id-bearing views of the purchase layout, plus a nullable SkuDetails
 * variable whose setter is left to the subclass.
 */
public abstract class FragmentPurchaseBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnWeek;

  @NonNull
  public final LinearLayout llMonth;

  @NonNull
  public final LinearLayout llWeek;

  @NonNull
  public final LinearLayout llYear;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvMore;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final TextView tvRestore;

  @NonNull
  public final TextView tvTermsOfUse;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Null until setDetail stores a value; FragmentPurchaseBindingImpl reads it when it binds the
   * price text.
   */
  @Nullable
  protected SkuDetails mDetail;

  /**
   * Eleven view arguments are stored in declared order. Six share the TextView type and three
   * share LinearLayout, so a swapped argument would compile and bind the wrong view.
   */
  protected FragmentPurchaseBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton btnWeek, LinearLayout llMonth, LinearLayout llWeek, LinearLayout llYear, TextView tvCancel, TextView tvMore, TextView tvPrice, TextView tvPrivacyPolicy, TextView tvRestore, TextView tvTermsOfUse, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnWeek = btnWeek;
    this.llMonth = llMonth;
    this.llWeek = llWeek;
    this.llYear = llYear;
    this.tvCancel = tvCancel;
    this.tvMore = tvMore;
    this.tvPrice = tvPrice;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvRestore = tvRestore;
    this.tvTermsOfUse = tvTermsOfUse;
    this.viewPager = viewPager;
  }

  /**
   * Implementations must store the value in mDetail, because getDetail returns that field.
   */
  public abstract void setDetail(@Nullable SkuDetails detail);

  /**
   * Returns the stored field as is, which may be null.
   */
  @Nullable
  public SkuDetails getDetail() {
    return mDetail;
  }
}
