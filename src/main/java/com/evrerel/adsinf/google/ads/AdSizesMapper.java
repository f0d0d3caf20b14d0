/*
 * Converts AdDimension width and height pairs into Google Mobile Ads AdSize objects, one at a time
 * or a whole list into an array in the same order.
 */
package com.evrerel.adsinf.google.ads;

import com.google.android.gms.ads.AdSize;
import com.evrerel.adsinf.AdDimension;

import java.util.List;

public class AdSizesMapper {

    public static AdSize convertToGmsAdSize(AdDimension gpptAdSize) {
        AdSize gmsAdSize = null;
        if (gpptAdSize != null) {
            gmsAdSize = new AdSize(gpptAdSize.getW(), gpptAdSize.getH());
        }
        return gmsAdSize;
    }

    public static AdSize[] convertToGmsAdSizesArray(List<AdDimension> gpptAdSizes) {
        AdSize[] gmsAdSizes = null;
        if (gpptAdSizes != null) {
            int size = gpptAdSizes.size();
            // A null or empty list yields null rather than an empty array, and a null element
            // leaves a null slot.
            if (size > 0) {
                gmsAdSizes = new AdSize[size];
                for (int i = 0; i < size; i++) {
                    gmsAdSizes[i] = convertToGmsAdSize(gpptAdSizes.get(i));
                }
            }
        }
        return gmsAdSizes;
    }

}
