// Written as the data-binding build generates it from layout/fragment_purchase.xml.
package com.lorberel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;
import androidx.annotation.Nullable;
import com.lorberel.R;
import com.android.billingclient.api.SkuDetails;

public class FragmentPurchaseBindingImpl extends FragmentPurchaseBinding {
  /**
   * Maps the eleven view ids to slots 1 to 11 of the bindings array, in the same order as the
   * superclass constructor's parameters.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnWeek, 1);
    sViewsWithIds.put(R.id.llMonth, 2);
    sViewsWithIds.put(R.id.llWeek, 3);
    sViewsWithIds.put(R.id.llYear, 4);
    sViewsWithIds.put(R.id.tvCancel, 5);
    sViewsWithIds.put(R.id.tvMore, 6);
    sViewsWithIds.put(R.id.tvPrice, 7);
    sViewsWithIds.put(R.id.tvPrivacyPolicy, 8);
    sViewsWithIds.put(R.id.tvRestore, 9);
    sViewsWithIds.put(R.id.tvTermsOfUse, 10);
    sViewsWithIds.put(R.id.viewPager, 11);
  }

  public FragmentPurchaseBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Twelve slots, one past the highest slot number, 11.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sViewsWithIds));
  }

  private FragmentPurchaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (AppCompatButton) bindings[1], (LinearLayout) bindings[2], (LinearLayout) bindings[3], (LinearLayout) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[8], (TextView) bindings[9], (TextView) bindings[10], (ViewPager) bindings[11]);
    invalidateAll();
  }

  @Override
  public void setDetail(@Nullable SkuDetails detail) {
    // Storing the value before invalidating means the next binding pass reads the new value.
    this.mDetail = detail;
    // Marks all bindings dirty, so the price text refreshes on the next pass rather than at once.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    // Copied to a local so that the null check and the read use the same value.
    SkuDetails detail = mDetail;
    // Only the price view is bound; a null detail passes null to setText, which shows empty text.
    this.tvPrice.setText(detail != null ? detail.getPrice() : null);
  }
}
