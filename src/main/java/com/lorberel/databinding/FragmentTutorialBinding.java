// Written as the data-binding build generates it from layout/fragment_tutorial.xml.
package com.lorberel.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.lorberel.models.TutorialBean;

/**
 * Typed handles to the tutorial page's background image, description and title, plus a nullable
 * TutorialBean variable.
 */
public abstract class FragmentTutorialBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgBackground;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  /**
   * Null until a subclass's setData stores a value.
   */
  @Nullable
  protected TutorialBean mData;

  /**
   * Views are stored in declared order; tvDesc and tvTitle share a type, so swapping them would
   * compile without error.
   */
  protected FragmentTutorialBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imgBackground, TextView tvDesc, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgBackground = imgBackground;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  public abstract void setData(@Nullable TutorialBean data);

  /**
   * Returns the stored bean as is, possibly null.
   */
  @Nullable
  public TutorialBean getData() {
    return mData;
  }
}
