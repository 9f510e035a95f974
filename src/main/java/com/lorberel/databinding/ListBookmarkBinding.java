// Written as the data-binding build generates it from layout/list_bookmark.xml.
package com.lorberel.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

/**
 * One row as five views: the card, two icons, and the site name and URL texts. The fields are
 * final and filled once by the constructor, so a holder keeps them for the row's life instead of
 * searching the tree on each bind.
 */
public abstract class ListBookmarkBinding extends ViewDataBinding {
  @NonNull
  public final CardView cvListBookmark;

  @NonNull
  public final ImageView listIvBookmark;

  @NonNull
  public final ImageView listIvBookmarkClose;

  @NonNull
  public final TextView listTvBookmarkSiteName;

  @NonNull
  public final TextView listTvBookmarkSiteUrl;

  /**
   * The two ImageViews come in order, listIvBookmark then listIvBookmarkClose. Swapping them would
   * still type-check but wire up the wrong views.
   */
  protected ListBookmarkBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView cvListBookmark, ImageView listIvBookmark, ImageView listIvBookmarkClose, TextView listTvBookmarkSiteName, TextView listTvBookmarkSiteUrl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cvListBookmark = cvListBookmark;
    this.listIvBookmark = listIvBookmark;
    this.listIvBookmarkClose = listIvBookmarkClose;
    this.listTvBookmarkSiteName = listTvBookmarkSiteName;
    this.listTvBookmarkSiteUrl = listTvBookmarkSiteUrl;
  }
}
