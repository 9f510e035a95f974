// Written as the data-binding build generates it from layout/activity_splash.xml.
package com.lorberel.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivitySplashBindingImpl extends ActivitySplashBinding {
  public ActivitySplashBindingImpl(DataBindingComponent bindingComponent, View root) {
    // No views are exposed by id, so the table is null, the array has one slot, and the private
    // constructor ignores it.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null));
  }

  private ActivitySplashBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    invalidateAll();
  }
}
