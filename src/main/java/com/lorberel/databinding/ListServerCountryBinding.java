// Written as the data-binding build generates it from layout/list_server_country.xml.
package com.lorberel.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the four views of one row: two images and the name and region texts. The constructor sets
 * them once, and they are exposed as final fields for whoever fills the row.
 */
public abstract class ListServerCountryBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivStatus;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRegion;

  /**
   * The two images share a type, as do the two texts, so only argument order keeps ivIcon apart
   * from ivStatus and tvName apart from tvRegion.
   */
  protected ListServerCountryBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivIcon, ImageView ivStatus, TextView tvName, TextView tvRegion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivIcon = ivIcon;
    this.ivStatus = ivStatus;
    this.tvName = tvName;
    this.tvRegion = tvRegion;
  }
}
