/*
 * Process-wide singleton holding the user's last location and a GPS flag for the special section.
 * The location starts at fixed city-center coordinates until setUserLocation replaces it. Only
 * getInstance is synchronized.
 */
package com.dorbeza.specialsection;

import android.location.Location;

/**
 * Holds the last known user location and GPS state for the special section screens.
 */
public class SpecialSectionLocationManager {
    private static final double CITY_CENTER_LAT = 34.0522;
    private static final double CITY_CENTER_LON = -118.2437;

    private static SpecialSectionLocationManager mInstance;
    /**
     * Starts at the city center, so getUserLocation returns that default until a caller sets
     * another value.
     */
    private Location mUserLocation = getCenterOfCityLocation();
    private boolean mIsGPSEnabled;

    public static synchronized SpecialSectionLocationManager getInstance() {
        if (mInstance == null) {
            mInstance = new SpecialSectionLocationManager();
        }
        return mInstance;
    }

    public Location getUserLocation() {
        return mUserLocation;
    }

    public void setUserLocation(Location location) {
        mUserLocation = location;
    }

    public boolean isGPSEnabled() {
        return mIsGPSEnabled;
    }

    public void setIsGPSEnabled(boolean enabled) {
        mIsGPSEnabled = enabled;
    }

    /**
     * Where the map centres when the user's position is unknown.
     */
    public Location getCenterOfCityLocation() {
        // Builds a new object on each call, so callers can modify the result without affecting
        // anyone else.
        Location location = new Location("city");
        location.setLatitude(CITY_CENTER_LAT);
        location.setLongitude(CITY_CENTER_LON);
        return location;
    }
}
