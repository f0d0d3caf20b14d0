/*
 * Concrete gallery fragment. The create factories pack the gallery URL and an optional selected
 * image URL into the arguments that onCreateView reads, and updateIndicator draws one character
 * per page with the current one in white.
 */
package com.evrerel.flagship.features.photos;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.mivavik.logger.Logger;
import com.mivavik.logger.Payload;

public class GalleryFragment extends GalleryBaseFragment {

    public static GalleryFragment create(String galleryUrl, String selectedImageUrl){
        GalleryFragment fragment = new GalleryFragment();

        Bundle args = new Bundle();
        args.putString(galleryUrlParam, galleryUrl);
        args.putString(selectedImageUrlParam, selectedImageUrl);
        fragment.setArguments(args);

        return fragment;
    }

    public static GalleryFragment create(String galleryUrl){

        return create(galleryUrl, null);
    }

    @Override
    protected void updateIndicator(int newPosition) {
        // The indicator text holds one character from the HTML entity per adapter item. For
        // example, three pages at position 1 give three characters with the second coloured white.
        // A position outside the text makes setSpan throw, and the error is logged while the
        // indicator keeps its old text.
        String sequence = Html.fromHtml("&#9679", Html.FROM_HTML_MODE_LEGACY).toString();

        String result = "";
        for (int i =0; i < photoPager.getAdapter().getCount(); i++) {
            result = result.concat(sequence);
        }

        SpannableString str = new SpannableString(result);
        try {
            str.setSpan(new ForegroundColorSpan(Color.WHITE), newPosition, newPosition + 1, 0);
            dots.setText(str);
        }catch (Exception e){
            Logger.e(Log.getStackTraceString(e), Payload.extra(TAG));
        }
    }
}
