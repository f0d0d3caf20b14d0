/*
 * Stores reader state in the SDK's internal preferences: the last viewed edition guid, and a
 * date-picker setting for each publication. Date settings are saved under keys that end in the
 * publication id. They are also cached in memory when set, and the cache is checked before the
 * stored values.
 */
package com.sollario.reader_sdk.component.preferences;

import com.sollario.reader_sdk.component.object.misc.DatePickerSetting;

import java.util.HashMap;

/** Reader state kept between runs: the last edition viewed and the archive date filter of each publication. */
public class PSPreferenceManager {
    /**
     * Holds only settings written by setDatePickerValue in this run; values read back from
     * preferences are not added to it.
     */
    private final HashMap<String, DatePickerSetting> mDatePickerSettings = new HashMap<>();

    public String getLastViewedEdition() {
        return ReaderPreferences.getInternalPrefs().getString("lastViewedEdition", null);
    }

    public void setLastViewedEdition(String editionGuid) {
        ReaderPreferences.addInternalPref("lastViewedEdition", editionGuid);
    }

    /** The date picked for the publication; the latest edition then is known only in this run. */
    public DatePickerSetting getDatePickerValue(String publicationId) {
        DatePickerSetting setting = mDatePickerSettings.get(publicationId);
        if (setting != null) return setting;
        // With publication "abc" the key is "datePicker_abc". A missing key reads as -1, and any
        // negative value means no setting.
        long date = ReaderPreferences.getInternalPrefs().getLong("datePicker_" + publicationId, -1);
        if (date < 0) return null;
        setting = new DatePickerSetting();
        setting.dateTimestamp = date;
        // A missing stored time reads as 0.
        setting.timestamp = ReaderPreferences.getInternalPrefs().getLong("datePickerTime_" + publicationId, 0);
        return setting;
    }

    public void setDatePickerValue(String publicationId, DatePickerSetting value) {
        // A null setting, or one without a date, clears the cache entry and both stored keys
        // instead of saving anything.
        if (value == null || value.dateTimestamp == null) {
            mDatePickerSettings.remove(publicationId);
            // apply writes asynchronously, unlike the synchronous commit used by addInternalPref.
            ReaderPreferences.getInternalPrefs().edit().remove("datePicker_" + publicationId).remove("datePickerTime_" + publicationId).apply();
            return;
        }
        mDatePickerSettings.put(publicationId, value);
        ReaderPreferences.addInternalPref("datePicker_" + publicationId, value.dateTimestamp);
        ReaderPreferences.addInternalPref("datePickerTime_" + publicationId, value.timestamp);
    }
}
