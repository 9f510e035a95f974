// Written as the data-binding build generates it from layout/activity_browser.xml.
package com.lorberel.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivityBrowserBindingImpl extends ActivityBrowserBinding {
  public ActivityBrowserBindingImpl(DataBindingComponent bindingComponent, View root) {
    // No view ids are mapped, so mapBindings gets a null table and one slot; the private
    // constructor ignores the resulting array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null));
  }

  private ActivityBrowserBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    // Requests the first binding pass.
    invalidateAll();
  }
}
