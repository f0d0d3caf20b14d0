/*
 * Full-screen viewer that shows either a whole gallery or a single photo, chosen by the mode extra
 * that the static intent builders set. onCreate wires the share button and hides the
 * floating-button container. init, the base-class hook, picks a GalleryFragment or a PhotoFragment
 * from the mode and installs it synchronously, or finishes the activity when the mode is unknown.
 * Fragment callbacks show the buttons again and report gallery loads and photo changes to the
 * app-wide main tracker.
 */
package com.dorbeza.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorbeza.LatApp;
import com.dorbeza.fragments.GalleryFragment;
import com.dorbeza.fragments.PhotoFragment;
import com.selrator.GalleryBaseActivity;
import com.selrator.articles.ArticleUtils;
import com.selrator.maincontroller.R;
import com.evrerel.android.commons.util.Utils;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.photos.GalleryBaseFragment;
import com.evrerel.view.share.ShareService;

public class LatGalleryActivity extends GalleryBaseActivity implements GalleryBaseFragment.GalleryFragmentCallbacks{

  private static final String FRAGMENT_TAG = "FRAGMENT_TAG";

  private static final String EXTRA_MODE = "EXTRA_MODE";
  private static final String EXTRA_URL = "EXTRA_URL";
  private static final String EXTRA_SELECTED_URL = "EXTRA_SELECTED_URL";
  private static final String EXTRA_CAPTION = "EXTRA_CAPTION";
  /**
   * Values stored under EXTRA_MODE. init treats any other value, including the -1 default when the
   * extra is absent, as invalid and finishes.
   */
  private static final int MODE_GALLERY = 1;
  private static final int MODE_PHOTO = 2;
  private View fabContainer;
  private String url;
  private String caption;
  private ShareService shareService;
  private String selectedImageUrl;
  private FloatingActionButton shareFab;

  public static Intent createGalleryIntent(Context context, String url) {
    return createGalleryIntent(context, url, null);
  }

  /**
   * selectedImageUrl may be null, as the one-argument overload passes. GalleryFragment receives it
   * unchanged.
   */
  public static Intent createGalleryIntent(Context context, String url, String selectedImageUrl) {
    final Intent intent = new Intent(context, LatGalleryActivity.class);
    intent.putExtra(EXTRA_URL, url);
    intent.putExtra(EXTRA_MODE, MODE_GALLERY);
    intent.putExtra(EXTRA_SELECTED_URL, selectedImageUrl);
    return intent;
  }

  public static Intent createSinglePhotoIntent(Context context, String url, String caption) {
    final Intent intent = new Intent(context, LatGalleryActivity.class);
    intent.putExtra(EXTRA_URL, url);
    intent.putExtra(EXTRA_CAPTION, caption);
    intent.putExtra(EXTRA_MODE, MODE_PHOTO);
    return intent;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    shareService = new ShareService(this);
    caption = getIntent().getStringExtra(EXTRA_CAPTION);
    this.url = getIntent().getStringExtra(EXTRA_URL);
    shareFab = (FloatingActionButton) findViewById(R.id.fab_share);
    shareFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        shareGallery();
      }
    });
    fabContainer = findViewById(R.id.fab_container);
    fabContainer.setVisibility(View.GONE);
    ArticleUtils.hideFabAnimated(fabContainer, null, getResources().getInteger(com.lorvalor.android.articles.R.integer.gallery_fab_hide_timeout));
    Utils.disablePhoneLandscape(this);
  }

  /**
   * Builds the fragment only on a fresh start. After recreation, the fragment manager restores the
   * existing fragment itself.
   */
  @Override
  protected void init(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      Fragment fragment = null;

      final int mode = getIntent().getIntExtra(EXTRA_MODE, -1);

      switch (mode) {
        case MODE_GALLERY:
          fragment = createGalleryFragment();
          break;
        case MODE_PHOTO:
          fragment = PhotoFragment.create(getIntent().getStringExtra(EXTRA_URL), getIntent().getStringExtra(EXTRA_CAPTION));
          break;
      }

      if (fragment == null) {
        finish();
      } else {
        setContentView(com.dorbeza.R.layout.activity_gallery);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.dorbeza.R.id.root, fragment, FRAGMENT_TAG)
                .commitNow();
      }
    }
  }


  /**
   * Shares the URL from the launching intent, for a gallery or a photo, with empty text.
   */
  private void shareGallery() {
    shareService.shareText("", url);
  }

  private GalleryFragment createGalleryFragment() {
    selectedImageUrl = getIntent().getStringExtra(EXTRA_SELECTED_URL);
    return GalleryFragment.create(getIntent().getStringExtra(EXTRA_URL), selectedImageUrl);
  }

  /**
   * Shows the floating buttons at once and reports the loaded gallery to the controller's main
   * tracker. The cast requires the application to be LatApp.
   */
  @Override
  public void onGalleryLoaded(ArticleModel articleModel) {
    ArticleUtils.showFab(fabContainer, null);
    ((LatApp) getApplication()).getMainAppController().getMainTracker().galleryLoad(articleModel); 
  }


  /**
   * Shows the buttons again with the same resource timeout on each photo change, and reports the
   * new position.
   */
  @Override
  public void onPhotoChanged(int position, ArticleModel articleModel) {
    ArticleUtils.showFabAnimated(fabContainer, null, getResources().getInteger(com.lorvalor.android.articles.R.integer.gallery_fab_hide_timeout));
    ((LatApp) getApplication()).getMainAppController().getMainTracker().photoChange(position, articleModel);
  }

  /**
   * Any click on the content brings the buttons back.
   */
  @Override
  public void onClick(View v) {
    ArticleUtils.showFabAnimated(fabContainer, null, getResources().getInteger(com.lorvalor.android.articles.R.integer.gallery_fab_hide_timeout));
  }

    /**
     * Ignored; button visibility is driven by the click and photo-change callbacks.
     */
    @Override
    public void onToggleUi(boolean visible) {

    }
}
