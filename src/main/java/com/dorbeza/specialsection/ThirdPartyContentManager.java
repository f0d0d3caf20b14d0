/*
 * Loads a special-section JSON document from the app's assets, parses it with Gson into a
 * SpecialSection, and keeps the result in a lazily created single instance that getSpecialSection
 * reads. The first getInstance call parses the default asset path. configureSpecialSection can be
 * called again with another path to swap in different content. A static helper also reads JSON
 * from a plain file.
 */
package com.dorbeza.specialsection;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorbeza.R;
import com.evrerel.android.commons.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThirdPartyContentManager {
    private static ThirdPartyContentManager mInstance;
    private SpecialSection mSpecialSection;

    private ThirdPartyContentManager(Context context) {
        configureSpecialSection(context, null);
    }

    /**
     * @param szPath - relative file location in the assets folder; if null, the default path is used
     */
    public void configureSpecialSection(Context context, String szPath) {
        try {

            String jsonString = loadJSONFromAsset(context, szPath);

            SpecialSection specialSection = new Gson().fromJson(jsonString, SpecialSection.class);

            // A missing, unparseable or item-less result leaves the previously loaded section in
            // place, so mSpecialSection stays null only until some load succeeds.
            if (specialSection != null && specialSection.getItems() != null && specialSection.getItems().size() > 0) {
                mSpecialSection = specialSection;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public static ThirdPartyContentManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ThirdPartyContentManager(context);
        }
        return mInstance;
    }

    public SpecialSection getSpecialSection() {
        return mSpecialSection;
    }

    public static String loadJSONFromAsset(Context context) {
        return loadJSONFromAsset(context, null);
    }

    /**
     * @param szPath - This path points to a relative file location in the assets folder, if null, the default path is used.
     */
    public static String loadJSONFromAsset(Context context, String szPath) {
        String json = "";
        if (context == null) {
            return json;
        }

        try {
            String szAssetPath = szPath != null ? szPath : context.getString(R.string.special_section_local_path_2017);
            InputStream is = context.getAssets().open(szAssetPath);

            // The buffer is sized from available() and filled by a single read, so the decoded
            // text is whatever that one read returned.
            int size = is.available();

            byte[] buffer = new byte[size];

            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ignored) {

        }
        return json;
    }

    /**
     * Returns the whole file as text, or an empty string when either argument is null or reading
     * fails.
     */
    public static String loadJSONFromFiles(Context context, File file) {
        String json = "";
        if (context == null || file == null) {
            return json;
        }

        try {
            FileInputStream is = new FileInputStream(file);
            String content = Utils.inputStreamToString(is);
            is.close();
            json = content;
        } catch (IOException ignored) {

        }
        return json;
    }
}
