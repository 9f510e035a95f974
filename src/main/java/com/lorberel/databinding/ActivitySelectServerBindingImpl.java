// Written as the data-binding build generates it from layout/activity_select_server.xml.
package com.lorberel.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;

public class ActivitySelectServerBindingImpl extends ActivitySelectServerBinding {
  public ActivitySelectServerBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The null table and single slot reflect a layout with no id-bearing views; the private
    // constructor does not read the array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null));
  }

  private ActivitySelectServerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    // Requests the first binding pass.
    invalidateAll();
  }
}
