/*
 * Shows the images of a gallery feed full screen, one per pager page, with the current image's
 * caption. The feed URL comes from the launching intent and is fetched through the content
 * manager. The fetched content is parsed into an ImageGallery. A non-empty gallery goes to
 * showGallery, which installs the adapter and caption listener and selects the start image. An
 * empty or unparsable result goes through the same failure path as a fetch error: it is reported
 * and the activity closes.
 */
package com.sollario.reader_sdk.activity.gallery;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.gallery.ImageGallery;
import com.sollario.reader_sdk.component.object.content.template.TemplateImage;
import com.sollario.reader_sdk.component.parser.content.ImageGalleryParser;
import com.sollario.reader_sdk.widget.TouchImageView;

/** Full screen gallery of the images of a gallery feed (arg_url): swipe between them, pinch to zoom. */
public class ImageGalleryActivity extends AppCompatActivity {
    public static final String TAG = ImageGalleryActivity.class.getSimpleName();

    protected ViewPager mPager;
    protected TextView mCaption;
    protected ImageGallery mGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_image_gallery);
        mPager = findViewById(R.id.ps_gallery_pager);
        mCaption = findViewById(R.id.ps_gallery_caption);
        View close = findViewById(R.id.ps_gallery_close);
        // The layout may have no close button, so the listener is only attached when the view
        // exists.
        if (close != null) close.setOnClickListener(v -> finish());
        String url = getIntent().getStringExtra("arg_url");
        // Without a URL or an initialised reader manager there is nothing to fetch, so the
        // activity closes straight away.
        if (url == null || ReaderManagerInstance.getInstance() == null) {
            finish();
            return;
        }
        ReaderManagerInstance.getInstance().getContentManager().getFeed(url, new IContentManager.IContentListener<Feed>() {
            @Override
            public void deliverContent(Feed content) {
                // The fetch can return after the user has left, so a closing activity skips
                // parsing and building the pager.
                if (isFinishing()) return;
                Object gallery = ReaderManagerInstance.getInstance().getParserManager().parse(new ImageGalleryParser(), content.getContent(), null);
                // A gallery with zero images counts as a parse error and goes through failed,
                // which reports it and closes the activity.
                if (gallery instanceof ImageGallery && ((ImageGallery) gallery).getGallerySize() > 0) showGallery((ImageGallery) gallery);
                else failed(new ContentException(ContentException.Reason.PARSE_ERROR, TAG));
            }

            @Override
            public void failed(ContentException ex) {
                ReaderManager.reportError(ex);
                finish();
            }
        });
    }

    /**
     * Keeps the gallery in mGallery, because the adapter and showCaption read it on later calls
     * rather than through a parameter.
     */
    protected void showGallery(ImageGallery gallery) {
        mGallery = gallery;
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mGallery.getGallerySize();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the page key, so the view and
                // the key are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TouchImageView image = new TouchImageView(container.getContext());
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TemplateImage item = mGallery.getImages().get(position);
                // Each page builds its own TouchImageView, and the image manager loads that image
                // into it. The destroyed page's view is removed in destroyItem.
                ReaderManagerInstance.getInstance().getImageManager().loadImage(image, item.getImage());
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCaption(position);
            }
        });
        // Clamps the start index into 0..size-1. With size 5, a start index of 7 gives min(7, 4) =
        // 4, and a start index of -2 gives max(0, -2) = 0.
        int start = Math.max(0, Math.min(gallery.getStartIndex(), gallery.getGallerySize() - 1));
        mPager.setCurrentItem(start, false);
        // The caption is set directly because a start of 0 leaves the pager's current item
        // unchanged, so no selection event would arrive for it.
        showCaption(start);
    }

    protected void showCaption(int position) {
        if (mCaption == null || mGallery == null) return;
        String caption = mGallery.getImages().get(position).getImageCaption();
        mCaption.setText(caption);
        // A null or empty caption hides the caption view instead of leaving an empty bar.
        mCaption.setVisibility(caption == null || caption.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
