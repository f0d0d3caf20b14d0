/*
 * Builds share text from a byline, title and optional masked link, and hands it to the system
 * chooser as a send intent, either plain text or with an attached image uri. maskUrl rewrites
 * links only after setUrlMask has given a mask and enableUrlMasking has turned it on. Email goes
 * out as a mailto send-to intent through a chooser.
 */
package com.sollario.reader_sdk.component.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.sollario.reader_sdk.IReaderManager;

/** Shares pages and articles through the system share sheet, with optional link masking. */
public class PSSharingManager implements ISharingManager {
    protected final IReaderManager mReaderManager;
    /**
     * Either a template holding {{{url}}} or a replacement origin; empty or null turns masking
     * off.
     */
    protected String mUrlMask;
    protected boolean mUrlMaskingEnabled;

    public PSSharingManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override public String getUrlMask() { return mUrlMask; }
    @Override public void setUrlMask(String urlMask) { mUrlMask = urlMask; }
    @Override public void enableUrlMasking(boolean enable) { mUrlMaskingEnabled = enable; }

    /** With a mask set, the link is rewritten: {{{url}}} in the mask takes the encoded link, else the mask replaces the link's origin. */
    public String maskUrl(Context context, String url) {
        if (!mUrlMaskingEnabled || TextUtils.isEmpty(mUrlMask) || TextUtils.isEmpty(url)) return url;
        // Every {{{url}}} in the template is replaced by the whole link, percent-encoded so it can
        // sit inside a query.
        if (mUrlMask.contains("{{{url}}}")) return mUrlMask.replace("{{{url}}}", Uri.encode(url));
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath() != null ? uri.getEncodedPath() : "";
        String query = uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "";
        // Example: mask M/ and a link with path /a/b and query x=1 give M/a/b?x=1; a fragment in
        // the link is not carried over.
        String mask = mUrlMask.endsWith("/") ? mUrlMask.substring(0, mUrlMask.length() - 1) : mUrlMask;
        return mask + path + query;
    }

    public String buildShareBody(Context context, String articleTitle, String articleByline, String articleUrl) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(articleByline)) sb.append(articleByline).append("\n\n");
        if (!TextUtils.isEmpty(articleTitle)) sb.append(articleTitle).append("\n");
        if (!TextUtils.isEmpty(articleUrl)) sb.append(maskUrl(context, articleUrl));
        // Trimming drops the newline left after the title when there is no link; for example
        // byline B, title T and no link give B, a blank line, then T.
        return sb.toString().trim();
    }

    @Override
    public void share(Context context, String title, String subtitle, String link, View anchor) {
        share(context, title, subtitle, link, (Uri) null, anchor);
    }

    @Override
    public void share(Context context, String title, String subtitle, String link, Uri image, View anchor) {
        if (context == null) return;
        Intent send = new Intent(Intent.ACTION_SEND);
        if (image != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, image);
            // Lets the app that receives the chooser's intent read the content uri.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, buildShareBody(context, title, subtitle, link));
        Intent chooser = Intent.createChooser(send, title);
        // Needed when context is not an activity, since starting an activity from another context
        // requires a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** An image given as text is attached only when it is a content: uri; otherwise the link is shared alone. */
    public void share(Context context, String title, String subtitle, String link, String image, View anchor) {
        share(context, title, subtitle, link, image != null && image.startsWith("content:") ? Uri.parse(image) : null, anchor);
    }

    @Override
    public void email(Context context, String email, String subject, String body) {
        if (context == null) return;
        // A null address gives a bare mailto: with no recipient filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
