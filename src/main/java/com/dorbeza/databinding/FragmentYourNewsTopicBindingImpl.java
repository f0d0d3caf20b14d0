/*
 * Implements the topic screen binding, where no expression writes to a view. Both setters only
 * store their values, and executeBindings only clears the dirty mask. The constructor maps the
 * root by tag and the RecyclerView by id, clears the root's tag and schedules a full bind, so
 * hasPendingBindings reports true until that pass runs. invalidateAll sets bit 0x4, and a
 * whole-object change of the TopicsCount in slot 0 sets bit 0x1.
 */
package com.dorbeza.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorbeza.R;

public class FragmentYourNewsTopicBindingImpl extends FragmentYourNewsTopicBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the RecyclerView is looked up by id. The root at index 0 is found through its binding
    // tag.
    sViewsWithIds.put(R.id.rv_interest_list, 1);
  }

  private long mDirtyFlags = -1L;

  public FragmentYourNewsTopicBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The array has two entries: index 0 is the root ConstraintLayout and index 1 is the
    // RecyclerView.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private FragmentYourNewsTopicBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        );
    // Only the root's tag is cleared, because the RecyclerView was found by id.
    this.relativeLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (8 == variableId) {
      setViewModel((com.dorbeza.viewmodel.TopicCustomizationViewModel) variable);
    }
    else if (1 == variableId) {
      setCnt((com.dorbeza.model.TopicsCount) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  /**
   * Stores only; no dirty bit is set and no rebind is requested.
   */
  public void setViewModel(@Nullable com.dorbeza.viewmodel.TopicCustomizationViewModel ViewModel) {
    this.mViewModel = ViewModel;
  }

  public void setCnt(@Nullable com.dorbeza.model.TopicsCount Cnt) {
    this.mCnt = Cnt;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeCnt((com.dorbeza.model.TopicsCount) object, fieldId);
    }
    return false;
  }
  /**
   * Field id 0 means the whole object changed. Returning true lets the base class schedule a
   * rebind; any other field id returns false.
   */
  private boolean onChangeCnt(com.dorbeza.model.TopicsCount Cnt, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // nothing is bound in this layout; only clear the pending flags
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
