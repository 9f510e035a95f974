// Written as the data-binding build generates it from layout/item_puchase_plan_info.xml.
package com.lorberel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.lorberel.R;

public class ItemPuchasePlanInfoBindingImpl extends ItemPuchasePlanInfoBinding {
  /**
   * Two ids go to slots 1 and 2, so mapBindings is asked for three slots. Adding a view means
   * raising that count too.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.imageView, 1);
    sViewsWithIds.put(R.id.textView, 2);
  }

  public ItemPuchasePlanInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sViewsWithIds));
  }

  private ItemPuchasePlanInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2]);
    // Marks all bindings dirty so the first pending-bindings pass runs. With no variables or local
    // fields, there is nothing for that pass to set.
    invalidateAll();
  }
}
