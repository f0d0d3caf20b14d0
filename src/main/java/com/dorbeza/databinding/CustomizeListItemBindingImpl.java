/*
 * Keeps one row's TextView in step with its Interest. setItem1 stores the item, registers it in
 * observable slot 0 and marks it dirty; a later executeBindings copies item.getInterest() into
 * txtInterest. The dirty state is a bit mask guarded by synchronized(this): 0x1 means a new item
 * or a whole-object change, 0x4 means field 3 of the item changed, and 0x8 means a full
 * invalidate.
 */
package com.dorbeza.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CustomizeListItemBindingImpl extends CustomizeListItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  /**
   * Starts with every bit set. The constructor's invalidateAll replaces this with 0x8 before any
   * binding runs.
   */
  private long mDirtyFlags = -1L;

  public CustomizeListItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings fills a two-entry array from tagged views, since there is no include or id
    // table: index 0 is the row and index 1 is the TextView.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private CustomizeListItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.TextView) bindings[1]
        );
    this.interestItem.setTag(null);
    this.txtInterest.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x8L;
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
    // Only ids 7 and 5 are accepted. Any other id returns false, so the caller knows the variable
    // was not set here.
    if (7 == variableId) {
      setPosition1((int) variable);
    }
    else if (5 == variableId) {
      setItem1((com.dorbeza.model.Interest) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  public void setPosition1(int Position) {
    this.mPosition1 = Position;
  }

  public void setItem1(@Nullable com.dorbeza.model.Interest Item) {
    // Ties slot 0 to the new item, so the item's property changes arrive in onFieldChange with
    // localFieldId 0.
    updateRegistration(0, Item);
    this.mItem1 = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeItem1((com.dorbeza.model.Interest) object, fieldId);
    }
    return false;
  }
  private boolean onChangeItem1(com.dorbeza.model.Interest Item, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 3) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reading and zeroing the mask inside one lock means changes made during this pass land in a
      // fresh mask for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.dorbeza.model.Interest item1 = mItem1;
    java.lang.String itemInterest = null;

    // Mask 0xd is 0x1|0x4|0x8. Example: after setItem1 the flags are 0x1, and 0x1 & 0xd = 1, so
    // the text is refreshed. A null item leaves itemInterest null, and that null is what setText
    // receives.
    if ((dirtyFlags & 0xdL) != 0) {

      if (item1 != null) {
        // read item.interest
        itemInterest = item1.getInterest();
      }
    }
    if ((dirtyFlags & 0xdL) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtInterest, itemInterest);
    }
  }
}
