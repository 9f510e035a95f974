// Written as the data-binding build generates it from layout/activity_browser.xml.
package com.lorberel.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityBrowserBinding extends ViewDataBinding {
  protected ActivityBrowserBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
