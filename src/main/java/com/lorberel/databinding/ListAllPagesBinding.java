// Written as the data-binding build generates it from layout/list_all_pages.xml.
package com.lorberel.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

/**
 * The four views of one row: the card, the delete icon, the page name and the URL text. They are
 * found once at inflation and handed over by the subclass, so holders reach them without repeated
 * view lookups.
 */
public abstract class ListAllPagesBinding extends ViewDataBinding {
  @NonNull
  public final CardView listAllpagecv;

  @NonNull
  public final ImageView listAllpagesIvDelete;

  @NonNull
  public final TextView listAllpagesTvPageName;

  @NonNull
  public final TextView listAllpagesTvurl;

  /**
   * The argument order must match the order in which the subclass casts bindings[1] to
   * bindings[4].
   */
  protected ListAllPagesBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView listAllpagecv, ImageView listAllpagesIvDelete, TextView listAllpagesTvPageName, TextView listAllpagesTvurl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listAllpagecv = listAllpagecv;
    this.listAllpagesIvDelete = listAllpagesIvDelete;
    this.listAllpagesTvPageName = listAllpagesTvPageName;
    this.listAllpagesTvurl = listAllpagesTvurl;
  }
}
