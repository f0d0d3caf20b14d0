/*
 * Shows a swipeable photo gallery. loadGallery fetches an ArticleModel through the host activity's
 * GalleryService, and galleryLoaded hands its images to PhotoPagerAdapter, which inflates one page
 * per image and loads each picture through the activity's AnimatedImageLoader. Loading and error
 * curtains cover the pager until a non-empty image list arrives; a load error or an empty list
 * shows the error curtain instead. The fragment is retained, so the adapter, model and position
 * outlive view rebuilds, and onCreateView reuses them rather than refetching. uiVisibility is
 * shared by the pages and toggleUiVisibility to decide whether captions and the indicator show,
 * and subclasses draw the indicator in updateIndicator.
 */
package com.evrerel.flagship.features.photos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrerel.android.commons.util.ReachabilityUtil;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AttachedImageItem;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.view.TouchImageView;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public abstract class GalleryBaseFragment extends Fragment {

  /**
   * Argument key read in onCreateView; a non-null value starts a fetch when no adapter exists yet.
   */
  public final static String galleryUrlParam = "GalleryFragment.galleryUrl";

  /**
   * Argument key for the image that should open first; galleryLoaded matches it against each
   * item's surface URL.
   */
  public final static String selectedImageUrlParam = "GalleryFragment.selectedImageUrlParam";

  protected static final String TAG = "GalleryFragment";
  protected ArticleModel model;

  protected ViewPager photoPager;

  protected View loadingCurtain;

  protected View errorCurtain;

  protected List<AttachedImageItem> images;

  protected PhotoPagerAdapter adapter;

  protected View mainView;

  protected GalleryFragmentCallbacks mCallbacks;

  /**
   * Page to open after loading. It is set from the selected-URL match or from the pager in
   * onSaveInstanceState, and it survives view rebuilds because the instance is retained.
   */
  protected int photoPosition;

  /**
   * True while captions and indicator are shown; a page that finishes loading its image shows its
   * text container only while this is true.
   */
  protected boolean uiVisibility;

  protected Subscription subscription;

  protected TextView dots;

  protected String mSelectedImageUrl;

  /**
   * Requires the host activity to implement GalleryServiceProvider, otherwise the cast fails.
   * Results are observed on the main thread so the callbacks can touch views, and the subscription
   * is kept so onDestroyView can cancel it.
   */
  protected void loadGallery(String galleryUrl, String selectedImageUrl) {
    mSelectedImageUrl = selectedImageUrl;
    subscription = ((GalleryServiceProvider) getActivity()).getGalleryService()
        .getGallery(galleryUrl)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<ArticleModel>() {
          @Override public void onCompleted() {}

          @Override public void onError(Throwable e) {
            showErrorCurtain();
          }

          @Override public void onNext(ArticleModel articleModel) {
            model = articleModel;
            // A null model or null image list becomes an empty list, so the single check below
            // sends all three cases to the error curtain.
            images = articleModel != null && articleModel.getImages() != null
                ? articleModel.getImages()
                : Collections.<AttachedImageItem>emptyList();
            if (images.isEmpty()) {
              showErrorCurtain();
              return;
            }
            adapter = new PhotoPagerAdapter(images, getActivity());
            galleryLoaded(articleModel);
          }
        });
  }

  /**
   * Expects the adapter to be built already. It looks for the first image whose surface URL equals
   * the selected URL; with no selected URL or no match, photoPosition keeps its earlier value,
   * which is 0 on a first load. For example, a selected URL matching the third image gives
   * position 2, which the pager opens and the indicator marks.
   */
  protected void galleryLoaded(ArticleModel articleModel) {
    photoPager.setAdapter(adapter);
    for (int i = 0; i < images.size(); i++) {
      if (mSelectedImageUrl == null) {
        break;
      }
      if (mSelectedImageUrl.equals(images.get(i).getSurfaceUrl())) {
        photoPosition = i;
        break;
      }
    }

    loadingCurtain.setVisibility(View.GONE);
    errorCurtain.setVisibility(View.GONE);  // hide error curtain in case it was shown.
    photoPager.setVisibility(View.VISIBLE);
    if (mCallbacks != null) {
      mCallbacks.onGalleryLoaded(articleModel);
    }
    photoPager.setCurrentItem(photoPosition);
    updateIndicator(photoPosition);
  }

  protected abstract void updateIndicator(int newPosition);

  /**
   * Does nothing if the curtains have not been looked up yet.
   */
  protected void showErrorCurtain() {
    if (loadingCurtain != null && errorCurtain != null) {
      loadingCurtain.setVisibility(View.GONE);
      errorCurtain.setVisibility(View.VISIBLE);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Retaining the instance keeps model, images, adapter and photoPosition across configuration
    // changes, which lets onCreateView skip the network fetch.
    setRetainInstance(true);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Cancels an in-flight fetch so that its callbacks cannot write to the views of a destroyed
    // layout.
    if (subscription != null) {
      subscription.unsubscribe();
    }
  }

  /**
   * Views are looked up before loading because both loadGallery callbacks and galleryLoaded write
   * to the curtains and the pager. A null adapter with a gallery URL means a first load. An
   * adapter kept by the retained instance is reattached to the new pager along with the stored
   * model.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.native_gallery_fragment, container, false);

    initializeViewsVisibility();

    String galleryUrl = getArguments().getString(galleryUrlParam);
    String selectedImageUrl = getArguments().getString(selectedImageUrlParam);
    if (adapter == null) {
      if (galleryUrl != null) {
        loadGallery(galleryUrl, selectedImageUrl);
      } else {
        galleryLoaded(model);
      }
    } else {
      galleryLoaded(model);
    }

    return mainView;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // Callbacks are optional; every use checks mCallbacks for null, so hosts that do not implement
    // the interface still work.
    if (context instanceof GalleryFragmentCallbacks) {
      mCallbacks = (GalleryFragmentCallbacks) context;
    }
  }

  /**
   * Each new view starts with the loading curtain visible and the pager hidden until galleryLoaded
   * swaps them.
   */
  private void initializeViewsVisibility() {
    photoPager = (ViewPager) mainView.findViewById(R.id.photo_pager);
    photoPager.setOffscreenPageLimit(1);

    loadingCurtain = mainView.findViewById(R.id.gallery_loading_curtain);
    errorCurtain = mainView.findViewById(R.id.gallery_error_curtain);

    dots = (TextView) mainView.findViewById(R.id.dots);

    photoPager.setVisibility(View.GONE);
    loadingCurtain.setVisibility(View.VISIBLE);
    errorCurtain.setVisibility(View.GONE);
    // A rebuilt view starts with captions shown, so the flag is reset to match.
    uiVisibility = true;

    // On each page change, the indicator and the host learn the new position, and the neighbouring
    // pages have their zoom reset so they reappear unzoomed.
    photoPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        updateIndicator(position);
        if (mCallbacks != null) {
          mCallbacks.onPhotoChanged(position, model);
        }

        if (adapter != null) {
          adapter.resetZoomOfImages(position);
        }
      }
    });
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    photoPosition = photoPager.getCurrentItem();
    // From here the saved position, not the selected image URL, picks the page on a rebuild.
    mSelectedImageUrl = null;
    super.onSaveInstanceState(outState);
  }

  /**
   * Flips caption and indicator visibility, so true becomes INVISIBLE and false becomes VISIBLE.
   * The callback receives the new state. Pages whose error curtain is showing keep their text
   * untouched, so a failed image never gets a caption over its error message.
   */
  protected void toggleUiVisibility() {

    final int newCaptionVisibility = uiVisibility ? View.INVISIBLE : View.VISIBLE;

    if (mCallbacks != null) {
      mCallbacks.onToggleUi(!uiVisibility);
    }
    ArrayList<View> views = getViewsWithTagClass(photoPager, GalleryViewTag.class);
    for (View view : views) {
      GalleryViewTag tag = (GalleryViewTag) view.getTag();
      if (tag.errorCurtain.getVisibility() != View.VISIBLE) {
        tag.textContainer.setVisibility(newCaptionVisibility);
      }
    }
    dots.setVisibility(newCaptionVisibility);
    // The flag flips last because newCaptionVisibility and the callback argument were computed
    // from the old value.
    uiVisibility = !uiVisibility;
  }

  public void dispatchSingleTapToGalleryImage() {
    toggleUiVisibility();
  }

  /**
   * Requires the host activity to implement ImageLoaderProvider.
   */
  protected AnimatedImageLoader getImageLoader() {
    return ((ImageLoaderProvider) getActivity()).getImageLoader();
  }

  /**
   * View holder stored as each page's tag, so a page's child views are looked up once and
   * toggleUiVisibility can find pages by tag class.
   */
  protected static class GalleryViewTag {
    public TextView headLine;
    public TextView caption;
    public TextView fullCredits;
    public TouchImageView image;
    public View textContainer;
    public View progress;
    public AnimatedImageLoader.AnimatedImageContainer imageContainer;
    public View captionLayout;
    public View errorCurtain;
    public TextView errorMessage;
  }

  /**
   * Matches the exact class only; a tag whose class is a subclass of clz is not returned.
   */
  protected static ArrayList<View> getViewsWithTagClass(ViewGroup views, final Class<?> clz) {
    return getViewsByFileter(views, new TagFilter() {
      @Override public boolean matches(View view) {

        Object tagObject = view == null ? null : view.getTag();
        return tagObject != null && tagObject.getClass().equals(clz);
      }
    });
  }

  /**
   * Walks every descendant depth-first, adding a nested group's matches before the group itself is
   * tested. A group with no children yields an empty list.
   */
  protected static ArrayList<View> getViewsByFileter(ViewGroup views, TagFilter filter) {
    ArrayList<View> matched = new ArrayList<>();

    for (int i = 0, n = views.getChildCount(); i < n; i++) {
      View view = views.getChildAt(i);
      if (view instanceof ViewGroup) {
        matched.addAll(getViewsByFileter((ViewGroup) view, filter));
      }

      if (filter.matches(view)) {
        matched.add(view);
      }
    }

    return matched;
  }

  /**
   * Pages are the inflated item views themselves, and those views are also the keys the pager
   * tracks.
   */
  protected class PhotoPagerAdapter extends PagerAdapter {

    protected List<AttachedImageItem> galleryItems;
    protected LayoutInflater layoutInflater;
    /**
     * Captured once at construction, whereas getCount reads the list size on each call.
     */
    protected int gallerySize;
    /**
     * Image views by page position, filled only when a page's tag is first built, so
     * resetZoomOfImages can reach the neighbouring pages.
     */
    protected SparseArray<TouchImageView> touchImageViewSparseArray = new SparseArray<>();

    public PhotoPagerAdapter(List<AttachedImageItem> items, Context context) {
      galleryItems = items;
      layoutInflater = LayoutInflater.from(context);
      gallerySize = items.size();
    }

    public int getGallerySize() {
      return gallerySize;
    }

    @Override public int getCount() {
      return galleryItems.size();
    }

    @Override public boolean isViewFromObject(View view, Object o) {
      return view.equals(o);
    }

    /**
     * Reused once by instantiateItem and then cleared; when it is null, a fresh item layout is
     * inflated.
     */
    protected View mCachedView;

    @Override public Object instantiateItem(ViewGroup container, int position) {

      final AttachedImageItem item = galleryItems.get(position);

      View galleryItemView = mCachedView;

      if (galleryItemView == null) {
        layoutInflater = LayoutInflater.from(container.getContext());
        // Inflated without a parent because the view is added to the container at the end of this
        // method.
        galleryItemView = layoutInflater.inflate(R.layout.native_gallery_item, null);
      }

      mCachedView = null;

      GalleryViewTag mTag;
      Object tagObject = galleryItemView.getTag();
      mTag = tagObject instanceof GalleryViewTag ? (GalleryViewTag) tagObject : null;

      // Builds the holder only for a view that has none. The image starts hidden behind the
      // progress view until the loader delivers it.
      if (mTag == null) {
        GalleryViewTag tag = new GalleryViewTag();

        tag.image = (TouchImageView) galleryItemView.findViewById(R.id.gallery_item_image);

        touchImageViewSparseArray.append(position, tag.image);

        tag.textContainer = galleryItemView.findViewById(R.id.gallery_item_text);
        tag.captionLayout = galleryItemView.findViewById(R.id.gallery_caption_layout);


        tag.headLine = (TextView) galleryItemView.findViewById(R.id.gallery_item_headline);
        tag.caption = (TextView) galleryItemView.findViewById(R.id.gallery_item_caption);
        tag.fullCredits = (TextView) galleryItemView.findViewById(R.id.gallery_credits);
        tag.errorCurtain = galleryItemView.findViewById(R.id.native_gallery_item_error_curtain);
        tag.errorMessage = (TextView) tag.errorCurtain.findViewById(R.id.loading_failed_curtain_message);
        tag.progress = galleryItemView.findViewById(R.id.image_progress);
        tag.image.setVisibility(View.GONE);
        tag.progress.setVisibility(View.VISIBLE);

        galleryItemView.setTag(tag);
        mTag = tag;
      }

      // Starts the image load and stores the request handle on the tag so destroyItem can cancel
      // it.
      setImageLoader(getUrl(item), mTag);

      // A null title hides the headline, while the caption is hidden for both null and empty text
      // through TextUtils.isEmpty.
      if (item.getTitle() == null) {
        mTag.headLine.setVisibility(View.GONE);
      } else {
        mTag.headLine.setVisibility(View.VISIBLE);
        mTag.headLine.setText(item.getTitle());
      }

      if (!TextUtils.isEmpty(item.getImageCaption())) {
        mTag.caption.setVisibility(View.VISIBLE);
        mTag.caption.setText(item.getImageCaption());
      } else {
        mTag.caption.setVisibility(View.GONE);
      }

      // A tap anywhere on the page toggles captions and indicator, but taps on the text container
      // go to the host's onClick instead.
      galleryItemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          toggleUiVisibility();
        }
      });

      mTag.textContainer.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (mCallbacks != null) {
            mCallbacks.onClick(v);
          }
        }
      });

      container.addView(galleryItemView);
      return galleryItemView;
    }

    /**
     * Bitmaps go straight into the image view. A Movie is wrapped in MovieDrawable on a software
     * layer, because MovieDrawable draws nothing on a hardware-accelerated canvas. Responses with
     * no data, or for a URL other than this page's, are ignored so that a late reply cannot
     * overwrite the page.
     */
    protected void setImageLoader(String url, final GalleryViewTag mTag) {
      final String imageUrl = url;
      mTag.imageContainer = getImageLoader().get(url, new AnimatedImageLoader.AnimatedImageListener() {

        @Override public void onResponse(AnimatedImageLoader.AnimatedImageContainer container, boolean isImmediate) {
          if (container == null || mTag.image == null) {
            return;
          }
          Object imageData = container.getData();
          if (imageData == null) {
            return;
          }

          if (!imageUrl.equals(container.getRequestUrl())) {
            return;
          }

          if (imageData instanceof Bitmap) {
            setImageView((Bitmap) container.getData());
          } else if (imageData instanceof Movie) {
            final int layerType = View.LAYER_TYPE_SOFTWARE;

            mTag.image.setLayerType(layerType, null);

            Movie data = (Movie) imageData;
            mTag.image.setImageDrawable(new MovieDrawable(data));
            mTag.errorCurtain.setVisibility(View.GONE);
            mTag.image.setVisibility(View.VISIBLE);
            mTag.progress.setVisibility(View.GONE);
            // Text reappears only if captions are currently toggled on.
            if (uiVisibility) {
              mTag.textContainer.setVisibility(View.VISIBLE);
            }
          }
        }

        @Override public void onErrorResponse(VolleyError volleyError) {
          setErrorView();
        }

        // Skips the work once the fragment is detached. The message depends on connectivity: one
        // text when the device is connected or connecting, another when it is offline.
        private void setErrorView() {
          Activity activity = getActivity();
          if (activity == null) {
            return;
          }
          String errroMessage = ReachabilityUtil.isConnectedOrConnecting(activity)
              ? activity.getResources().getString(R.string.gallery_feature_is_unavailable_msg)
              : activity.getResources().getString(R.string.gallery_feature_is_unavailable_no_connection_msg);
          if (mTag == null) { return; }

          mTag.image.setVisibility(View.GONE);
          mTag.progress.setVisibility(View.GONE);
          mTag.textContainer.setVisibility(View.GONE);
          mTag.errorCurtain.setVisibility(View.VISIBLE);
          mTag.errorMessage.setText(errroMessage);
        }

        private void setImageView(Bitmap data) {
          mTag.image.setImageBitmap(data);
          mTag.errorCurtain.setVisibility(View.GONE);
          mTag.image.setVisibility(View.VISIBLE);
          mTag.progress.setVisibility(View.GONE);
          if (uiVisibility) {
            mTag.textContainer.setVisibility(View.VISIBLE);
          }
        }
      }, 0, 0);
    }

    private String getUrl(MediaItem item) {
      return item.getSurfaceUrl();
    }

    /**
     * Cancels any pending image request for the page before removing it, so a late response does
     * not load into a discarded view.
     */
    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      if (object instanceof View) {
        View view = (View) object;
        final Object mTag = view.getTag();
        if (mTag instanceof GalleryViewTag) {
          AnimatedImageLoader.AnimatedImageContainer imageContainer = ((GalleryViewTag) mTag).imageContainer;
          if (imageContainer != null) {
            imageContainer.cancelRequest();
          }
        }
        container.removeView(view);
      }
    }

    /**
     * Joins holder and source with a slash only when the holder has non-blank text. For example,
     * ("A","B") gives "A/B", (null,"B") gives "B", ("  ","B") keeps the blanks and gives "  B",
     * and ("A",null) gives "A".
     */
    protected String getFullCredits(String copyrightHolder, String source) {
      if (copyrightHolder == null) {
        copyrightHolder = "";
      }

      String fullCredits = copyrightHolder;

      if (copyrightHolder.trim().equals("")) {
        fullCredits += source == null ? "" : source;
      } else {
        fullCredits += source == null ? "" : ("/" + source);
      }
      return fullCredits;

    }

    /**
     * Resets zoom on the pages on either side of position. SparseArray.get returns null for any
     * position never stored, including -1, so the first and last pages need no bounds check.
     */
    public void resetZoomOfImages(int position) {
      int prev = position - 1;
      int next = position + 1;

      if (touchImageViewSparseArray != null) {
        if (touchImageViewSparseArray.get(prev) != null) {
          touchImageViewSparseArray.get(prev).resetZoom();
        }
        if (touchImageViewSparseArray.get(next) != null) {
          touchImageViewSparseArray.get(next).resetZoom();
        }
      }
    }
  }

  protected interface TagFilter {
    boolean matches(View view);
  }

  /**
   * Draws an animated image's frame at time zero at the canvas origin. draw skips
   * hardware-accelerated canvases, which is why pages switch to a software layer before using it;
   * size and opacity come from the Movie.
   */
  protected static class MovieDrawable extends Drawable {
    private final Movie _movie;
    private final Paint _paint = new Paint();

    MovieDrawable(Movie movie) {
      _movie = movie;
      movie.setTime(0);
    }

    @Override public void draw(Canvas canvas) {
      if (!canvas.isHardwareAccelerated()) {
        _movie.draw(canvas, 0, 0, _paint);
      }
    }

    @Override
    public void setAlpha(int alpha) {
      _paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
      _paint.setColorFilter(cf);
    }

    @Override public int getOpacity() {
      return _movie.isOpaque() ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override public int getIntrinsicWidth() {
      return _movie.width();
    }

    @Override public int getIntrinsicHeight() {
      return _movie.height();
    }
  }

  /**
   * Optional host hooks, picked up in onAttach when the context implements them.
   */
  public interface GalleryFragmentCallbacks {

    void onToggleUi(boolean newVisibility);

    void onClick(View v);

    void onPhotoChanged(int currentPhoto, ArticleModel model);

    void onGalleryLoaded(ArticleModel model);

  }
}
