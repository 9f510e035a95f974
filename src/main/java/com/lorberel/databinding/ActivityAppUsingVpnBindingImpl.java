// Written as the data-binding build generates it from layout/activity_app_using_vpn.xml.
package com.lorberel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.lorberel.R;

public class ActivityAppUsingVpnBindingImpl extends ActivityAppUsingVpnBinding {
  /**
   * Maps each view id to its slot in the bindings array, using slots 1 to 3; no id takes slot 0.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ivAllAppStatus, 1);
    sViewsWithIds.put(R.id.recyclerView, 2);
    sViewsWithIds.put(R.id.tvVpnUsed, 3);
  }

  public ActivityAppUsingVpnBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Four slots, one more than the highest slot number, so index 3 exists for the cast below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sViewsWithIds));
  }

  private ActivityAppUsingVpnBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast must match the slot that the static table gives that id; a mismatch fails with
    // ClassCastException when the binding is built.
    super(bindingComponent, root, 0, (SwitchCompat) bindings[1], (RecyclerView) bindings[2], (TextView) bindings[3]);
    invalidateAll();
  }
}
