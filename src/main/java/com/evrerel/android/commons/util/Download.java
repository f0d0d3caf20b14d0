/*
 * Wraps the system DownloadManager. A Download built by the app carries its source, destination
 * path, title and description into enqueue, which turns them into a request and returns the
 * manager's id. get rebuilds a Download from the manager's row for that id and fills in the status
 * and byte counts, which only such a snapshot has. A snapshot is never updated afterwards, so
 * progress is polled by calling get again.
 */
package com.evrerel.android.commons.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * A file download run by the system DownloadManager. Status values are DownloadManager's
 * (1 pending, 2 running, 4 paused, 8 successful, 16 failed).
 */
public class Download {

    private final Context context;
    private final Uri uri;
    private final String destinationPath;
    private CharSequence title;
    private CharSequence description;
    /**
     * Set only by get; a Download made with the constructor keeps 0, which is not one of the
     * DownloadManager statuses.
     */
    private int status;
    private long downloadedBytes;
    /**
     * The DownloadManager reports -1 here while the total size is still unknown.
     */
    private long totalBytes;

    public Download(Context context, Uri uri, String destinationPath) {
        // The application context is kept, so a Download that outlives a screen does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.destinationPath = destinationPath;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Hands the download to the DownloadManager and returns its id.
     */
    public static long enqueue(Download download) {
        DownloadManager.Request request = new DownloadManager.Request(download.uri)
                .setTitle(download.title)
                .setDescription(download.description)
                .setDestinationUri(Uri.fromFile(new File(download.destinationPath)));
        return manager(download.context).enqueue(request);
    }

    /**
     * The current state of a download, or null when the DownloadManager no longer knows the id.
     */
    public static Download get(Context context, long downloadId) {
        try (Cursor cursor = manager(context).query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // The local Uri can be null, and in that case the snapshot's destination path is null
            // too.
            String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            Download download = new Download(context,
                    Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))),
                    localUri == null ? null : Uri.parse(localUri).getPath());
            // These fields are assigned directly because status and the byte counts have no
            // setters.
            download.title = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
            download.description = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION));
            download.status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            download.downloadedBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            download.totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            return download;
        }
    }

    private static DownloadManager manager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
