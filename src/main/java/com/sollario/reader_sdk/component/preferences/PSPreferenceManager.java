package com.sollario.reader_sdk.component.preferences;

/** Reader state kept between runs: the last edition viewed and the archive date filter. */
public class PSPreferenceManager {
    public String getLastViewedEdition() {
        return ReaderPreferences.getInternalPrefs().getString("lastViewedEdition", null);
    }

    public void setLastViewedEdition(String editionGuid) {
        ReaderPreferences.addInternalPref("lastViewedEdition", editionGuid);
    }

    public String getDatePickerValue(String publicationId) {
        return ReaderPreferences.getInternalPrefs().getString("datePicker_" + publicationId, null);
    }

    public void setDatePickerValue(String publicationId, String value) {
        ReaderPreferences.addInternalPref("datePicker_" + publicationId, value);
    }
}
