// Written as the data-binding build generates it from layout/item_app_using_vpn.xml.
package com.lorberel.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the three views of one row, found once when the binding is built. The subclass passes them
 * in, and nothing here sets any value on them.
 */
public abstract class ItemAppUsingVpnBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivIcon;

  /**
   * This switch's state is not bound here, so callers set and read it themselves.
   */
  @NonNull
  public final SwitchCompat ivStatus;

  @NonNull
  public final TextView tvName;

  protected ItemAppUsingVpnBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivIcon, SwitchCompat ivStatus, TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivIcon = ivIcon;
    this.ivStatus = ivStatus;
    this.tvName = tvName;
  }
}
