// Written as the data-binding build generates it from layout/list_all_pages.xml.
package com.lorberel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import com.lorberel.R;

public class ListAllPagesBindingImpl extends ListAllPagesBinding {
  /**
   * Four ids map to slots 1 to 4. With a slot count of 5 in mapBindings, every mapped index fits
   * the array.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.listAllpagecv, 1);
    sViewsWithIds.put(R.id.listAllpagesIvDelete, 2);
    sViewsWithIds.put(R.id.listAllpagesTvPageName, 3);
    sViewsWithIds.put(R.id.listAllpagesTvurl, 4);
  }

  public ListAllPagesBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sViewsWithIds));
  }

  private ListAllPagesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast assumes the layout's view type for that id. A view of another type fails here with
    // a ClassCastException when the row is inflated.
    super(bindingComponent, root, 0, (CardView) bindings[1], (ImageView) bindings[2], (TextView) bindings[3], (TextView) bindings[4]);
    // Flags all bindings dirty so the first pass runs.
    invalidateAll();
  }
}
