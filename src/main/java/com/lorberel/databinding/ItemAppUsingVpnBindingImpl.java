// Written as the data-binding build generates it from layout/item_app_using_vpn.xml.
package com.lorberel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import com.lorberel.R;

public class ItemAppUsingVpnBindingImpl extends ItemAppUsingVpnBinding {
  /**
   * Maps each view id to an array slot. These slot numbers must match the indexes cast in the
   * private constructor, or a view lands in the wrong field or fails its cast.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ivIcon, 1);
    sViewsWithIds.put(R.id.ivStatus, 2);
    sViewsWithIds.put(R.id.tvName, 3);
  }

  public ItemAppUsingVpnBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Four slots: indexes 1 to 3 hold the mapped views, and this class never reads slot 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sViewsWithIds));
  }

  private ItemAppUsingVpnBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[1], (SwitchCompat) bindings[2], (TextView) bindings[3]);
    invalidateAll();
  }
}
