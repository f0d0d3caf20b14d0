/*
 * Declares the typed holder for fragment_your_news_topic: the root ConstraintLayout, the interest
 * RecyclerView, and bindable slots for a TopicsCount and a TopicCustomizationViewModel. The
 * inflate and bind helpers pass this layout id to ViewDataBinding, which supplies the concrete
 * subclass implementing the abstract setters. The getters return the protected fields that
 * subclass writes, or null before any set.
 */
package com.dorbeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.R;
import com.dorbeza.model.TopicsCount;
import com.dorbeza.viewmodel.TopicCustomizationViewModel;

public abstract class FragmentYourNewsTopicBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final RecyclerView rvInterestList;

  @Bindable
  protected TopicsCount mCnt;

  @Bindable
  protected TopicCustomizationViewModel mViewModel;

  /**
   * The subclass passes the root ConstraintLayout and the RecyclerView from its mapped bindings
   * array.
   */
  protected FragmentYourNewsTopicBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout relativeLayout, RecyclerView rvInterestList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.relativeLayout = relativeLayout;
    this.rvInterestList = rvInterestList;
  }

  public abstract void setCnt(@Nullable TopicsCount cnt);

  @Nullable
  public TopicsCount getCnt() {
    return mCnt;
  }

  public abstract void setViewModel(@Nullable TopicCustomizationViewModel viewModel);

  @Nullable
  public TopicCustomizationViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Default-component overload. attachToRoot decides whether the new view is added to root or root
   * only supplies layout params.
   */
  @NonNull
  public static FragmentYourNewsTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentYourNewsTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentYourNewsTopicBinding>inflateInternal(inflater, R.layout.fragment_your_news_topic, root, attachToRoot, component);
  }

  /**
   * Inflates detached: null parent and attachToRoot false.
   */
  @NonNull
  public static FragmentYourNewsTopicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentYourNewsTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentYourNewsTopicBinding>inflateInternal(inflater, R.layout.fragment_your_news_topic, null, false, component);
  }

  /**
   * Binds an existing tree inflated from fragment_your_news_topic and narrows the base result by
   * cast.
   */
  public static FragmentYourNewsTopicBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the one-argument bind, but with an explicit binding component.
   */
  @Deprecated
  public static FragmentYourNewsTopicBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentYourNewsTopicBinding)bind(component, view, R.layout.fragment_your_news_topic);
  }
}
