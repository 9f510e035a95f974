// Written as the data-binding build generates it from layout/item_puchase_plan_info.xml.
package com.lorberel.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Keeps the image and text view of one row. Both are final and set only by this constructor, which
 * the subclass calls with views taken from the inflated layout.
 */
public abstract class ItemPuchasePlanInfoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  protected ItemPuchasePlanInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imageView, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.textView = textView;
  }
}
