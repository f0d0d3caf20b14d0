/*
 * Declares the typed view holder for the customize_list_item layout: a row LinearLayout, its
 * TextView, and two bindable slots for an Interest and an int position. The static inflate and
 * bind helpers pass this layout id to ViewDataBinding, which returns the concrete subclass. That
 * subclass implements the abstract setters, and the getters here read the protected fields it
 * writes, so they return null or 0 until a value is set.
 */
package com.dorbeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorbeza.R;
import com.dorbeza.model.Interest;

public abstract class CustomizeListItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout interestItem;

  @NonNull
  public final TextView txtInterest;

  @Bindable
  protected Interest mItem1;

  @Bindable
  protected int mPosition1;

  /**
   * The subclass passes views it has already mapped. _localFieldCount is the number of observable
   * slots the base class tracks for change callbacks.
   */
  protected CustomizeListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout interestItem, TextView txtInterest) {
    super(_bindingComponent, _root, _localFieldCount);
    this.interestItem = interestItem;
    this.txtInterest = txtInterest;
  }

  public abstract void setItem1(@Nullable Interest item1);

  @Nullable
  public Interest getItem1() {
    return mItem1;
  }

  public abstract void setPosition1(int position1);

  public int getPosition1() {
    return mPosition1;
  }

  /**
   * Uses DataBindingUtil's default component. attachToRoot decides whether the row is added to
   * root or whether root only supplies layout params.
   */
  @NonNull
  public static CustomizeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CustomizeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CustomizeListItemBinding>inflateInternal(inflater, R.layout.customize_list_item, root, attachToRoot, component);
  }

  /**
   * Inflates detached, with a null parent and attachToRoot false.
   */
  @NonNull
  public static CustomizeListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CustomizeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CustomizeListItemBinding>inflateInternal(inflater, R.layout.customize_list_item, null, false, component);
  }

  /**
   * Attaches to a view already inflated from customize_list_item. The cast is needed because the
   * base bind returns a plain ViewDataBinding.
   */
  public static CustomizeListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CustomizeListItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (CustomizeListItemBinding)bind(component, view, R.layout.customize_list_item);
  }
}
