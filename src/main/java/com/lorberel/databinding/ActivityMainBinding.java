// Written as the data-binding build generates it from layout/activity_main.xml.
package com.lorberel.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

/**
 * Typed handles to the eight id-bearing views of the main layout: four AppCompat buttons, one
 * image view (btnHomeConnect), a linear layout and two text views, all final and set once in the
 * constructor.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnBrowser;

  @NonNull
  public final AppCompatImageView btnHomeConnect;

  @NonNull
  public final AppCompatButton btnServer;

  @NonNull
  public final AppCompatButton btnSpeedTest;

  @NonNull
  public final AppCompatButton btnTorBrowser;

  @NonNull
  public final LinearLayout llVpnPlans;

  @NonNull
  public final TextView tvServer;

  @NonNull
  public final TextView tvVersion;

  /**
   * The eight view arguments are stored in their declared order, and the subclass must pass them
   * in exactly this order, because several share a type and a swapped argument would still
   * compile.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton btnBrowser, AppCompatImageView btnHomeConnect, AppCompatButton btnServer, AppCompatButton btnSpeedTest, AppCompatButton btnTorBrowser, LinearLayout llVpnPlans, TextView tvServer, TextView tvVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBrowser = btnBrowser;
    this.btnHomeConnect = btnHomeConnect;
    this.btnServer = btnServer;
    this.btnSpeedTest = btnSpeedTest;
    this.btnTorBrowser = btnTorBrowser;
    this.llVpnPlans = llVpnPlans;
    this.tvServer = tvServer;
    this.tvVersion = tvVersion;
  }
}
