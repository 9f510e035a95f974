// Written as the data-binding build generates it from layout/activity_tutorial.xml.
package com.lorberel.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;
import com.rd.PageIndicatorView;

/**
 * Typed handles to the tutorial layout's next button, page indicator and view pager, set once by
 * the constructor.
 */
public abstract class ActivityTutorialBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnNext;

  @NonNull
  public final PageIndicatorView pageIndicatorView;

  @NonNull
  public final ViewPager viewPager;

  /**
   * The arguments are stored in declared order, and the subclass fills them from slots 1, 2 and 3
   * of its bindings array.
   */
  protected ActivityTutorialBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton btnNext, PageIndicatorView pageIndicatorView, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.pageIndicatorView = pageIndicatorView;
    this.viewPager = viewPager;
  }
}
