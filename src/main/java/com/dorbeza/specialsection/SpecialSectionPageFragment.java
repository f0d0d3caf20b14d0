/*
 * Hosts three panels in a ViewFlipper, a list, a map and a favorites list, each filled by a child
 * fragment, and drives device location tracking for the map. On every resume it registers a
 * favorites broadcast receiver, rebuilds the child fragments, loads the special section items from
 * ThirdPartyContentManager into all three, and restores the last panel saved in shared
 * preferences. Location fixes come from GoogleApiClient's fused provider into onLocationChanged,
 * go to SpecialSectionLocationManager, and then the map fragment redraws the user marker. The
 * chosen panel sets the LocationRequest priority: high accuracy for the map, balanced for the
 * others. onPause undoes the receivers, updates and GPS status listener, and onDestroy disconnects
 * the client.
 */
package com.dorbeza.specialsection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorbeza.R;
import com.dorbeza.config.AppConfig;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;

public class SpecialSectionPageFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Self-reference assigned in onCreate and used by the listeners and location code to reach the
     * host activity; it is null before onCreate, so none of those paths may run earlier.
     */
    private SpecialSectionPageFragment mFragment;
    protected View mRootView;
    protected FrontPageItem mFrontPageItem;

    private ViewGroup mContainer;

    private ViewFlipper mViewFlipper;
    private ImageButton mListButton;
    private ImageButton mMapButton;
    private ImageButton mFavButton;
    private View mNavigationContainer;
    private SharedPreferences mSharedPreferences;
    private BroadcastReceiver mFavoriteBroadcastReceiver;

    private SpecialSectionListFragment mSpecialSectionListFragment;
    private SpecialSectionListFragment mSpecialSectionFavoriteFragment;
    private SpecialSectionMapFragment mMapFragment;

    /* Constants */
    private final int ONE_MINUTE = 60000; //milliseconds
    /**
     * Built lazily in startGPSIfEnabled once a provider is enabled, kept across pause and resume,
     * and disconnected only in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Replaced on each initLocationManagment call and cleared in onPause, so at most one listener
     * is registered with the LocationManager at a time.
     */
    private GpsStatus.Listener mGpsStatusListener;
    /**
     * Rebuilt on every startGPSIfEnabled call; the panel setters change its priority afterwards.
     */
    private LocationRequest mLocationRequest;
    /**
     * Set once requestLocationUpdates is issued and cleared once updates are removed. onResume
     * reads it to skip a second start, and the panel setters read it to re-issue the request with
     * the new priority.
     */
    private boolean mRequestingLocationUpdates = false;

    /**
     * Removed from LocalBroadcastManager in unregisterBroadcastReceiver and then set to null, so a
     * later pause skips it.
     */
    private BroadcastReceiver mOffersCompleteReceiver = null;

    /**
     * Set when a view is tracked while the fragment is not added; onAttach consumes it and replays
     * the tracking call once.
     */
    boolean trackSpecialSection = false;

    public SpecialSectionPageFragment() {
    }

    /**
     * The item is stored under "k_front_page_item", and onCreate reads it back with the same key,
     * so the two must match.
     */
    public static SpecialSectionPageFragment newInstance(FrontPageItem frontPageItem) {
        SpecialSectionPageFragment fragment = new SpecialSectionPageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("k_front_page_item", frontPageItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Clears the flag before replaying, so a deferred tracking request fires exactly once per
     * attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (trackSpecialSection) {
            trackSpecialSection = false;
            trackCurrentSpecialSectionFrontPageView();
        }
    }

    /**
     * The private "secure_preferences" file holds both the last chosen panel and the favorites
     * data read by UIUtilities.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        mSharedPreferences = getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);

        final Bundle bundle = getArguments();
        try {
            mFrontPageItem = bundle.getParcelable("k_front_page_item");
        } catch (BadParcelableException e){
            // If the item cannot be unparceled, the fragment removes itself instead of running on
            // without it; mFrontPageItem stays null.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * Delegates to the list child, which exists only after setupViewFlipper has run in onResume,
     * so callers must wait until then.
     */
    public void scrollToLast() {
        mSpecialSectionListFragment.scrollToLast();
    }

    /**
     * On each favorite broadcast the receiver refreshes the list adapter, rebuilds the favorites
     * panel from the saved items that UIUtilities syncs from preferences, and updates the map's
     * saved markers. It is registered on every onResume and unregistered in onPause, so the two
     * calls must stay paired or a second registration is left behind.
     */
    private void registerFavReceiver() {
        mFavoriteBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast can arrive after the fragment has detached; without this guard
                // getActivity() would be used while null.
                if (getActivity() != null && isAdded()) {
                    SpecialSection specialSection = ThirdPartyContentManager.getInstance(getActivity()).getSpecialSection();
                    // A missing or empty item list skips every refresh, so the panels keep their
                    // previous data.
                    if (specialSection != null && specialSection.getItems() != null && specialSection.getItems().size() > 0) {
                        if (mSpecialSectionListFragment != null) {
                            mSpecialSectionListFragment.notifyAdapterDataChanged();
                            mSpecialSectionFavoriteFragment.notifyDataChanged(UIUtilities.getSavedItems(specialSection.getItems(),
                                    UIUtilities.syncSpecialSectionFavItems(mFragment.getActivity(), mSharedPreferences, null)));
                        }
                        if (mMapFragment != null) {
                            mMapFragment.updateSavedState();
                        }
                    }
                }
            }
        };

        // From API 33 (TIRAMISU), a context-registered receiver must declare an export flag;
        // RECEIVER_EXPORTED also lets broadcasts from outside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            getActivity().registerReceiver(mFavoriteBroadcastReceiver, new IntentFilter(getResources().getString(R.string.deep_link_fav_special_section_item_action)), Context.RECEIVER_EXPORTED);

        }
        else{
            getActivity().registerReceiver(mFavoriteBroadcastReceiver, new IntentFilter(getResources().getString(R.string.deep_link_fav_special_section_item_action)));

        }
    }

    /**
     * Runs only with location permission. It removes the old GPS status listener before adding a
     * new one, so repeated calls from onResume and from a permission grant do not stack listeners.
     * The listener re-checks the providers whenever GPS starts or stops, so switching GPS on later
     * still connects the client, and one immediate check covers the current state.
     */
    protected synchronized void initLocationManagment() {
        if (UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView)) {
            final LocationManager lm = (LocationManager) mFragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                if (mGpsStatusListener != null) {
                    lm.removeGpsStatusListener(mGpsStatusListener);
                }
                mGpsStatusListener = new GpsStatus.Listener() {
                    @Override
                    public void onGpsStatusChanged(int event) {
                        if (event == GpsStatus.GPS_EVENT_STARTED || event == GpsStatus.GPS_EVENT_STOPPED) {
                            startGPSIfEnabled(lm);
                        }
                    }
                };
                lm.addGpsStatusListener(mGpsStatusListener);
                startGPSIfEnabled(lm);
            }
        }
    }

    /**
     * Location counts as enabled when permission is held and any of the GPS, network or passive
     * providers is on. The result is passed to SpecialSectionLocationManager even when it is
     * false.
     */
    private void startGPSIfEnabled(LocationManager lm) {
        boolean isLocationEnabled = UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView) && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));
        SpecialSectionLocationManager.getInstance().setIsGPSEnabled(isLocationEnabled);
        if (isLocationEnabled) {

            // This can run from the GPS status callback after the fragment has lost its activity,
            // which the builder below would need.
            if (mFragment.getActivity() == null) {
                return;
            }

            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(mFragment.getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
            // connect() is asynchronous; success arrives in onConnected, which starts the updates.
            // The check avoids a second connect while one is already open or pending.
            if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
            // The request is rebuilt here so its priority matches the panel now shown. Because the
            // connection completes later, onConnected sees this request.
            createLocationRequest();
        }
    }

    /**
     * The interval is 3 × 60000 = 180000 ms and the fastest interval is 60000 ms. Child 1 is the
     * map panel (see setMapSelected), so the map gets high accuracy; any other panel, or a flipper
     * not yet found, gets balanced power.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        //set upadte interval to 3 minutes
        mLocationRequest.setInterval(ONE_MINUTE * 3);
        mLocationRequest.setFastestInterval(ONE_MINUTE);
        mLocationRequest.setPriority(mViewFlipper != null && mViewFlipper.getDisplayedChild() == 1
                ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Does nothing, and leaves the flag false, unless the client is connected and permission is
     * held. Fixes go to this fragment's onLocationChanged. Requesting again with the same listener
     * replaces the earlier request, which is how the panel setters apply a new priority.
     */
    protected void startLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()
                && UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mFragment);
            mRequestingLocationUpdates = true;
        }
    }

    /**
     * The flag is cleared only when the client is connected; otherwise no updates were requested
     * through it.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mRequestingLocationUpdates = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        setUserLocation(location);
    }

    /**
     * Null fixes are ignored, because getLastLocation returns null when no fix is cached.
     */
    private void setUserLocation(Location location) {
        if (location != null) {
            SpecialSectionLocationManager.getInstance().setUserLocation(location);
            if (mMapFragment != null) {
                mMapFragment.updateUserPositionMarker();
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Starts the updates, then seeds the position with the last known fix so the map can place the
     * user before the first update arrives.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView)) {
            startLocationUpdates();

            Location lastLoc = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            setUserLocation(lastLoc);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only the first grant result is checked, so for a multi-permission request the first
     * permission alone decides.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Got the permission
                    handleLocationPermissionGranted();
                }
                break;
            }
        }
    }

    /**
     * Re-checks the permission before setting up location, because this is public and may be
     * called from outside the permission callback.
     */
    public void handleLocationPermissionGranted() {
        if (UIUtilities.checkLocationPermission(mFragment.getActivity(), mRootView)) {
            initLocationManagment();
        }
    }

    /**
     * Adds a one-shot listener that removes itself on the first layout after the change. While the
     * fragment is not added it returns early and stays registered for later layouts. mContainer
     * comes from onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewTreeObserver obs = mContainer.getViewTreeObserver();
        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isAdded()) {
                    return;
                }
                mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * On the first resume the client is still null, so startLocationUpdates does nothing and
     * updates start later through onConnected. The receiver is registered before setupViewFlipper
     * so that restoring the favorites panel, which sends the favorites broadcast, already has a
     * listener.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!mRequestingLocationUpdates) {
            startLocationUpdates();
        }

        registerFavReceiver();

        //set or recreate the viewflipper panels.
        setupViewFlipper();

        initLocationManagment();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The GPS listener is removed and nulled here, so the next initLocationManagment starts
        // from a clean state.
        stopLocationUpdates();
        if (mGpsStatusListener != null) {
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeGpsStatusListener(mGpsStatusListener);
            }
            mGpsStatusListener = null;
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException. Both
        // calls share this try, so a failure on the first skips unregisterBroadcastReceiver.
        try {
            getActivity().unregisterReceiver(mFavoriteBroadcastReceiver);

            unregisterBroadcastReceiver();
        } catch (IllegalArgumentException e) {
            Log.d("JG", "Failed to unregister receiver");
        }
    }

    /**
     * The client survives pause and resume and is released only here.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * The container is kept for onConfigurationChanged. The view is inflated without attaching,
     * since the fragment manager adds it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = container;
        mRootView = inflater.inflate(R.layout.fragment_special_section_front_page, container, false);
        return mRootView;
    }

    /**
     * Runs on every resume and replaces all three children with new instances, so the fields
     * always point at the newest ones. The list and favorites panels use the same
     * SpecialSectionListFragment class and differ only in section id.
     */
    private void setupViewFlipper() {
        if (isAdded() && getActivity() != null) {
            SectionItem specialSectionListSectionItem = new SectionItem();
            specialSectionListSectionItem.setId(DataConstants.SPECIAL_SECTION_LIST_SECTION_ID);
            specialSectionListSectionItem.setName(TextUtil.capitalize("J GOLD LIST"));
            FrontPageItem specialSectionFrontPageItem = new FrontPageItem(FrontPageItem.PageType.SPECIAL, specialSectionListSectionItem);
            mSpecialSectionListFragment = SpecialSectionListFragment.newInstance(specialSectionFrontPageItem);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.list_container, mSpecialSectionListFragment).commit();

            mMapFragment = SpecialSectionMapFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.map_container, mMapFragment).commit();

            SectionItem specialSectionFavoritesSectionItem = new SectionItem();
            specialSectionFavoritesSectionItem.setId(DataConstants.SPECIAL_SECTION_FAVORITE_SECTION_ID);
            specialSectionFavoritesSectionItem.setName(TextUtil.capitalize("J GOLD FAVORITES"));
            FrontPageItem specialSectionFavoritesFrontPageItem = new FrontPageItem(FrontPageItem.PageType.SPECIAL, specialSectionFavoritesSectionItem);
            mSpecialSectionFavoriteFragment = SpecialSectionListFragment.newInstance(specialSectionFavoritesFrontPageItem);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fav_container, mSpecialSectionFavoriteFragment).commit();

            // refreshData needs all three child fields set. They are notified right after
            // commit(), which schedules the transactions rather than running them.
            refreshData();

            //setting up the main Flipper and dashboard controlling buttons..
            mViewFlipper = mRootView.findViewById(R.id.view_flipper_mapped_items);
            mListButton = mRootView.findViewById(R.id.button_special_section_list);
            mMapButton = mRootView.findViewById(R.id.button_special_section_map);
            mFavButton = mRootView.findViewById(R.id.button_special_section_fav);
            mNavigationContainer = mRootView.findViewById(R.id.special_section_bottom_navigation);
            // Each button sets fade animations, switches the panel through its setter, and reports
            // the view.
            mListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mViewFlipper.setInAnimation(mFragment.getActivity(), android.R.anim.fade_in);
                    mViewFlipper.setOutAnimation(mFragment.getActivity(), android.R.anim.fade_out);

                    mViewFlipper.getInAnimation()
                            .setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                    mViewFlipper.clearAnimation();
                    setListSelected(mViewFlipper);
                    trackCurrentSpecialSectionFrontPageView();
                }
            });

            mMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mViewFlipper.setInAnimation(mFragment.getActivity(), android.R.anim.fade_in);
                    mViewFlipper.setOutAnimation(mFragment.getActivity(), android.R.anim.fade_out);

                    mViewFlipper.getInAnimation()
                            .setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                    mViewFlipper.clearAnimation();
                    setMapSelected(mViewFlipper);
                    trackCurrentSpecialSectionFrontPageView();
                }
            });

            mFavButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mViewFlipper.setInAnimation(mFragment.getActivity(), android.R.anim.fade_in);
                    mViewFlipper.setOutAnimation(mFragment.getActivity(), android.R.anim.fade_out);

                    mViewFlipper.getInAnimation()
                            .setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                    mViewFlipper.clearAnimation();
                    setFavSelected(mViewFlipper);
                    trackCurrentSpecialSectionFrontPageView();
                }
            });
            // The key is written by the three panel setters. An empty default or an unknown value
            // falls through to the list panel. Restoring through the setters also rewrites the key
            // and sets the location priority.
            String key = mSharedPreferences.getString("prefs_special_section_last_panel", "");
            switch (key) {
                case "prefs_special_section_favorite":
                    setFavSelected(mViewFlipper);
                    break;
                case "prefs_special_section_map":
                    setMapSelected(mViewFlipper);
                    break;
                case "prefs_special_section_list":
                default:
                    setListSelected(mViewFlipper);
                    break;
            }
        }
    }

    /**
     * configureSpecialSection loads the data from the local path resource before getSpecialSection
     * is read. With no items, the children are left untouched; otherwise the favorites panel gets
     * the items filtered by UIUtilities.getSavedItems against the synced saved favorites.
     */
    private void refreshData() {
        if (isAdded()) {
            //Fetch data here first.
            ThirdPartyContentManager.getInstance(getActivity())
                    .configureSpecialSection(mFragment.getContext(), mFragment.getString(R.string.special_section_local_path_2017));
            SpecialSection specialSection = ThirdPartyContentManager.getInstance(getActivity()).getSpecialSection();
            if (specialSection.getItems().size() > 0) {
                mSpecialSectionListFragment.notifyDataChanged(specialSection.getItems());
                mMapFragment.notifyDataChanged(specialSection.getItems());
                mSpecialSectionFavoriteFragment.notifyDataChanged(UIUtilities.getSavedItems(specialSection.getItems(),
                        UIUtilities.syncSpecialSectionFavItems(mFragment.getActivity(), mSharedPreferences, null)));
            }
        }
    }

    /**
     * Delegates to the map child, so setupViewFlipper must have run first.
     */
    public void resetSelected() {
        mMapFragment.resetSelected();
    }

    /**
     * When the fragment is not added, tracking is deferred through the flag to onAttach. Otherwise
     * the displayed child is read, or -1 without a flipper, and UIUtilities.getAdKey is called
     * with the activity.
     */
    public void trackCurrentSpecialSectionFrontPageView() {
        if (!isAdded()) {
            trackSpecialSection = true;
            return;
        }
        int viewFlipperDisplayedChild = -1;
        if (mViewFlipper != null) {
            viewFlipperDisplayedChild = mViewFlipper.getDisplayedChild();
        }

        UIUtilities.getAdKey(getActivity());
    }

    /**
     * Selects balanced priority and re-issues the request if updates are active, so the change
     * takes effect. It then updates the icons, saves the panel key and shows child 0.
     */
    private void setListSelected(ViewFlipper viewFlipper) {
        if (mLocationRequest != null) {
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            if (mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        }

        mListButton.setImageResource(R.drawable.lower_tab_nav_list_selected);
        mMapButton.setImageResource(R.drawable.lower_tab_nav_map_unselected);
        mFavButton.setImageResource(R.drawable.lower_tab_nav_star_unslected);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("prefs_special_section_last_panel", "prefs_special_section_list");
        editor.apply();
        viewFlipper.setDisplayedChild(0);

        //Show Special Section Navigation
        showNavigation();

        // The application context must implement IMainApp and return a DefaultConfigManager whose
        // app config is an AppConfig, or these casts throw ClassCastException. The key falls back
        // to "" when there is no ads config or ad unit id.
        DefaultConfigManager cm = (DefaultConfigManager)((IMainApp)getContext().getApplicationContext()).getConfigManager();
        AdsConfig ac = ((AppConfig)cm.getAppConfig()).getAds();
        String key = ac != null && ac.getAdUnitId() != null ? ac.getAdUnitId() : "";
    }

    /**
     * The map panel, child 1, switches the location request to high accuracy and re-issues it if
     * updates are active.
     */
    private void setMapSelected(ViewFlipper viewFlipper) {
        if (mLocationRequest != null) {
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            if (mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        }

        mListButton.setImageResource(R.drawable.lower_tab_nav_list_unselected);
        mMapButton.setImageResource(R.drawable.lower_tab_nav_map_selected);
        mFavButton.setImageResource(R.drawable.lower_tab_nav_star_unslected);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("prefs_special_section_last_panel", "prefs_special_section_map");
        editor.apply();
        viewFlipper.setDisplayedChild(1);

        //Show Special Section Navigation
        showNavigation();
    }

    /**
     * Sends the favorites broadcast first, so the registered receiver rebuilds the favorites list
     * before child 2 is shown. The location priority goes back to balanced.
     */
    private void setFavSelected(ViewFlipper viewFlipper) {
        Intent intent = new Intent(mFragment.getActivity().getResources().getString(R.string.deep_link_fav_special_section_item_action));
        mFragment.getActivity().sendBroadcast(intent);

        if (mLocationRequest != null) {
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            if (mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        }

        mListButton.setImageResource(R.drawable.lower_tab_nav_list_unselected);
        mMapButton.setImageResource(R.drawable.lower_tab_nav_map_unselected);
        mFavButton.setImageResource(R.drawable.lower_tab_nav_save_selected);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("prefs_special_section_last_panel", "prefs_special_section_favorite");
        editor.apply();
        viewFlipper.setDisplayedChild(2);

        //Show Special Section Navigation
        showNavigation();
    }

    /**
     * Slides the bar down by its own height. Before layout the height is 0, so the bar does not
     * move.
     */
    public void hideNavigation() {
        mNavigationContainer.animate()
                .translationY(mNavigationContainer.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }
                });
    }

    /**
     * Moves the bar back to translation 0. Every panel setter calls this, so switching panels
     * always reveals the bar.
     */
    public void showNavigation() {
        mNavigationContainer.animate()
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
    }

    /**
     * Returns null if the arguments could not be unparceled in onCreate.
     */
    public FrontPageItem getFrontPageItem() {
        return mFrontPageItem;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Uses LocalBroadcastManager, not the activity, because this receiver belongs there. The null
     * checks make repeated pauses harmless.
     */
    private void unregisterBroadcastReceiver() {
        FragmentActivity activity = getActivity();
        if (mOffersCompleteReceiver != null && activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mOffersCompleteReceiver);
            mOffersCompleteReceiver = null;
        }
    }
}
