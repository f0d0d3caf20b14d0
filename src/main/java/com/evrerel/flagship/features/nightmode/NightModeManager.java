package com.evrerel.flagship.features.nightmode;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Night mode is the settings switch "prefToggleNightMode" in the default shared preferences.
 */
public class NightModeManager {

    public static final String PREF_NIGHT_MODE = "prefToggleNightMode";

    private final SharedPreferences prefs;

    public NightModeManager(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * The colour views of the context draw their text in: the light night colour when the context
     * is an activity that follows night mode (a NightModeProvider: fronts, articles) and night
     * mode is on, otherwise dayColor.
     */
    public static int getTextColor(Context context, int dayColor) {
        return context instanceof NightModeProvider && new NightModeManager(context).getImmediateNightModeStatus()
                ? ContextCompat.getColor(context, com.lorvalor.android.sections.R.color.articles_text_color_night_mode) : dayColor;
    }

    public boolean getImmediateNightModeStatus() {
        return prefs.getBoolean(PREF_NIGHT_MODE, false);
    }

    /**
     * Emits the current status on subscribe and then each change of the switch, until
     * unsubscribed.
     */
    public Observable<Boolean> getNightModeStatus() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                final SharedPreferences.OnSharedPreferenceChangeListener listener =
                        new SharedPreferences.OnSharedPreferenceChangeListener() {
                            @Override
                            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                                if (PREF_NIGHT_MODE.equals(key) && !subscriber.isUnsubscribed()) {
                                    subscriber.onNext(getImmediateNightModeStatus());
                                }
                            }
                        };
                prefs.registerOnSharedPreferenceChangeListener(listener);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        prefs.unregisterOnSharedPreferenceChangeListener(listener);
                    }
                }));
                subscriber.onNext(getImmediateNightModeStatus());
            }
        }).distinctUntilChanged();
    }
}
