/*
 * Opens RestaurantsActivity, either directly or through the main screen's Sections menu. It reads
 * the activity's lists by laying out their RecyclerViews at a fixed size and joining the text of
 * every TextView beneath a view. Tests find a restaurant's row by that joined text, then click its
 * save button, its row, or the page's favorite menu item. They check, in turn, the favourites
 * panel, the opened page's photo credit, or the stored preference set. Fixed waits give the
 * activity time to load its restaurants before the lists are read.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.activities.MainActivity;
import com.dorbeza.activities.RestaurantsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The restaurants special section, opened from the Sections menu, lists the asset's restaurants; a saved one shows under favourites. */
public class RestaurantsTest extends AppTest {

    /**
     * Walks the view tree depth-first. A TextView contributes its text followed by a bar, a
     * ViewGroup contributes the concatenation of its children, and any other view contributes
     * nothing. Two TextViews reading A and B give "A|B|", so neighbouring texts do not run
     * together.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * Measures the panel's RecyclerView at exactly 1080 by 4000 px and lays it out at that size,
     * so that its row views exist as children for texts() and for clicks.
     */
    private static RecyclerView list(RestaurantsActivity activity, int panel) {
        RecyclerView list = activity.findViewById(panel).findViewById(R.id.sectionRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void savedRestaurantShowsUnderFavourites() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantsActivity.class)
                .putExtra("title_param", "101 BEST RESTAURANTS");
        RestaurantsActivity activity = Robolectric.buildActivity(RestaurantsActivity.class, intent).setup().get();
        // The condition never holds, so this is a plain 500 ms pause that lets the activity load
        // its restaurants before the list is laid out.
        waitFor(() -> false, 500);
        RecyclerView restaurants = list(activity, R.id.list_container);
        String shown = texts(restaurants);
        assertTrue(shown, shown.contains("Harbor Noodle House") && shown.contains("Canyon Taqueria") && shown.contains("Olive and Ember"));

        // Scans every laid-out row and keeps the one mentioning Harbor Noodle House. If no row
        // matches, harbor stays null and the click below throws.
        View harbor = null;
        for (int i = 0; i < restaurants.getChildCount(); i++) {
            if (texts(restaurants.getChildAt(i)).contains("Harbor Noodle House")) harbor = restaurants.getChildAt(i);
        }
        harbor.findViewById(R.id.cell_button_save).performClick();
        activity.findViewById(R.id.button_special_section_fav).performClick();
        waitFor(() -> false, 300);
        // After the save and the tap on the favourites button, the flipper is expected to show
        // child index 2.
        assertEquals(2, ((ViewFlipper) activity.findViewById(R.id.view_flipper_mapped_items)).getDisplayedChild());
        String favourites = texts(list(activity, R.id.fav_container));
        assertTrue(favourites, favourites.contains("Harbor Noodle House"));
        // Canyon Taqueria was never saved, so its absence shows the favourites list holds only
        // saved restaurants.
        assertFalse(favourites, favourites.contains("Canyon Taqueria"));
    }

    @Test
    public void sectionsMenuOpensTheRestaurantsAndARestaurantShowsItsPhotoCredit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.navigation_panel), "Sections");
        assertTrue(waitFor(() -> find(main.findViewById(R.id.content), "101 Best Restaurants") != null, 5000));
        tap(main.findViewById(R.id.content), "101 Best Restaurants");
        // Robolectric records a started activity instead of launching it. The captured intent is
        // therefore used to build RestaurantsActivity, so its extras are exactly what the menu
        // sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RestaurantsActivity.class.getName(), intent.getComponent().getClassName());

        RestaurantsActivity activity = Robolectric.buildActivity(RestaurantsActivity.class, intent).setup().get();
        openRestaurant(activity, "Olive and Ember");
        screenshot(activity.getWindow().getDecorView(), "restaurant");
    }

    @Test
    public void theStarOnARestaurantsPageSavesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantsActivity.class);
        RestaurantsActivity activity = Robolectric.buildActivity(RestaurantsActivity.class, intent).setup().get();
        openRestaurant(activity, "Canyon Taqueria");
        // Clicks the page's favorite menu item. The check that follows reads the
        // secure_preferences file directly, so the save must be stored by restaurant name under
        // that key.
        shadowOf(activity).clickMenuItem(R.id.favorite_menu_item);
        assertTrue(activity.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE)
                .getStringSet("prefs_special_section_fav_items_2017", Collections.emptySet()).contains("Canyon Taqueria"));
    }

    /** Taps the named restaurant's row in the list and waits for its page. */
    private void openRestaurant(RestaurantsActivity activity, String name) {
        waitFor(() -> false, 500);
        RecyclerView restaurants = list(activity, R.id.list_container);
        for (int i = 0; i < restaurants.getChildCount(); i++) {
            // Clicks every row whose joined text contains the name.
            if (texts(restaurants.getChildAt(i)).contains(name)) restaurants.getChildAt(i).performClick();
        }
        // The page counts as open once any view in the window shows the staff photo credit.
        assertTrue(waitFor(() -> find(activity.getWindow().getDecorView(), "(Staff photo)") != null, 3000));
    }
}
