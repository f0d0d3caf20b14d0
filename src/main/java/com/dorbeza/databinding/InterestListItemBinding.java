/*
 * Declares the typed holder for interest_list_item: a single TextView button and three bindable
 * slots for a SubscriptionViewModel, a Topic and an int position. The static inflate and bind
 * helpers hand this layout id to ViewDataBinding, which returns the concrete subclass implementing
 * the abstract setters. The getters return the protected fields that subclass writes.
 */
package com.dorbeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorbeza.R;
import com.dorbeza.model.Topic;
import com.dorbeza.viewmodel.SubscriptionViewModel;

public abstract class InterestListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnInterestType;

  @Bindable
  protected SubscriptionViewModel mVm;

  @Bindable
  protected Topic mItem;

  @Bindable
  protected int mPosition;

  /**
   * btnInterestType is the only view field. _localFieldCount sets how many observable slots the
   * base class tracks.
   */
  protected InterestListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnInterestType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnInterestType = btnInterestType;
  }

  public abstract void setVm(@Nullable SubscriptionViewModel vm);

  @Nullable
  public SubscriptionViewModel getVm() {
    return mVm;
  }

  public abstract void setItem(@Nullable Topic item);

  @Nullable
  public Topic getItem() {
    return mItem;
  }

  /**
   * The position is a primitive, so getPosition returns 0, not null, before any set.
   */
  public abstract void setPosition(int position);

  public int getPosition() {
    return mPosition;
  }

  /**
   * Uses the default component. attachToRoot chooses between adding the row to root and only
   * taking layout params from it.
   */
  @NonNull
  public static InterestListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InterestListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<InterestListItemBinding>inflateInternal(inflater, R.layout.interest_list_item, root, attachToRoot, component);
  }

  /**
   * Inflates detached, with a null parent and attachToRoot false.
   */
  @NonNull
  public static InterestListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static InterestListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<InterestListItemBinding>inflateInternal(inflater, R.layout.interest_list_item, null, false, component);
  }

  /**
   * Binds a view already inflated from interest_list_item. The cast narrows the base result.
   */
  public static InterestListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InterestListItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (InterestListItemBinding)bind(component, view, R.layout.interest_list_item);
  }
}
