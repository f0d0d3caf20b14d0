package com.evrerel.flagship.features.pagebuilder.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Remembers which pop-ups were shown for each page, as a string set stored under a key built from
 * the page. A page with a new checksum, or with a new last-modified time when it has no checksum,
 * gets a new key, so its pop-ups show again.
 */
public class SharedPrefPopupTracker implements PopupTracker {

  /** Default instance name for preferences */
  private static final String PREF_NAME = "SharedPrefPopupTracker";
  public static final String PAGE_PREFIX = "page#";

  private final SharedPreferences preferences;

  public SharedPrefPopupTracker(Context context) {
    this(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
  }

  public SharedPrefPopupTracker(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  @Override public void setPopupShown(PageBuilderAPIResponse pageBuilderResponse, String popupId) {
    String key = makeKey(pageBuilderResponse);
    // Copy the stored set: the instance returned by SharedPreferences must not be modified
    Set<String> popups = new HashSet<String>(preferences.getStringSet(key, new HashSet<String>()));
    popups.add(popupId);
    // cleanUp removes every "page#<name>lmt#" key, including the name-based key just read. That is why
    // the set is read before this call and written back after it.
    cleanUp(pageBuilderResponse, preferences);
    preferences.edit().putStringSet(key, popups).apply();
  }

  /**
   * Cleans up already stored preferences to make sure space is freed
   */
  private void cleanUp(PageBuilderAPIResponse pageBuilderResponse, SharedPreferences preferences) {
    List<String> keys = new ArrayList<>();
    Set<String> allKeys = preferences.getAll().keySet();
    String pagePrefix = PAGE_PREFIX + pageBuilderResponse.getName() + "lmt#";
    for (String key : allKeys) {
      if (key.startsWith(pagePrefix)) {
        keys.add(key);
      }
    }
    SharedPreferences.Editor edit = preferences.edit();
    for (String key : keys) {
      edit.remove(key);
    }
    edit.apply();
  }

  private String makeKey(PageBuilderAPIResponse pageBuilderResponse) {
    // The checksum, when it is non-empty, is the key. Keys made from the checksum lack the "page#"
    // prefix and are never removed by cleanUp.
    if (!TextUtils.isEmpty(pageBuilderResponse.getChecksum())) {
      return pageBuilderResponse.getChecksum();
    }
    return PAGE_PREFIX + pageBuilderResponse.getName()
            + "lmt#" + pageBuilderResponse.getLastModified();
  }

  @Override public boolean isPopupShown(PageBuilderAPIResponse pageBuilderResponse, String popupId) {
    String key = makeKey(pageBuilderResponse);
    Set<String> defaultValue = new HashSet<>();
    // An unknown key yields an empty set, so a page with no stored record reports every pop-up as
    // not shown.
    Set<String> popups = preferences.getStringSet(key, defaultValue);
    return popups.contains(popupId);
  }
}
