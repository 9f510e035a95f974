// Written as the data-binding build generates it from layout/activity_tutorial.xml.
package com.lorberel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;
import com.lorberel.R;
import com.rd.PageIndicatorView;

public class ActivityTutorialBindingImpl extends ActivityTutorialBinding {
  /**
   * Slot table for the three id-bearing views; each number here must agree with the cast at the
   * same index in the private constructor.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnNext, 1);
    sViewsWithIds.put(R.id.pageIndicatorView, 2);
    sViewsWithIds.put(R.id.viewPager, 3);
  }

  public ActivityTutorialBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Four slots, so indices 1 to 3 exist; the table assigns nothing to index 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sViewsWithIds));
  }

  private ActivityTutorialBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (AppCompatButton) bindings[1], (PageIndicatorView) bindings[2], (ViewPager) bindings[3]);
    // Runs after the fields are set and requests the first binding pass.
    invalidateAll();
  }
}
