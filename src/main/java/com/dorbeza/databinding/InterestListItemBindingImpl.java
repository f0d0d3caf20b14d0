/*
 * Binds one interest row, a single TextView, to a topic item, a subscription view model and a list
 * position. Each setter stores its value, marks a dirty bit and asks for a rebind. executeBindings
 * later reads and clears those bits and updates only the parts of the view that depend on the
 * changed values. A click on the row is sent through mCallback1 to _internalCallbackOnClick, which
 * passes the current item and position to the view model.
 */
package com.dorbeza.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Only one click source exists (callback id 1), so the click handler ignores sourceId.
 */
public class InterestListItemBindingImpl extends InterestListItemBinding implements com.dorbeza.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // dirty flag
    private long mDirtyFlags = -1L;

    public InterestListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps exactly one view from the root layout, which becomes bindings[0].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private InterestListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[0]
            );
        this.btnInterestType.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.dorbeza.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so this replaces any pending bits with only the 0x8
                // bit. executeBindings then reattaches the listener and reapplies the text and
                // selection styling.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // These ids match the ones each setter passes to notifyPropertyChanged. An unknown id
        // returns false and leaves every field untouched.
        if (9 == variableId) {
            setVm((com.dorbeza.viewmodel.SubscriptionViewModel) variable);
        }
        else if (4 == variableId) {
            setItem((com.dorbeza.model.Topic) variable);
        }
        else if (6 == variableId) {
            setPosition((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.dorbeza.viewmodel.SubscriptionViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setItem(@Nullable com.dorbeza.model.Topic Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setPosition(int Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }




    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A setter that runs during this pass
        // sets new bits, which are applied on the next rebind and are not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemTopicTitle = null;
        boolean itemIsSelected = false;
        com.dorbeza.viewmodel.SubscriptionViewModel vm = mVm;
        com.dorbeza.model.Topic item = mItem;
        int position = mPosition;

        // 0xa is the item bit 0x2 plus the full bit 0x8. A change to vm or position alone (0x1 or
        // 0x4) does not touch the view, because those values are read only at click time. A null
        // item passes a null title and false for selected to the adapters.
        if ((dirtyFlags & 0xaL) != 0) {



                if (item != null) {
                    // read item.topicTitle
                    itemTopicTitle = item.getTopicTitle();
                    // read item.isSelected()
                    itemIsSelected = item.isSelected();
                }
        }
        if ((dirtyFlags & 0x8L) != 0) {

            this.btnInterestType.setOnClickListener(mCallback1);
        }
        // Example: setItem alone gives flags 0x2. Then 0x2 & 0xa is nonzero, so the text and both
        // selection adapters run, while 0x2 & 0x8 is zero, so the listener is not set again.
        if ((dirtyFlags & 0xaL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnInterestType, itemTopicTitle);
            com.dorbeza.binding.NewsSubscriptionBindingKt.changeSelectionBackground(this.btnInterestType, itemIsSelected);
            com.dorbeza.binding.NewsSubscriptionBindingKt.changeTxtColor(this.btnInterestType, itemIsSelected);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // vm != null
        boolean vmJavaLangObjectNull = false;
        // vm
        com.dorbeza.viewmodel.SubscriptionViewModel vm = mVm;
        // item
        com.dorbeza.model.Topic item = mItem;
        // position
        int position = mPosition;

        // vm != null
        vmJavaLangObjectNull = (vm) != (null);
        // The fields are read when the click happens, not when binding ran. A click with no view
        // model does nothing, and item may still be null when it reaches clickListener.
        if (vmJavaLangObjectNull) {




            vm.clickListener(item, position);
        }
    }
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): item
        flag 2 (0x4L): position
        flag 3 (0x8L): null
    flag mapping end*/
}
