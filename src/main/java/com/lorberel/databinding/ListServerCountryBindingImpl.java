// Written as the data-binding build generates it from layout/list_server_country.xml.
package com.lorberel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.lorberel.R;

public class ListServerCountryBindingImpl extends ListServerCountryBinding {
  /**
   * The slot numbers 1 to 4 must agree with the indexes cast in the private constructor.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ivIcon, 1);
    sViewsWithIds.put(R.id.ivStatus, 2);
    sViewsWithIds.put(R.id.tvName, 3);
    sViewsWithIds.put(R.id.tvRegion, 4);
  }

  public ListServerCountryBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Five slots hold four mapped views, whose indexes start at 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sViewsWithIds));
  }

  private ListServerCountryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[1], (ImageView) bindings[2], (TextView) bindings[3], (TextView) bindings[4]);
    // Marks all bindings dirty. No variables are declared, so binding changes nothing in the row,
    // and holders set the texts and images themselves.
    invalidateAll();
  }
}
