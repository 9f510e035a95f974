// Written as the data-binding build generates it from layout/list_bookmark.xml.
package com.lorberel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import com.lorberel.R;

public class ListBookmarkBindingImpl extends ListBookmarkBinding {
  /**
   * Five ids map to slots 1 to 5, which the private constructor reads back in the same order.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cvListBookmark, 1);
    sViewsWithIds.put(R.id.listIvBookmark, 2);
    sViewsWithIds.put(R.id.listIvBookmarkClose, 3);
    sViewsWithIds.put(R.id.listTvBookmarkSiteName, 4);
    sViewsWithIds.put(R.id.listTvBookmarkSiteUrl, 5);
  }

  public ListBookmarkBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Six slots, because the largest index used is 5 and the count must be one more than that.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sViewsWithIds));
  }

  private ListBookmarkBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots 2 and 3 are both ImageViews, so mixing up those two ids would not fail the cast. Only
    // the slot numbers keep them apart.
    super(bindingComponent, root, 0, (CardView) bindings[1], (ImageView) bindings[2], (ImageView) bindings[3], (TextView) bindings[4], (TextView) bindings[5]);
    invalidateAll();
  }
}
