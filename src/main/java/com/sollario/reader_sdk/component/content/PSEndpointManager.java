/*
 * Builds content server URLs by appending paths and query parameters to a base URL, which is read
 * from the app's string resources through the reader manager's context on every call. Page images
 * are addressed by page id, edition page images by page number, and other images by image id. Ids
 * and values are concatenated as given, without URL encoding.
 */
package com.sollario.reader_sdk.component.content;

import android.net.Uri;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.R;

/** Builds the content server URLs for page images, thumbnails and share links, on @string/ps_urls_content_base. */
public class PSEndpointManager {
    protected final IReaderManager mReaderManager;

    public PSEndpointManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    public String getBaseUrl() {
        return mReaderManager.getApplicationContext().getString(R.string.ps_urls_content_base);
    }

    public Uri getPageJpgEndpoint(String pageId, boolean encrypted, int height) {
        // For example, pageId "p7", encrypted true and height 800 give
        // base/pages/p7/page.jpg?height=800&encrypted=1.
        return Uri.parse(getBaseUrl() + "/pages/" + pageId + "/page.jpg?height=" + height + (encrypted ? "&encrypted=1" : ""));
    }

    public Uri getPageJpgEndpoint(String pageId, long lastModified) {
        // The overloads are told apart by parameter type: (id, true, 5) picks the int height form,
        // while (id, true, 5L) picks this lastModified form.
        return getPageJpgEndpoint(pageId, false, lastModified);
    }

    public Uri getPageJpgEndpoint(String pageId, boolean encrypted, long lastModified) {
        return Uri.parse(getBaseUrl() + "/pages/" + pageId + "/page.jpg?lm=" + lastModified + (encrypted ? "&encrypted=1" : ""));
    }

    public Uri getImageByPnumEndpoint(String editionGuid, String pageNum, int height) {
        return Uri.parse(getBaseUrl() + "/editions/" + editionGuid + "/pages/" + pageNum + "/image.jpg?height=" + height);
    }

    public Uri getImageByPnumEndpoint(String editionGuid, int pageNum, int height) {
        return getImageByPnumEndpoint(editionGuid, String.valueOf(pageNum), height);
    }

    public Uri getImageByPnumEndpoint(String editionGuid, String pageNum, int height, long lastModified) {
        // This converts the three-argument Uri to text, appends lm and parses it again, giving
        // .../image.jpg?height=H&lm=T.
        return Uri.parse(getImageByPnumEndpoint(editionGuid, pageNum, height) + "&lm=" + lastModified);
    }

    public Uri getImageByPnumEndpoint(String editionGuid, String pageNum, String height, long lastModified) {
        return Uri.parse(getBaseUrl() + "/editions/" + editionGuid + "/pages/" + pageNum + "/image.jpg?height=" + height + "&lm=" + lastModified);
    }

    public Uri getImageEndpoint(String imageId) {
        return Uri.parse(getBaseUrl() + "/images/" + imageId);
    }

    /** The cover image of an edition (or of one of its pages) at a height; lastModified keeps caches fresh. */
    public Uri getImageEndpoint(String editionGuid, String pageId, String crop, String height, long lastModified) {
        StringBuilder url = new StringBuilder(getBaseUrl()).append("/editions/").append(editionGuid);
        // A null pageId gives the edition-level image. For example, e1 with height "300" and lm 5
        // gives base/editions/e1/image.jpg?height=300&lm=5.
        if (pageId != null) url.append("/pages/").append(pageId);
        url.append("/image.jpg?height=").append(height);
        // crop is added only when non-null and always sits between height and lm.
        if (crop != null) url.append("&crop=").append(crop);
        return Uri.parse(url.append("&lm=").append(lastModified).toString());
    }

    public String getShareLink(String editionGuid, int pageNum) {
        // pageNum is written in decimal as a path segment, for example base/share/e1/4.
        return getBaseUrl() + "/share/" + editionGuid + "/" + pageNum;
    }
}
