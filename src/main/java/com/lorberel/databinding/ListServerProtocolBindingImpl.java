// Written as the data-binding build generates it from layout/list_server_protocol.xml.
package com.lorberel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.lorberel.R;

public class ListServerProtocolBindingImpl extends ListServerProtocolBinding {
  /**
   * Maps tvTitle to slot 1. The array from mapBindings has two slots, so index 1 exists.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tvTitle, 1);
  }

  public ListServerProtocolBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sViewsWithIds));
  }

  private ListServerProtocolBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[1]);
    // Flags all bindings dirty so the first pass runs. With nothing declared for binding, the
    // title text comes from callers.
    invalidateAll();
  }
}
