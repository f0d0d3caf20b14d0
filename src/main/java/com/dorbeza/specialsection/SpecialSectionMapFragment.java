/*
 * Shows special-section items as numbered pins on a Google Map, with an overlay card giving
 * details of the tapped pin. onCreateView embeds a SupportMapFragment, and setUpMap waits for the
 * map, wires marker clicks and loads items. applyDataChanges copies the items into the shared list
 * on a background AsyncTask and posts each marker to the main thread through mHandler. Nearly all
 * state is static, so static helpers and listeners reach the live instance through mFragment;
 * onCreate must run before onCreateView because it creates the list, the handler and the fonts.
 * The selected item's name is kept in SharedPreferences, so a reload selects its pin again.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.ui.IconGenerator;
import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.config.AppConfig;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.lorvalor.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class SpecialSectionMapFragment extends Fragment {
    /**
     * Current items behind the markers; also the lock shared by getSpecialSectionItemFromTitle and
     * the background task, cleared in onDestroy and handed to the activity when the card is
     * tapped.
     */
    protected static ArrayList<SpecialSectionItem> mSpecialSectionItems;
    /**
     * Items stored by notifyDataChanged and applied by setUpMap once the map is ready; the
     * background task clears the list after applying it.
     */
    protected static ArrayList<SpecialSectionItem> mPendingSpecialSectionItems;
    private static SharedPreferences mSharedPreferences;
    private static Fragment mFragment;
    private static View mRootView;
    /**
     * Item whose pin is highlighted; a map tap and resetSelected clear it, while
     * mShownSpecialSectionItem keeps the card's item for later refreshes.
     */
    private static SpecialSectionItem mSelectedSpecialSectionItem;
    private static SpecialSectionItem mShownSpecialSectionItem;
    /**
     * Created by addUserLocationMarker and moved by updateUserPositionMarker.
     */
    private static Marker mUserPositionMarker;
    private static Marker mSelectedMarker;
    /**
     * Created in onCreate on the main thread, so every Runnable posted from the background task
     * touches the map on the main thread.
     */
    private static Handler mHandler;
    private static GoogleMap mMap;
    private static SupportMapFragment mMapFragment;
    private static Typeface mTypeFacePin;
    private static Typeface mTypeFaceTitle;
    static Drawable mDrawable;
    /**
     * Shared by every getIcon call; getIcon is static synchronized, so two threads never configure
     * it at once.
     */
    static IconGenerator mIconGenerator;
    /**
     * Kept so onConfigurationChanged can wait for the container's next layout pass.
     */
    private ViewGroup mContainer;

    public static SpecialSectionMapFragment newInstance() {
        return new SpecialSectionMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragment = this;

        // Holds the selected item's name and the last panel, and is read again by applyDataChanges
        // to restore a selection.
        mSharedPreferences = getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        mSpecialSectionItems = new ArrayList<>();
        mHandler = new Handler();

        // Font asset paths come from string resources; the pin font is reused for the card rank
        // and for marker labels in getIcon.
        mTypeFacePin = Typeface.createFromAsset(mFragment.getActivity().getAssets(), getResources().getString(R.string.font_special_section_pin));
        mTypeFaceTitle = Typeface.createFromAsset(mFragment.getActivity().getAssets(), mFragment.getResources().getString(R.string.font_special_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = container;
        mRootView = inflater.inflate(R.layout.fragment_special_section_map, container, false);
        TextView titleTextView = mRootView.findViewById(R.id.title_banner);
        titleTextView.setTypeface(mTypeFaceTitle, Typeface.BOLD);

        mMapFragment = new SupportMapFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.jgold_map, mMapFragment).commit();
        setUpMap();

        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The views are re-laid out after a configuration change, so visibility is set on the next
        // layout pass. The listener removes itself after its first pass.
        ViewTreeObserver vto = mContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The listener can run after the fragment has left its activity, so the views are
                // touched only while it is still added and attached.
                if (getActivity() != null && isAdded() && !mFragment.isDetached()) {
                    RoundNetworkImageView imageView = mRootView.findViewById(R.id.cell_main_image);
                    View cellHours = mRootView.findViewById(R.id.cell_hours);
                    if (imageView != null && !mFragment.isDetached()) {
                        int orientation = mFragment.getResources().getConfiguration().orientation;
                        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                            imageView.setVisibility(View.GONE);
                            cellHours.setVisibility(View.GONE);
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            // Uses the shown item rather than the selected one, so the hours row
                            // follows the card even after a map tap has cleared the selection.
                            String hours = mShownSpecialSectionItem != null ? mShownSpecialSectionItem.getHours() : null;
                            cellHours.setVisibility(hours != null && hours.length() > 0 ? View.VISIBLE : View.GONE);

                        }
                    }
                }
            }
        });
    }

    /**
     * Fills the overlay card for one item and records it as both shown and selected. The parent
     * fragment must be a SpecialSectionPageFragment, or the cast throws. Each call also replaces
     * the map click listener.
     */
    private static void setCardData(final SpecialSectionItem specialSectionItem) {
        mShownSpecialSectionItem = specialSectionItem;
        mSelectedSpecialSectionItem = mShownSpecialSectionItem;
        mSharedPreferences.edit().putString("prefs_special_section_clicked_item", mSelectedSpecialSectionItem.getName()).apply();
        ((SpecialSectionPageFragment) mFragment.getParentFragment()).scrollToLast();
        mRootView.findViewById(R.id.map_overlay_card).setVisibility(View.VISIBLE);

        // A map tap reverts the selected pin to its default icon, drops the selection and the two
        // saved preference keys, and hides the card; the card is hidden even when nothing was
        // selected.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mSelectedMarker != null && mSelectedSpecialSectionItem != null) {
                    try {
                        mSelectedMarker.setIcon(getIcon(R.drawable.map_pin_default, String.valueOf(mSelectedSpecialSectionItem.getRank())));
                    } catch (java.lang.IllegalArgumentException e) {
                        // can't update icon for some reason.
                    }

                    mSelectedMarker = null;
                    mSelectedSpecialSectionItem = null;
                    SharedPreferences.Editor e = mSharedPreferences.edit();
                    e.putString("prefs_special_section_last_panel", null);
                    e.putString("prefs_special_section_clicked_item", null);
                    e.apply();
                }
                mRootView.findViewById(R.id.map_overlay_card).setVisibility(View.GONE);
            }
        });

        // When a card_view_flag view exists, it takes the tap that opens details, and card_view
        // gets a listener that does nothing, so taps on it are consumed.
        View cardView = mRootView.findViewById(R.id.card_view_flag);
        if (cardView == null) {
            cardView = mRootView.findViewById(R.id.card_view);
        } else {
            mRootView.findViewById(R.id.card_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // Saves the map as the last panel and this item as clicked, then hands the full list and
        // the item name to the activity, which must implement MainCallbacks.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor e = mSharedPreferences.edit();
                e.putString("prefs_special_section_last_panel", "prefs_special_section_map");
                e.putString("prefs_special_section_clicked_item", specialSectionItem.getName());
                e.apply();
                MainCallbacks mainCallbacks = ((MainCallbacks) mFragment.getActivity());
                mainCallbacks.onSpecialSectionItemSelected(mSpecialSectionItems, specialSectionItem.getName());
            }
        });

        TextView cell_title = mRootView.findViewById(R.id.cell_title);
        if (mTypeFaceTitle != null) {
            cell_title.setTypeface(mTypeFaceTitle);
        }
        cell_title.setText(specialSectionItem.getName());

        TextView rankTextView = mRootView.findViewById(R.id.special_section_list_rank);
        if (mTypeFacePin != null) {
            rankTextView.setTypeface(mTypeFacePin);
        }
        rankTextView.setText(String.valueOf(specialSectionItem.getRank()));

        TextView cell_distance = mRootView.findViewById(R.id.cell_distance);

        // get user location
        Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();

        // create location object for the restaurant
        Location restaurantLocation = new Location("");
        restaurantLocation.setLatitude(specialSectionItem.getLat());
        restaurantLocation.setLongitude(specialSectionItem.getLon());

        // Get distance between
        float metersApart = restaurantLocation.distanceTo(userLocation);
        String text = UIUtilities.convertMetersToMiles(metersApart) + " mi";

        // The text always ends with " mi", so it is never empty and only the GPS state decides
        // whether the distance shows.
        if (text.length() > 0 && SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
            cell_distance.setVisibility(View.VISIBLE);
            cell_distance.setText(text);
        } else {
            cell_distance.setVisibility(View.GONE);
        }

        // The item's address is URI-encoded into the navigation URL format string and opened with
        // ACTION_VIEW.
        mRootView.findViewById(R.id.directions_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mapsURL = mFragment.getString(R.string.special_section_nav_url, Uri.encode(specialSectionItem.getAddress()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapsURL));
                mFragment.startActivity(mapIntent);
            }
        });

        text = "";
        TextView cell_price = mRootView.findViewById(R.id.cell_price);
        int price = specialSectionItem.getPrice();
        // One "$" per price unit, e.g. a price of 3 gives "$$$"; a price of 0 or less leaves the
        // text empty and hides the row.
        for (int count = 0; count < price; count++) {
            text += "$";
        }

        if (text.length() > 0 && cell_price != null) {
            cell_price.setVisibility(View.VISIBLE);
            cell_price.setText(text);
        } else {
            cell_price.setVisibility(View.GONE);
        }

        TextView cell_address = mRootView.findViewById(R.id.cell_address);
        String address = specialSectionItem.getAddress();
        // The address, phone, website and hours rows may be absent from the layout, and each one
        // is hidden when its value is null or empty.
        if (cell_address != null) {
            if (address != null && address.length() > 0 && cell_address != null) {
                cell_address.setVisibility(View.VISIBLE);
                cell_address.setText(address);
            } else {
                cell_address.setVisibility(View.GONE);
            }
        }

        TextView cell_phone_number = mRootView.findViewById(R.id.cell_phone_number);
        if (cell_phone_number != null) {
            String phone_number = specialSectionItem.getPhone_number();
            if (phone_number != null && phone_number.length() > 0 && cell_phone_number != null) {
                cell_phone_number.setVisibility(View.VISIBLE);
                cell_phone_number.setText(phone_number);
            } else {
                cell_phone_number.setVisibility(View.GONE);
            }
        }

        TextView cell_website = mRootView.findViewById(R.id.cell_website);
        if (cell_website != null) {
            String website = specialSectionItem.getWebsite();
            if (website != null && website.length() > 0 && cell_website != null) {
                cell_website.setVisibility(View.VISIBLE);
                cell_website.setText(website);
            } else {
                cell_website.setVisibility(View.GONE);
            }
        }

        TextView cell_hours_text = mRootView.findViewById(R.id.cell_hours_text);
        if (cell_hours_text != null) {
            View cell_hours = mRootView.findViewById(R.id.cell_hours);
            String hours = specialSectionItem.getHours();
            if (hours != null && hours.length() > 0 && cell_hours_text != null) {
                cell_hours.setVisibility(View.VISIBLE);
                cell_hours_text.setText(hours);
            } else {
                cell_hours.setVisibility(View.GONE);
            }

            // Orientation is checked last, so landscape always hides the hours row and portrait
            // shows it only when there are hours.
            int orientation = mFragment.getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                cell_hours.setVisibility(View.GONE);
            } else if (hours != null && hours.length() > 0) {
                cell_hours.setVisibility(View.VISIBLE);
            }
        }

        // The photo is hidden in landscape to leave room for the map; its URL is first rewritten
        // to the size this view needs.
        RoundNetworkImageView imageView = mRootView.findViewById(R.id.cell_main_image);
        if (imageView != null) {
            int orientation = mFragment.getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }

            String url = specialSectionItem.getImage_url();
            if (url != null) {
                url = formatPhotoUrl(imageView, url);
                if (imageView != null) {
                    setImageURLOnIV(imageView, url);
                }
            }
        }

        ImageView saveButton = mRootView.findViewById(R.id.cell_button_save);
        if (saveButton != null) {
            // set tag
            saveButton.setTag(R.id.special_section_item, specialSectionItem);

            UIUtilities.applyLargerTouchDeligateToButton(saveButton);

            // change save state image for this view.
            saveButton.setImageLevel(UIUtilities.isItemFavorited(mFragment.getActivity(), mSharedPreferences, specialSectionItem) ? 1 : 0);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleFavoriteClicked(v);
                }
            });
        }

        TextView titleTextView = mRootView.findViewById(R.id.flag_title);
        if (mTypeFaceTitle != null && titleTextView != null) {
            titleTextView.setTypeface(mTypeFaceTitle);
        }
    }

    /**
     * Lets UIUtilities sync the favorites for the item's name, then treats the item as saved when
     * the returned collection holds its normalized name. That result sets the button level and the
     * snackbar text.
     */
    private static void handleFavoriteClicked(View v) {
        SpecialSectionItem ssi = (SpecialSectionItem) v.getTag(R.id.special_section_item);

        boolean isFavorite = UIUtilities.syncSpecialSectionFavItems(mFragment.getActivity(), mSharedPreferences, ssi.getName())
                .contains(UIUtilities.normalizeName(ssi.getName()));
        ((ImageView) v).setImageLevel(isFavorite ? 1 : 0);

        //todo: translate.
        String snackBarMessage = isFavorite ? "Restaurant saved" : "Restaurant unsaved";
        Snackbar snackBar = Snackbar.make(v, snackBarMessage, Snackbar.LENGTH_LONG);
        UIUtilities.centerSnackBarText(snackBar);
        snackBar.show();

        if (isFavorite) {
            // The application context must implement IMainApp and supply a DefaultConfigManager
            // holding an AppConfig, or the casts throw.
            Context context = mFragment.getContext();
            if (context != null) {
                DefaultConfigManager configManager = (DefaultConfigManager) ((IMainApp) context.getApplicationContext()).getConfigManager();
                AppConfig appConfig = (AppConfig) configManager.getAppConfig();
                AdsConfig adsConfig = appConfig.getAds();
                if (adsConfig != null && adsConfig.getAdUnitId() != null) {
                    adsConfig.getAdUnitId();
                }
            }
        }
    }

    /**
     * Refreshes the save icon of the card on screen, using the shown item, which stays set after
     * the selection is cleared.
     */
    public void updateSavedState() {
        // is the current card being shown?
        if (mShownSpecialSectionItem != null) {
            ImageView saveButton = mRootView.findViewById(R.id.cell_button_save);
            if (saveButton != null) {
                // change save state image for this view.
                saveButton.setImageLevel(UIUtilities.isItemFavorited(mFragment.getActivity(), mSharedPreferences, mShownSpecialSectionItem) ? 1 : 0);
            }
        }
    }

    /**
     * Loads through the application's animated image loader, so the application context must be a
     * LatApp; the view is made visible when the load completes.
     */
    private static void setImageURLOnIV(final NetworkImageView imageView, String url) {
        imageView.setImageUrl(
                url,
                ((LatApp) (mFragment.getActivity().getApplicationContext())).getMainAppController().getAnimatedImageLoader(),
                new NetworkImageView.ImageLoadinglistener() {
                    @Override
                    public void onImageLoadComplete() {
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Replaces a trailing "/<n>/<w>x<h>" with "/<view width>x<a third of the window height>". For
     * example ".../7/300x200" with width 240 and a 1800 px decor view becomes ".../240x600". A URL
     * without that ending is returned unchanged.
     */
    private static String formatPhotoUrl(RoundNetworkImageView imageView, String url) {
        String pattern = "/[0-9]+/[0-9]+x[0-9]+$";
        String size = imageView.getLayoutParams().width + "x" + mFragment.getActivity().getWindow().getDecorView().getHeight() / 3;
        return url.replaceFirst(pattern, "/" + size);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMap = null;
        mSpecialSectionItems.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay! Do the
                    // location-related task you need to do.
                    if (mMap != null) {
                        try {
                            // Enable location layer
                            mMap.setMyLocationEnabled(true);
                        } catch (SecurityException e) {
                            // Exception ignored.
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing until the map is ready, and turns on the my-location layer only when
     * UIUtilities.checkLocationPermission returns true.
     */
    public static void setMyMapLocationEnabled() {
        if (mMap != null) {
            // check if the app has permission to get the user's location.
            if (UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView)) {
                // Enable location layer
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Registers the map-ready callback, which stores the map, enables the location layer, centers
     * the camera, wires marker clicks and loads the first items.
     */
    private static void setUpMap() {
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;

                setMyMapLocationEnabled();

                // The camera starts at the location manager's city center at zoom 10.5.
                double lat = SpecialSectionLocationManager.getInstance().getCenterOfCityLocation().getLatitude();
                double lon = SpecialSectionLocationManager.getInstance().getCenterOfCityLocation().getLongitude();

                if (mMap != null) {
                    // move camera
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 10.50f));

                    // set marker listener
                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // set the previously selected marker back to standard
                            if (mSelectedMarker != null && mSelectedSpecialSectionItem != null) {
                                try {
                                    mSelectedMarker.setIcon(getIcon(R.drawable.map_pin_default, String.valueOf(mSelectedSpecialSectionItem.getRank())));
                                } catch (java.lang.IllegalArgumentException e) {
                                    // can't update icon for some reason.
                                }
                            }

                            // set the newly selected marker
                            mSelectedMarker = marker;
                            mSelectedSpecialSectionItem = getSpecialSectionItemFromTitle(marker.getTitle());

                            // if an item is found for the selected marker,
                            if (mSelectedSpecialSectionItem != null) {
                                // set new marker to white
                                try {
                                    marker.setIcon(getIcon(R.drawable.map_pin_selected_state, String.valueOf(mSelectedSpecialSectionItem.getRank())));
                                } catch (java.lang.IllegalArgumentException e) {
                                    // can't update icon for some reason.
                                }

                                // set the card data
                                setCardData(mSelectedSpecialSectionItem);
                            }

                            // Returning false keeps the map's default marker behavior of centering
                            // the camera and opening the info window.
                            return false;
                        }
                    });
                }

                // is there pending sp item updates?
                if (mPendingSpecialSectionItems != null && mPendingSpecialSectionItems.size() > 0) {
                    // yes, apply them.
                    applyDataChanges(mPendingSpecialSectionItems);
                } // are there current sp item updates?
                else if (mSpecialSectionItems != null && mSpecialSectionItems.size() > 0) {
                    applyDataChanges(mSpecialSectionItems);
                } else {
                    SpecialSection ss = ThirdPartyContentManager.getInstance(mFragment.getActivity()).getSpecialSection();
                    if (ss.getItems().size() > 0) {
                        applyDataChanges(ss.getItems());
                    }
                }
            }
        });
    }

    /**
     * Linear search on the shared list under its lock; the first item with an equal name wins, and
     * null is returned when none matches.
     */
    private static SpecialSectionItem getSpecialSectionItemFromTitle(String title) {
        synchronized (mSpecialSectionItems) {
            for (SpecialSectionItem ssi : mSpecialSectionItems) {
                if (ssi.getName().equals(title)) {
                    return ssi;
                }
            }

            return null;
        }
    }

    /**
     * Only stores a copy of the items; they are drawn the next time the map becomes ready in
     * setUpMap.
     */
    public void notifyDataChanged(ArrayList<SpecialSectionItem> items) {
        mPendingSpecialSectionItems = new ArrayList<>();
        mPendingSpecialSectionItems.addAll(items);
    }

    /**
     * Swaps in a new item list and redraws every marker. The argument is copied first because it
     * can be mSpecialSectionItems or mPendingSpecialSectionItems, and both are cleared inside the
     * task.
     */
    private static void applyDataChanges(final ArrayList<SpecialSectionItem> newItems) {
        final ArrayList<SpecialSectionItem> specialSectionItems = new ArrayList<>(newItems);

        // Create a new AsyncTask in order to move the work off of the main UI thread.
        class DataChangesAsyncTask extends AsyncTask<Context, Void, Void> {

            @Override
            protected Void doInBackground(Context... contexts) {
                synchronized (mSpecialSectionItems) {
                    // Perform data work in the background for higher performance.
                    if (specialSectionItems != null) {
                        // Every marker is about to be removed, so the old reference would point at
                        // a marker that is gone.
                        mSelectedMarker = null;
                        mSpecialSectionItems.clear();
                        mSpecialSectionItems.addAll(specialSectionItems);
                    }

                    if (mMap != null) {
                        // mMap.clear is posted before the addMarker runnables, and the handler
                        // runs posts in order, so the new pins are not wiped out.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mMap != null) {
                                    mMap.clear();
                                }
                            }
                        });

                        // get the item that was clicked.
                        String specialSectionClickedItem = mSharedPreferences.getString("prefs_special_section_clicked_item", null);
                        if (specialSectionClickedItem != null) {
                            mSelectedSpecialSectionItem = getSpecialSectionItemFromTitle(specialSectionClickedItem);
                        }

                        for (SpecialSectionItem ssi : specialSectionItems) {
                            // Items with a zero latitude or a zero longitude get no marker.
                            if (ssi.getLat() != 0 && ssi.getLon() != 0) {
                                addMarker(ssi);
                            }
                        }

                        // The delayed call runs after the posted addMarker runnables, so
                        // mSelectedMarker is set by then.
                        bringSelectedMarkerToFront();
                    }

                    if (mPendingSpecialSectionItems != null) {
                        mPendingSpecialSectionItems.clear();
                    }

                    if (mSpecialSectionItems.size() <= 0) {
                        if (specialSectionItems.size() > 0) {
                            mSpecialSectionItems.addAll(specialSectionItems);
                        }
                    }

                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(null);

                // Runs on the main thread after the markers are posted; mMap.clear removed any
                // earlier user marker, so a new one is added when GPS is on.
                if (SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
                    // add user location marker
                    addUserLocationMarker();
                }
            }
        }

        DataChangesAsyncTask dataChangesAsyncTask = new DataChangesAsyncTask();
        dataChangesAsyncTask.execute(mFragment.getActivity());
    }

    private static void bringSelectedMarkerToFront() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSelectedMarker != null) {
                    mSelectedMarker.showInfoWindow();
                }
            }
        }, 2000);
    }

    /**
     * Adds a marker at the location manager's user location with the dot icon, only once the map
     * exists.
     */
    private static void addUserLocationMarker() {
        Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
        MarkerOptions optionsShort = new MarkerOptions()
                .position(new LatLng(
                        userLocation.getLatitude(),
                        userLocation.getLongitude()));
        optionsShort.icon(BitmapDescriptorFactory.fromResource(R.drawable.user_position_dot_icon));

        if (mMap != null) {
            mUserPositionMarker = mMap.addMarker(optionsShort);
        }
    }

    /**
     * Acts only when GPS is enabled: it creates the user marker when there is none, and otherwise
     * moves the existing one.
     */
    public void updateUserPositionMarker() {
        if (SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
            if (mMap == null || mUserPositionMarker == null) {
                addUserLocationMarker();
            } else {
                Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
                mUserPositionMarker.setPosition(new LatLng(
                        userLocation.getLatitude(),
                        userLocation.getLongitude()));
            }
        }
    }

    /**
     * Clears only the selected item; the shown item and the saved preference keys stay.
     */
    public void resetSelected() {
        mSelectedSpecialSectionItem = null;
    }

    /**
     * Called from the background task, so it builds the marker options there and posts the map
     * call to the main thread. The name is the marker title that marker clicks use for lookup, and
     * a null icon skips the item.
     */
    private static void addMarker(SpecialSectionItem ssi) {
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(ssi.getLat(), ssi.getLon()))
                .title(ssi.getName())
                .snippet(ssi.getAddress());

        final MarkerOptions finMarkerOptions;
        final boolean finSetSelected;

        if (mSelectedSpecialSectionItem != null && mSelectedSpecialSectionItem.getName().equals(ssi.getName())) {
            // apply loc pin
            BitmapDescriptor icon = getIcon(R.drawable.map_pin_selected_state, String.valueOf(ssi.getRank()));
            if (icon == null) {
                return;
            }
            options.icon(icon);

            finSetSelected = true;
        } else {
            // apply loc pin
            BitmapDescriptor icon = getIcon(R.drawable.map_pin_default, String.valueOf(ssi.getRank()));
            if (icon == null) {
                return;
            }
            options.icon(icon);
            finSetSelected = false;
        }

        finMarkerOptions = options;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMap != null) {
                    // The selection is checked again because a map tap on the main thread may have
                    // cleared it after the options were built.
                    if (finSetSelected && mSelectedSpecialSectionItem != null) {
                        mSelectedMarker = mMap.addMarker(finMarkerOptions);

                        // Re-selecting on reload also restores the shown item and the saved name,
                        // and scrolls the parent as a tap would.
                        mShownSpecialSectionItem = mSelectedSpecialSectionItem;
                        SharedPreferences.Editor e = mSharedPreferences.edit();
                        e.putString("prefs_special_section_clicked_item", mSelectedSpecialSectionItem.getName());
                        e.apply();

                        ((SpecialSectionPageFragment) mFragment.getParentFragment()).scrollToLast();
                    } else {
                        mMap.addMarker(finMarkerOptions);
                    }
                }
            }
        });
    }

    /**
     * Renders the rank as text over the given pin drawable and returns it as a bitmap. It returns
     * null when the fragment is not added or has no activity, and callers skip the marker in that
     * case.
     */
    private static synchronized BitmapDescriptor getIcon(int drawableIconID, String rank) {
        if (mIconGenerator == null) {
            mIconGenerator = new IconGenerator(mFragment.getActivity());
        }

        if (!mFragment.isAdded() || mFragment.getActivity() == null || mFragment.isDetached()) {
            return null;
        }

        mDrawable = ResourcesCompat.getDrawable(mFragment.getResources(), drawableIconID, null);
        mIconGenerator.setBackground(mDrawable);

        if (mFragment == null || mFragment.getActivity() == null || mFragment.isDetached()) {
            return null;
        }

        TextView markerTextView = new TextView(mFragment.getActivity());
        // Matching the text width to the drawable's intrinsic width keeps the centered rank over
        // the pin.
        markerTextView.setWidth(mDrawable.getIntrinsicWidth());
        markerTextView.setText(rank);
        markerTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        if (mTypeFacePin != null) {
            markerTextView.setTypeface(mTypeFacePin);
        }

        if (!mFragment.isAdded()) {
            return null;
        }
        // Default pins use the primary color for the rank and every other pin uses white.
        if (drawableIconID == R.drawable.map_pin_default) {
            markerTextView.setTextColor(ResourcesCompat.getColor(mFragment.getResources(), R.color.special_section_primary_color, null));
        } else {
            markerTextView.setTextColor(Color.WHITE);
        }

        mIconGenerator.setContentView(markerTextView);
        // Pushes the rank text down by 9 px times the density, cast to int after multiplying. For
        // example, 2.0 gives 18 px and 1.5 gives 13 px.
        mIconGenerator.setContentPadding(0, (int) (9 * mFragment.getResources().getDisplayMetrics().density), 0, 0);

        Bitmap iconBitmap = mIconGenerator.makeIcon();
        BitmapDescriptor iconBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(iconBitmap);

        return iconBitmapDescriptor;
    }
}
