/*
 * Builds intents for viewing a gallery or a single photo and, on first creation, hosts the
 * matching fragment. Callers pass the target activity class. In init, the mode extra set by the
 * factory method decides whether a GalleryFragment or a PhotoFragment fills the root container.
 */
package com.selrator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrator.maincontroller.R;
import com.evrerel.flagship.features.photos.GalleryFragment;
import com.evrerel.flagship.features.photos.PhotoFragment;

/**
 * Main gallery screen.
 */
public class GalleryActivity extends GalleryBaseActivity {

    public static Intent createGalleryIntent(
            final Context context,
            final String sourceGalleryUrl, final Class mainclass) {
        // Passes no initially selected image, so the gallery fragment receives a null selected
        // URL.
        return createGalleryIntent(context, sourceGalleryUrl, null, mainclass);
    }

    public static Intent createGalleryIntent(
            final Context context,
            final String sourceGalleryUrl,
            final String initialImageUrl, final Class mainclass) {
        // The intent targets mainclass rather than this class, so the extras only take effect if
        // that activity reads the same keys.
        Intent intent = new Intent(context, mainclass);
        intent.putExtra(EXTRA_URL, sourceGalleryUrl);
        intent.putExtra(EXTRA_MODE, MODE_GALLERY);
        intent.putExtra(EXTRA_SELECTED_URL, initialImageUrl);
        return intent;
    }

    public static Intent createSinglePhotoIntent(
            final Context context,
            final String imageUrl,
            final String caption, final Class mainclass
    ) {
        Intent intent = new Intent(context, mainclass);
        intent.putExtra(EXTRA_URL, imageUrl);
        intent.putExtra(EXTRA_CAPTION, caption);
        intent.putExtra(EXTRA_MODE, MODE_PHOTO);
        return intent;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            Fragment fragment = null;
            // A missing mode reads as -1, which leaves fragment null and finishes the activity.
            switch (getIntent().getIntExtra(EXTRA_MODE, -1)) {
                case MODE_GALLERY:
                    fragment = GalleryFragment.create(
                            getIntent().getStringExtra(EXTRA_URL),
                            getIntent().getStringExtra(EXTRA_SELECTED_URL)
                    );
                    break;
                case MODE_PHOTO:
                    fragment =
                            PhotoFragment.create(getIntent().getStringExtra(EXTRA_URL), getIntent().getStringExtra(EXTRA_CAPTION),
                                    getResources().getInteger(R.integer.gallery_caption_visible_lines));
                    break;
            }

            if (fragment != null) {
                // commitNow attaches the fragment synchronously, before init returns.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.root, fragment)
                        .commitNow();
            } else {
                finish();
            }
        }
    }
}
