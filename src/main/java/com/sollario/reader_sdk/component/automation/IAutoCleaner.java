/*
 * Controls the deletion of downloaded editions: an interval in days with the time it was picked, a
 * force flag, a record of each download, and a cleanup run that answers through a boolean
 * listener.
 */
package com.sollario.reader_sdk.component.automation;

import android.content.Context;

import com.sollario.reader_sdk.component.listener.Listeners;
import com.sollario.reader_sdk.component.object.content.PageCollection;

import java.util.List;

public interface IAutoCleaner {
    int getSelectedInterval();
    /** When the interval was picked (ms), or 0 when none was. */
    long getSelectionTimestamp();
    boolean isEnabled();
    boolean isForceCleanup();
    void setForceCleanup(boolean forceCleanup);
    void setPurgeTimeInDays(boolean enabled, int days, boolean cleanNow, Listeners.SimpleResult<Boolean> listener);
    void saveEditionDownload(Context context, String editionGuid);
    void cleanUpDownloadedEditions(List<PageCollection> content, Listeners.SimpleResult<Boolean> listener);
}
