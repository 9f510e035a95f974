// Written as the data-binding build generates it from layout/activity_app_using_vpn.xml.
package com.lorberel.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Typed handles to the layout's three id-bearing views, each set once in the constructor and never
 * reassigned.
 */
public abstract class ActivityAppUsingVpnBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat ivAllAppStatus;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvVpnUsed;

  /**
   * The local field count goes straight to ViewDataBinding, and the views must arrive in switch,
   * list, text order, as the subclass passes them.
   */
  protected ActivityAppUsingVpnBinding(Object _bindingComponent, View _root, int _localFieldCount, SwitchCompat ivAllAppStatus, RecyclerView recyclerView, TextView tvVpnUsed) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAllAppStatus = ivAllAppStatus;
    this.recyclerView = recyclerView;
    this.tvVpnUsed = tvVpnUsed;
  }
}
