// Written as the data-binding build generates it from layout/list_server_header.xml.
package com.lorberel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.lorberel.R;

public class ListServerHeaderBindingImpl extends ListServerHeaderBinding {
  /**
   * Only tvTitle is mapped, to slot 1, which is why mapBindings gets a count of two.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tvTitle, 1);
  }

  public ListServerHeaderBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sViewsWithIds));
  }

  private ListServerHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields and a single TextView cast. A view of another type under that id fails
    // here.
    super(bindingComponent, root, 0, (TextView) bindings[1]);
    invalidateAll();
  }
}
