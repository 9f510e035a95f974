// Written as the data-binding build generates it from layout/fragment_tutorial.xml.
package com.lorberel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.lorberel.R;
import com.lorberel.models.TutorialBean;

public class FragmentTutorialBindingImpl extends FragmentTutorialBinding {
  /**
   * Maps each view id of the layout to its slot in the array that mapBindings fills. The private
   * constructor reads back slots 1 to 3, so the two lists must stay in step.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.imgBackground, 1);
    sViewsWithIds.put(R.id.tvDesc, 2);
    sViewsWithIds.put(R.id.tvTitle, 3);
  }

  public FragmentTutorialBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sViewsWithIds));
  }

  private FragmentTutorialBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields means no observable is watched, so the views change only through setData.
    super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
    invalidateAll();
  }

  @Override
  public void setData(@Nullable TutorialBean data) {
    this.mData = data;
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    TutorialBean data = mData;
    // A null TutorialBean clears both texts. The description comes from getDisc, and
    // executeBindings never sets imgBackground.
    this.tvTitle.setText(data != null ? data.getTitle() : null);
    this.tvDesc.setText(data != null ? data.getDisc() : null);
  }
}
