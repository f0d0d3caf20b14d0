/*
 * Binds the news subscription screen. The constructor maps fifteen views, the root scroll view
 * plus fourteen fields, and schedules a full bind. setViewModel sets bit 0x2 and requests a
 * rebind. executeBindings snapshots and clears the mask under synchronized(this), reads
 * getInterestAdapter() when a view model is present, and hands the RecyclerView and that adapter
 * to NewsSubscriptionBindingKt.setInterestAdapter. invalidateAll sets bit 0x4, and a whole-object
 * change of the TopicsCount observed in slot 0 sets bit 0x1.
 */
package com.dorbeza.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorbeza.R;

public class FragmentNewsSubscriptionBindingImpl extends FragmentNewsSubscriptionBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps layout ids to indexes in the bindings array. The root at index 0 and the RecyclerView
    // at index 1 are not listed, so mapBindings finds them through their binding tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.relativeLayout, 2);
    sViewsWithIds.put(R.id.cityscape, 3);
    sViewsWithIds.put(R.id.logo, 4);
    sViewsWithIds.put(R.id.tvSkip, 5);
    sViewsWithIds.put(R.id.toolbar, 6);
    sViewsWithIds.put(R.id.cs_onboarding_container, 7);
    sViewsWithIds.put(R.id.for_you_logo, 8);
    sViewsWithIds.put(R.id.welcome_note, 9);
    sViewsWithIds.put(R.id.welcome_desc, 10);
    sViewsWithIds.put(R.id.lr_view_topics, 11);
    sViewsWithIds.put(R.id.topic_selection_count, 12);
    sViewsWithIds.put(R.id.btnContinue, 13);
    sViewsWithIds.put(R.id.btnText, 14);
  }
  /**
   * The root NestedScrollView has no public field. It is held here so its tag can be cleared.
   */
  @NonNull
  private final androidx.core.widget.NestedScrollView mboundView0;

  private long mDirtyFlags = -1L;

  public FragmentNewsSubscriptionBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 15 is the array size: index 0 is the root, index 1 the RecyclerView, and indexes 2 to 14
    // come from sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }

  private FragmentNewsSubscriptionBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.LinearLayout) bindings[13]
        , (android.widget.TextView) bindings[14]
        , (android.widget.ImageView) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.LinearLayout) bindings[11]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        , (androidx.appcompat.widget.Toolbar) bindings[6]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[9]
        );
    this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
    // Only the two views located through binding tags have their tags cleared. Views found by id
    // are left as they are.
    this.mboundView0.setTag(null);
    this.rvInterestList.setTag(null);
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
    if (1 == variableId) {
      setCnt((com.dorbeza.model.TopicsCount) variable);
    }
    else if (8 == variableId) {
      setViewModel((com.dorbeza.viewmodel.SubscriptionViewModel) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  /**
   * Only stores the value. No dirty bit is set and no rebind is requested.
   */
  public void setCnt(@Nullable com.dorbeza.model.TopicsCount Cnt) {
    this.mCnt = Cnt;
  }

  /**
   * Sets bit 0x2 under the lock before requesting a rebind, so the pending pass sees the new
   * model.
   */
  public void setViewModel(@Nullable com.dorbeza.viewmodel.SubscriptionViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(8);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeCnt((com.dorbeza.model.TopicsCount) object, fieldId);
    }
    return false;
  }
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
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.dorbeza.viewmodel.SubscriptionViewModel viewModel = mViewModel;
    com.dorbeza.adapter.InterestAdapter viewModelInterestAdapter = null;

    // Mask 0x6 is 0x2|0x4, so only a new view model or a full invalidate refreshes the adapter.
    // Example: a TopicsCount change gives flags 0x1, and 0x1 & 0x6 = 0, so nothing is rebound.
    // setViewModel gives 0x2, and 0x2 & 0x6 = 2, so the adapter is read and set. With a null view
    // model the adapter passed is null.
    if ((dirtyFlags & 0x6L) != 0) {

          if (viewModel != null) {
            // read viewModel.interestAdapter
            viewModelInterestAdapter = viewModel.getInterestAdapter();
          }
    }
    if ((dirtyFlags & 0x6L) != 0) {

      com.dorbeza.binding.NewsSubscriptionBindingKt.setInterestAdapter(this.rvInterestList, viewModelInterestAdapter);
    }
  }
}
