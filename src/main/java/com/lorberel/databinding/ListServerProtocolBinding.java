// Written as the data-binding build generates it from layout/list_server_protocol.xml.
package com.lorberel.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Same single-title shape as the header binding, kept as its own type for this row. The title view
 * is final and set once.
 */
public abstract class ListServerProtocolBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvTitle;

  protected ListServerProtocolBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
  }
}
