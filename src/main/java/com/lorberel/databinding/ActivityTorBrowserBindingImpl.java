// Written as the data-binding build generates it from layout/activity_tor_browser.xml.
package com.lorberel.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivityTorBrowserBindingImpl extends ActivityTorBrowserBinding {
  public ActivityTorBrowserBindingImpl(DataBindingComponent bindingComponent, View root) {
    // A null id table and one slot are enough here, since no field needs a view; the private
    // constructor leaves the array unread.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null));
  }

  private ActivityTorBrowserBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    // Requests the first binding pass.
    invalidateAll();
  }
}
