package com.evrerel.flagship.features.pagebuilder.popup;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;

/**
 * Interface to keep track of pop-ups that were already shown to user to avoid displaying
 * them repeatedly.
 */
public interface PopupTracker {

  /** Marks pop-up as shown in page builder document */
  void setPopupShown(PageBuilderAPIResponse pageBuilderResponse, String popupId);

  /** Returns 'true' if given pop-up was shown for given page-builder page */
  boolean isPopupShown(PageBuilderAPIResponse pageBuilderResponse, String popupId);
}
