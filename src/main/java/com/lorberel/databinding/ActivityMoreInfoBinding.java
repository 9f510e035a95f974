// Written as the data-binding build generates it from layout/activity_more_info.xml.
package com.lorberel.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityMoreInfoBinding extends ViewDataBinding {
  protected ActivityMoreInfoBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
