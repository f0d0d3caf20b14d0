/*
 * Declares the typed holder for the fragment_news_subscription screen. It exposes fourteen public
 * view references, including the toolbar, images, welcome texts, topic counter, continue button,
 * interest RecyclerView and containers, plus two bindable slots: a TopicsCount and a
 * SubscriptionViewModel. The static inflate and bind helpers route through ViewDataBinding with
 * this layout id to obtain the concrete subclass. That subclass implements the abstract setters
 * and writes the protected fields that the getters return.
 */
package com.dorbeza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.R;
import com.dorbeza.model.TopicsCount;
import com.dorbeza.viewmodel.SubscriptionViewModel;

public abstract class FragmentNewsSubscriptionBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout btnContinue;

  @NonNull
  public final TextView btnText;

  @NonNull
  public final ImageView cityscape;

  @NonNull
  public final ConstraintLayout csOnboardingContainer;

  @NonNull
  public final ImageView forYouLogo;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout lrViewTopics;

  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final RecyclerView rvInterestList;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView topicSelectionCount;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView welcomeDesc;

  @NonNull
  public final TextView welcomeNote;

  /**
   * Written only by the subclass setter. getCnt returns the last stored value, or null before any
   * set.
   */
  @Bindable
  protected TopicsCount mCnt;

  /**
   * Holds the view model whose interest adapter the subclass pushes into rvInterestList during
   * binding.
   */
  @Bindable
  protected SubscriptionViewModel mViewModel;

  /**
   * The subclass supplies each view from its mapped bindings array, in this parameter order.
   */
  protected FragmentNewsSubscriptionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout btnContinue, TextView btnText, ImageView cityscape,
      ConstraintLayout csOnboardingContainer, ImageView forYouLogo, ImageView logo,
      LinearLayout lrViewTopics, ConstraintLayout relativeLayout, RecyclerView rvInterestList,
      Toolbar toolbar, TextView topicSelectionCount, TextView tvSkip, TextView welcomeDesc,
      TextView welcomeNote) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContinue = btnContinue;
    this.btnText = btnText;
    this.cityscape = cityscape;
    this.csOnboardingContainer = csOnboardingContainer;
    this.forYouLogo = forYouLogo;
    this.logo = logo;
    this.lrViewTopics = lrViewTopics;
    this.relativeLayout = relativeLayout;
    this.rvInterestList = rvInterestList;
    this.toolbar = toolbar;
    this.topicSelectionCount = topicSelectionCount;
    this.tvSkip = tvSkip;
    this.welcomeDesc = welcomeDesc;
    this.welcomeNote = welcomeNote;
  }

  public abstract void setCnt(@Nullable TopicsCount cnt);

  @Nullable
  public TopicsCount getCnt() {
    return mCnt;
  }

  public abstract void setViewModel(@Nullable SubscriptionViewModel viewModel);

  @Nullable
  public SubscriptionViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default component. With attachToRoot false, root only supplies layout params and the
   * caller adds the view.
   */
  @NonNull
  public static FragmentNewsSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNewsSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentNewsSubscriptionBinding>inflateInternal(inflater, R.layout.fragment_news_subscription, root, attachToRoot, component);
  }

  /**
   * Passes a null parent and attachToRoot false, so the screen is inflated detached.
   */
  @NonNull
  public static FragmentNewsSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNewsSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentNewsSubscriptionBinding>inflateInternal(inflater, R.layout.fragment_news_subscription, null, false, component);
  }

  /**
   * Binds an existing view tree that came from fragment_news_subscription. The cast narrows the
   * base class's ViewDataBinding result.
   */
  public static FragmentNewsSubscriptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant takes an explicit component in place of the default one.
   */
  @Deprecated
  public static FragmentNewsSubscriptionBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentNewsSubscriptionBinding)bind(component, view, R.layout.fragment_news_subscription);
  }
}
