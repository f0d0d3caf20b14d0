/*
 * Extends the base photo page with two tap behaviours. Tapping the caption switches it between
 * unlimited lines and 3 lines. Tapping the image is passed to the host activity, but only if that
 * activity implements GalleryFragmentCallbacks.
 */
package com.dorbeza.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evrerel.flagship.features.photos.GalleryBaseFragment;

public class PhotoFragment extends com.evrerel.flagship.features.photos.PhotoFragment {

    /**
     * Set only in onAttach. It stays null when the host activity does not implement the callbacks,
     * and image taps are then ignored.
     */
    private GalleryBaseFragment.GalleryFragmentCallbacks mCallbacks;

    public static com.evrerel.flagship.features.photos.PhotoFragment create(String imageUrl, String caption) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_IMAGE_URL", imageUrl);
        args.putString("EXTRA_IMAGE_CAPTION", caption);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        caption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Any limit below Integer.MAX_VALUE counts as collapsed, so the first tap
                    // expands the caption fully.
                    if (caption.getMaxLines() < Integer.MAX_VALUE) {
                        caption.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        caption.setMaxLines(3);
                    }
                }
        });
        imageContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.onClick(v);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity is checked, not a parent fragment.
        if (context instanceof GalleryBaseFragment.GalleryFragmentCallbacks) {
            mCallbacks = (GalleryBaseFragment.GalleryFragmentCallbacks) context;
        }
    }
}
