// Written as the data-binding build generates it from layout/activity_main.xml.
package com.lorberel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import com.lorberel.R;

public class ActivityMainBindingImpl extends ActivityMainBinding {
  /**
   * Id-to-slot table built once per class load, using slots 1 to 8 in the same order as the
   * superclass constructor's view parameters.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnBrowser, 1);
    sViewsWithIds.put(R.id.btnHomeConnect, 2);
    sViewsWithIds.put(R.id.btnServer, 3);
    sViewsWithIds.put(R.id.btnSpeedTest, 4);
    sViewsWithIds.put(R.id.btnTorBrowser, 5);
    sViewsWithIds.put(R.id.llVpnPlans, 6);
    sViewsWithIds.put(R.id.tvServer, 7);
    sViewsWithIds.put(R.id.tvVersion, 8);
  }

  public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Nine slots cover indices 0 to 8; raising a slot number in the table means raising this count
    // too.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sViewsWithIds));
  }

  private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot numbers decide which view each cast receives; bindings[2], for example, must be the
    // AppCompatImageView registered under btnHomeConnect.
    super(bindingComponent, root, 0, (AppCompatButton) bindings[1], (AppCompatImageView) bindings[2], (AppCompatButton) bindings[3], (AppCompatButton) bindings[4], (AppCompatButton) bindings[5], (LinearLayout) bindings[6], (TextView) bindings[7], (TextView) bindings[8]);
    // Requests the first binding pass once all fields are set.
    invalidateAll();
  }
}
