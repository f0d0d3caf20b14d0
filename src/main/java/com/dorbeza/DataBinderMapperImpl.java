/*
 * Maps layout ids and root-view tags to the generated binding classes for four layouts.
 * getDataBinder first turns a layout id into a local number through a sparse table, then checks
 * the root view's tag string before building the binding. getLayoutId goes the other way, from tag
 * to layout id. Two holder classes keep the tag table and the binding-variable name table, and
 * collectDependencies adds the base-adapters mapper.
 */
package com.dorbeza;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorbeza.databinding.CustomizeListItemBindingImpl;
import com.dorbeza.databinding.FragmentNewsSubscriptionBindingImpl;
import com.dorbeza.databinding.FragmentYourNewsTopicBindingImpl;
import com.dorbeza.databinding.InterestListItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not one of these four.
   */
  private static final int LAYOUT_CUSTOMIZELISTITEM = 1;

  private static final int LAYOUT_FRAGMENTNEWSSUBSCRIPTION = 2;

  private static final int LAYOUT_FRAGMENTYOURNEWSTOPIC = 3;

  private static final int LAYOUT_INTERESTLISTITEM = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.customize_list_item, LAYOUT_CUSTOMIZELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_news_subscription, LAYOUT_FRAGMENTNEWSSUBSCRIPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_your_news_topic, LAYOUT_FRAGMENTYOURNEWSTOPIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.interest_list_item, LAYOUT_INTERESTLISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only a positive local number means a known layout; any other layout id gives 0 and skips to
    // the null return.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every known layout expects a tag, so a null tag throws rather than returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CUSTOMIZELISTITEM: {
          // The tag must equal the layout's name with a "layout/" prefix and "_0" suffix; any
          // other tag for a known layout throws IllegalArgumentException.
          if("layout/customize_list_item_0".equals(tag)) {
            return new CustomizeListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for customize_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNEWSSUBSCRIPTION: {
          if("layout/fragment_news_subscription_0".equals(tag)) {
            return new FragmentNewsSubscriptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_news_subscription is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTYOURNEWSTOPIC: {
          if("layout/fragment_your_news_topic_0".equals(tag)) {
            return new FragmentYourNewsTopicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_your_news_topic is invalid. Received: " + tag);
        }
        case  LAYOUT_INTERESTLISTITEM: {
          if("layout/interest_list_item_0".equals(tag)) {
            return new InterestListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for interest_list_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Multi-root variant: a null or empty array gives null, and only the first view's tag is
   * checked. The switch holds no cases, so a known layout with a non-null tag still returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if(tag == null) {
      return 0;
    }
    // Reverse of the tag check: a null tag or one missing from the table returns 0, otherwise the
    // layout id stored for it.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, so 8 gives "viewModel" but 10 gives
    // null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Binding-variable names keyed by the same numbers as BR; Java initializes this holder when
   * convertBrIdToString first touches it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(10);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "cnt");
      sKeys.put(2, "i");
      sKeys.put(3, "interest");
      sKeys.put(4, "item");
      sKeys.put(5, "item1");
      sKeys.put(6, "position");
      sKeys.put(7, "position1");
      sKeys.put(8, "viewModel");
      sKeys.put(9, "vm");
    }
  }

  /**
   * Tag-to-layout table for getLayoutId, holding the same four tag strings that getDataBinder
   * compares against.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/customize_list_item_0", com.dorbeza.R.layout.customize_list_item);
      sKeys.put("layout/fragment_news_subscription_0", com.dorbeza.R.layout.fragment_news_subscription);
      sKeys.put("layout/fragment_your_news_topic_0", com.dorbeza.R.layout.fragment_your_news_topic);
      sKeys.put("layout/interest_list_item_0", com.dorbeza.R.layout.interest_list_item);
    }
  }
}
