/*
 * Turns navigation requests from the shared framework into launches of this app's screens:
 * external web pages, settings, articles, galleries, in-app web views and notification taps. Each
 * method builds an Intent and starts it from the Activity or Context it was given, so no state is
 * kept between calls. openNotification reuses openWebView for "WEB" notifications and otherwise
 * turns the URL into an https deep link for the article screen. The gallery callbacks have empty
 * bodies, so gallery events sent here change nothing.
 */
package com.dorbeza.mainapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.activities.SettingsActivity;
import com.selrator.MainNavigation;
import com.selrator.ReachabilityUtil;
import com.selrator.articles.ArticlesActivity;
import com.selrator.utils.Intents;
import com.selrator.webview.WebViewActivity;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.photos.GalleryBaseFragment;
import com.lorvalor.android.sections.R;

import java.util.ArrayList;
import java.util.List;

public class LatMainNavigation implements MainNavigation, GalleryBaseFragment.GalleryFragmentCallbacks {

    @Override
    public void openWeb(final Context baseContext, String mUrl) {
        // The page is opened only while a connection exists or is being set up; otherwise a long
        // toast is shown and nothing is launched.
        if (ReachabilityUtil.isConnectedOrConnecting(baseContext.getApplicationContext())) {
            Intents.openWeb(baseContext, mUrl);
        } else {
            Toast.makeText(baseContext, baseContext.getString(R.string.network_is_disabled_message_live_blog), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void openSettings(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void openArticle(Activity activity, String url, List<String> neutralUrls, String sectionName, String sectionUrl) {
        // This app's article and gallery subclasses are handed to the shared intent builder so
        // that it launches these screens rather than the base ones.
        Class articleClass = LatArticlesActivity.class;
        Class galleryActivity = LatGalleryActivity.class;

        Intent intent = ArticlesActivity.createIntent(activity, articleClass, galleryActivity, url, neutralUrls, sectionName, sectionUrl, true);
        activity.startActivity(intent);
    }

    @Override
    public void openGallery(Activity activity, String url) {
        Intent intent = LatGalleryActivity.createGalleryIntent(activity,url);
        activity.startActivity(intent);
    }

    @Override
    public void openWebView(Context baseContext, String sectionName, String url, String cookieHeader, String sectionId, boolean isGame) {
        Intent intent = new Intent(baseContext, WebViewActivity.class);
        // The extras use literal string keys, so whatever reads this intent has to use the same
        // spellings.
        intent.putExtra("title_param", sectionName);
        intent.putExtra("web_url_param", url);
        intent.putExtra("cookie_param", cookieHeader);
        intent.putExtra("is_game", isGame);
        baseContext.startActivity(intent);
    }

    @Override
    public void openNotification(Activity activity, String url, String notificationType) {
        // A null or empty url ends the call before notificationType is read, with nothing opened.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The match ignores case, so "web" or "Web" also opens the web view, titled with the
        // alerts section name and given no cookie.
        if(notificationType.equalsIgnoreCase("WEB")){
            openWebView(activity,activity.getResources().getString(com.dorbeza.R.string.section_name_alerts), url, null, "",  false);
        }else{

            if (url.contains("app://")) {
                url = url.replace("app://","");
            }
            String deepLinkUrl =  url;
            if(!url.startsWith("https://") && !url.startsWith("http://")) {
                deepLinkUrl = "https://"+url;
            }
            // The list holds only the deep link, so the article screen gets a single URL.
            List<String> neutralUrls = new ArrayList<String>();
            neutralUrls.add(deepLinkUrl);

            Class articleClass = LatArticlesActivity.class;
            Class galleryActivity = LatGalleryActivity.class;

            Intent intent = ArticlesActivity
                    .createIntent(activity,
                            articleClass, galleryActivity, deepLinkUrl, neutralUrls,
                            activity.getResources().getString(com.dorbeza.R.string.section_name_alerts), null, true);
            intent.putExtra(ArticlesActivity.PARAM_IS_NOTIFICATION, true);
            // setFlags replaces any flags the builder already set. SINGLE_TOP lets an article
            // screen already on top of the task receive the intent instead of a second copy being
            // stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onToggleUi(boolean isUiHidden) {

    }

    @Override
    public void onPhotoChanged(int position, ArticleModel galleryModel) {

    }

    @Override
    public void onGalleryLoaded(ArticleModel galleryModel) {

    }
}
