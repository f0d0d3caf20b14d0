/*
 * Contract for sharing a titled link, optionally with an image, from an anchor view, sending
 * email, and configuring how shared links are masked.
 */
package com.sollario.reader_sdk.component.sharing;

import android.content.Context;
import android.net.Uri;
import android.view.View;

public interface ISharingManager {
    void share(Context context, String title, String subtitle, String link, View anchor);
    void share(Context context, String title, String subtitle, String link, Uri image, View anchor);
    void email(Context context, String email, String subject, String body);
    String getUrlMask();
    void setUrlMask(String urlMask);
    void enableUrlMasking(boolean enable);
}
