/*
 * Collects static helpers for the special section's screens: asking for location permission,
 * swapping fragments, enlarging a button's touch area, formatting distances and building an ad
 * key. The main shared state is a string set in SharedPreferences that holds favorited item names.
 * syncSpecialSectionFavItems reads that set, normalizes each name, optionally toggles one name and
 * writes the set back. The favorite check and the item lookup compare names through the same
 * normalizeName, so stored and displayed forms match.
 */
package com.dorbeza.specialsection;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.Html;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.dorbeza.activities.RestaurantsActivity;
import com.dorbeza.config.AppConfig;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class UIUtilities {

    /**
     * Returns true only when coarse or fine location is already granted. Otherwise it returns
     * false in one of two ways. If the platform says a rationale should be shown, it shows a
     * snackbar whose ALLOW action requests both permissions. If not, it requests them directly.
     * The result arrives later through the activity's permission callback under
     * Constants.PERMISSIONS_REQUEST_LOCATION.
     */
    static boolean checkLocationPermission(final Activity activity, View rootView) {
        if (activity != null && activity.getApplicationContext() != null) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    try {
                        // protect NPE
                        if (rootView.getParent() == null) {
                            return false;
                        }

                        Snackbar snackbar = Snackbar.make(rootView, "We need your permission to show your location on map ",
                                Snackbar.LENGTH_LONG)
                                .setAction("ALLOW", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                                Constants.PERMISSIONS_REQUEST_LOCATION);
                                    }
                                });
                        centerSnackBarText(snackbar);
                        snackbar.show();
                    } catch (NullPointerException e) {
                        // nothing
                    }
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            Constants.PERMISSIONS_REQUEST_LOCATION);
                }
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Resolves the weakly held activity and replaces whatever fragment sits in container idd,
     * always adding the change to the back stack. A cleared reference or a null fragment makes it
     * do nothing.
     */
    public static void replaceFragment(int idd, Fragment fragment, WeakReference<RestaurantsActivity> restaurantsActivityRef) {
        if (restaurantsActivityRef == null || fragment == null) {
            return;
        }
        RestaurantsActivity restaurantsActivity = restaurantsActivityRef.get();
        if (restaurantsActivity == null) {
            return;
        }
        doReplaceFragment(idd, fragment, restaurantsActivity.getSupportFragmentManager().beginTransaction(), true);
    }

    private static void replaceFragment(int idd, Fragment fragment, AppCompatActivity activity, boolean addToBackStack) {
        if (activity == null || fragment == null) {
            return;
        }
        doReplaceFragment(idd, fragment, activity.getSupportFragmentManager().beginTransaction(), addToBackStack);
    }

    private static void doReplaceFragment(int idd, Fragment fragment, FragmentTransaction transaction, boolean addToBackStack) {
        transaction.replace(idd, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Committing while allowing state loss lets the replacement go through even after the
        // activity has saved its state. The cost is that the change may be dropped if that saved
        // state is restored.
        transaction.commitAllowingStateLoss();
    }

    static void applyLargerTouchDeligateToButton(final View button) {
        final View parent = (View) button.getParent();
        // Posting defers the work until the parent has laid out, so getHitRect returns real
        // bounds: a hit rect of (100, 200, 180, 240) becomes (50, 150, 230, 290). The parent holds
        // only one touch delegate, so calling this for a second button on the same parent replaces
        // the first button's delegate.
        parent.post(new Runnable() {
            public void run() {
                final Rect r = new Rect();
                button.getHitRect(r);
                r.top -= 50;    // increase top hit area
                r.left -= 50;   // increase left hit area
                r.bottom += 50; // increase bottom hit area
                r.right += 50;  // increase right hit area
                parent.setTouchDelegate(new TouchDelegate(r, button));
            }
        });
    }

    static Set<String> syncSpecialSectionFavItems(Context context, SharedPreferences prefs, String savedItemId) {
        return syncSpecialSectionFavItems(context, prefs, savedItemId, true);
    }

    static void centerSnackBarText(Snackbar snackbar) {
        TextView sbTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        sbTextView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    static Set<String> syncSpecialSectionFavItems(Context context, SharedPreferences prefs, String savedItemId, boolean shouldBroadCast) {
        // Copies the stored set before changing it, because the set returned by getStringSet must
        // not be modified in place.
        Set<String> savedItems = new HashSet<>(prefs.getStringSet("prefs_special_section_fav_items_2017", new HashSet<String>()));

        // Strip html, if present ever
        Set<String> copies = new HashSet<>();
        // For example, a stored entry "<b>Joe’s</b>" comes out as "Joe's", so older entries with
        // markup or curly quotes collapse onto the plain form.
        for (String savedItem : savedItems) {
            String copy = normalizeName(savedItem);
            copies.add(copy);
        }
        savedItems.clear();
        savedItems.addAll(copies);

        // A non-null id toggles that name, adding it if absent and removing it if present, then
        // saves the set and optionally broadcasts. A null id only reads, and the normalized names
        // are returned without being written back.
        if (savedItemId != null) {
            savedItemId = normalizeName(savedItemId);
            if (!savedItems.contains(savedItemId)) {
                savedItems.add(savedItemId);
            } else {
                savedItems.remove(savedItemId);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("prefs_special_section_fav_items_2017", savedItems);
            editor.apply();
            if (shouldBroadCast) {
                context.sendBroadcast(new Intent(context.getResources().getString(com.dorbeza.R.string.deep_link_fav_special_section_item_action)));
            }
        }
        return savedItems;
    }

    /** A name as the saved set holds it: HTML stripped and the right single quote made an apostrophe. */
    static String normalizeName(String name) {
        return Html.fromHtml(name, 0).toString().replace("\u2019", "'");
    }

    static boolean isItemFavorited(Context context, SharedPreferences prefs, SpecialSectionItem item) {
        return syncSpecialSectionFavItems(context, prefs, null).contains(normalizeName(item.getName()));
    }

    /**
     * Adds one entry per saved name, in the set's iteration order. A name with no matching item
     * adds null to the list.
     */
    static ArrayList<SpecialSectionItem> getSavedItems(ArrayList<SpecialSectionItem> items, Set<String> set) {
        ArrayList<SpecialSectionItem> savedItems = new ArrayList<>();
        for (String fname : set) {
            savedItems.add(getSpecialSectionItemFromName(items, fname));
        }
        return savedItems;
    }

    private static SpecialSectionItem getSpecialSectionItemFromName(ArrayList<SpecialSectionItem> items, String name) {
        // Strip html, if present
        name = normalizeName(name);

        for (SpecialSectionItem item : items) {
            String itemName = normalizeName(item.getName());
            // Matching ignores case after both sides are normalized, and the first match in list
            // order wins.
            if (itemName.equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }

    public static Calendar getStartOfDayCalendar() {
        Calendar midnight = Calendar.getInstance();
        // Keeps today's date in the default time zone and sets the hour, minute and second to
        // zero.
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DATE), 0, 0, 0);
        return midnight;
    }

    static String convertMetersToMiles(float meters) {
        final float METER_TO_MILE = 0.000621371f;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // Rounds to at most two decimals using the default locale's format: 5000 meters is
        // 3.106855 miles, shown as 3.11 in an English locale.
        return df.format(meters * METER_TO_MILE);
    }

    /**
     * Appends the special-section zone string to the configured ad unit id, or returns an empty
     * string when there is no ads config or unit id. The application context must implement
     * IMainApp and its config manager must hold an AppConfig, or the casts throw
     * ClassCastException.
     */
    public static String getAdKey(Context context) {
        IMainApp mainApp = (IMainApp) context.getApplicationContext();
        DefaultConfigManager configManager = (DefaultConfigManager) mainApp.getConfigManager();
        AppConfig config = (AppConfig) configManager.getAppConfig();
        AdsConfig adConfig = config.getAds();
        if (adConfig != null && adConfig.getAdUnitId() != null) {
            return adConfig.getAdUnitId() + context.getString(com.dorbeza.R.string.special_section_ad_zone);
        }

        return "";
    }
}
