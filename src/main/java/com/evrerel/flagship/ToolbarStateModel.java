/*
 * Keeps an activity's toolbar in step with a few state fields: the title, the logo, the home-up
 * arrow and whether search is expanded. Setters and search listeners change a field and then call
 * applyToolbarStateModel, which redraws the toolbar from all the fields together. The constructor
 * installs the toolbar as the support action bar. setSearchView must run before setQuery, because
 * searchView stays null until then.
 */
package com.evrerel.flagship;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.ixtania.android_google_analytics.AnalyticsUtils;

public class ToolbarStateModel {

	private int logoRes = 0;
	private String title = null;
	private boolean showHomeUp = false;
	private boolean showSearchView = false;
	private SearchView searchView;

	final Toolbar toolbar;
	final AppCompatActivity activity;
	private AnalyticsUtils analytics;

	public ToolbarStateModel(AppCompatActivity context, int toolbarRes, int logoResId) {
		activity = context;
		toolbar = (Toolbar) context.findViewById(toolbarRes);
		logoRes = logoResId;
		// hide by default
		showHomeUp = false;
		showSearchView = false;
		title = null;
		analytics = new AnalyticsUtils(activity.getApplicationContext());

		context.setSupportActionBar(toolbar);
		if (logoResId > 0) {
			toolbar.setLogo(logoResId);
		} else {
			toolbar.setLogo(null);
		}
		// The navigation icon shown by home-up acts as a back press rather than as up navigation.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		
		applyToolbarStateModel(true);
	}

	public Toolbar getToolbar() {
		return toolbar;
	}
	
	public void setShowHomeUp(boolean showHomeUp) {
		this.showHomeUp = showHomeUp;
		applyToolbarStateModel(true);

	}

	public void setTitle(String title) {
		this.title = title;
		applyToolbarStateModel(true);
	}

	/**
	 * Writes straight to the action bar without storing the value, so the next
	 * applyToolbarStateModel call replaces it with the showHomeUp field, or with true while search
	 * is open.
	 */
	public void showHomeUp(boolean showHomeUp) {
		ActionBar actionbar = activity.getSupportActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(showHomeUp);
		}
	}

	/**
	 * clearSearchQuery is true for the public setters and for hideSearchView, so changing the
	 * title or home-up empties any typed query; the search listeners pass false to keep it.
	 */
	private void applyToolbarStateModel(boolean clearSearchQuery) {
		// Title
		if (!TextUtils.isEmpty(title)) {
			toolbar.setTitle(title);
			toolbar.setLogo(null);
		} else {
			toolbar.setTitle("");
			// show logo image if no title
			if (logoRes > 0) {
				toolbar.setLogo(logoRes);
			} else {
				toolbar.setLogo(null);
			}

		}
		// clear query if was any
        if (searchView != null && clearSearchQuery && !TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery("", false);
        }

		// Applied last so that an expanded search view overrides the title and logo set above and
		// always forces the home-up arrow on.
		if (showSearchView) {
			toolbar.setLogo(null);
			toolbar.setTitle("");
			showHomeUp(true);
		} else {
			showHomeUp(showHomeUp);
		}
	}

    public void setSearchView(SearchView sv) {
        searchView = sv;
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
		SearchableInfo searchableInfo = searchManager
				.getSearchableInfo(activity.getComponentName());
        searchView.setSearchableInfo(searchableInfo);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				showSearchView = false;
                applyToolbarStateModel(false);
				// Returning false lets SearchView carry out its default close handling after the
				// state is reset.
				return false;
			}
		});
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.trackOnClickEvent("Search","SearchTap");
				showSearchView = true;
                applyToolbarStateModel(false);
            }
        });
		// Starts collapsed; the final apply call redraws the toolbar without touching the query.
		showSearchView = false;
        applyToolbarStateModel(false);
    }

    public interface OnSearchIconClickListener {
        public void onSearchIconClick();
    }

    public void setSearchView(SearchView sv,final OnSearchIconClickListener onSearchIconClickListener) {
        searchView = sv;
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager
				.getSearchableInfo(activity.getComponentName());
        searchView.setSearchableInfo(searchableInfo);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				showSearchView = false;
				applyToolbarStateModel(false);
				return false;
			}
		});
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.trackOnClickEvent("Search","SearchTap");
                // The caller's callback runs before the toolbar switches to search mode.
                onSearchIconClickListener.onSearchIconClick();
				showSearchView = true;
                applyToolbarStateModel(false);
            }
        });
		showSearchView = false;
        applyToolbarStateModel(false);
    }

	public void hideSearchView() {
        if (searchView == null) {
            return;
        }
        // Only an expanded view is collapsed and has its query cleared; once a search view exists,
        // focus is cleared and the soft keyboard is set hidden in every case.
        if ( ! searchView.isIconified()) {
			showSearchView = false;
			applyToolbarStateModel(true);
			searchView.setIconified(true);
		}
		searchView.clearFocus();
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

    public boolean isSearchViewShown() {
        return searchView != null && ! searchView.isIconified();
    }

    public void setQuery(String queryText) {
        searchView.setQuery(queryText, false);
    }
}
