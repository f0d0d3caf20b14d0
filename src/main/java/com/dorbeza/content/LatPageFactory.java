/*
 * Supplies the section list and page URLs for a Volley-based page loader, reading all of its data
 * from the application's config manager. getPages wraps the configured top sections in a
 * single-item Observable. getPageUrl builds a feed URL filtered by the user's selected topics for
 * the "app/stories" path, and a base or sandbox section URL for any other path. getPageId maps a
 * path back to its configured section id.
 */
package com.dorbeza.content;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.content.utils.ContentUtils;
import com.dorbeza.settings.PrefUtils;
import com.selrator.content.VolleyPageFactory;
import com.evrerel.flagship.features.sections.model.Section;
import com.lorvalor.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class LatPageFactory extends VolleyPageFactory {

    /**
     * Used on every call to reach the application object, which is cast to LatApp, and to read
     * string resources and preferences.
     */
    private final Context context;

    public LatPageFactory(Context context, RequestQueue requestQueue) {
        super(requestQueue);
        this.context = context;
    }

    @Override
    public Observable<List<Section>> getPages() {
        // The list is read when getPages is called, so config changes are seen only by later
        // calls; Observable.just emits it once and completes.
        List<Section> sections = ((LatApp) context.getApplicationContext()).getConfigManager().getSectionsBarConfig().getTopSections();
        return Observable.just(sections);
    }

    @Override
    public String getPageUrl(String path) {
        // path must be non-null, because equals is called on it.
        if (path.equals("app/stories")) {
            ArrayList<String> topics = PrefUtils.getPrefSelectedTopics(context);
            List<String> terms = ContentUtils.Companion.mapTopicsToWordPressTerms(topics, context);
            String yourNewsUrl = (((LatApp) context.getApplicationContext()).getConfigManager().getAppConfig()).getYourNewsURL();
            StringBuilder result = new StringBuilder(yourNewsUrl + ContentUtils.Companion.getTOPICS_URL_FILTER_PARAM());
            // Terms are joined by commas after the filter parameter, e.g. terms [a, b] give
            // yourNewsUrl + param + "a,b"; with no selected topics only the URL and parameter
            // remain.
            for (int i = 0; i < terms.size(); i++) {
                result.append(terms.get(i));
                if (i != terms.size() - 1)
                    result.append(",");
            }
            return result.toString();
        } else {
            final String baseUrl = (((LatApp) context.getApplicationContext()).getConfigManager().getAppConfig()).getSections().getSectionUrl();
            final String sandboxUrl = context.getString(R.string.sandbox_section);
            // The sandbox base is used only when its string resource is non-empty and the sandbox
            // preference is set (default false); the path is appended unchanged to whichever base
            // is chosen.
            return (!TextUtils.isEmpty(sandboxUrl) && PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(context.getResources().getString(R.string.pref_key_use_sandbox_content), false)) ? sandboxUrl + path : baseUrl + path;
        }
    }

    @Override
    public String getPageId(String path) {
        List<com.selrator.config.Section> sections = (((LatApp) context.getApplicationContext()).getConfigManager().getSectionsBarConfig()).getSections();
        // The first section whose path equals the argument wins; null is returned when none
        // matches.
        for (com.selrator.config.Section section : sections) {
            if (path.equals(section.getSectionPath())) {
                return section.getSectionId();
            }
        }
        return null;
    }
}
