/*
 * Shows one swipeable page per screenshot entry, and each page is a vertical column of images that
 * re-download every minute while they are attached to a window. instantiateItem builds the column
 * of LiveImageView children. Attaching a child starts a Timer keyed by headline, screenshot title
 * and image URL, and detaching it or destroying its page cancels that timer. Each timer tick
 * checks connectivity, reports the result to the NetworkListener and asks the ILoader for a
 * bitmap. handleBitmapResponse applies that bitmap only if the view still carries the same URL
 * tag. The cancel-by-URL and response paths both synchronize on the adapter.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.evrerel.android.commons.util.ReachabilityUtil;
import com.evrerel.flagship.features.sections.model.ScreenShotInfo;
import com.evrerel.flagship.features.sections.utils.UIUtils;
import com.lorvalor.android.sections.R;
import com.lorvalor.android.wapocontent.ILoader;
import com.lorvalor.android.wapocontent.ImageResponse;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;

public class LiveImagesPagerAdapter extends PagerAdapter {
  /**
   * Refresh interval in seconds; the timer period in startBackgroundTimerForImages is written out
   * separately as 60 * 1000 ms.
   */
  public static final int LIVE_IMAGE_REFRESH_TIME = 60;  // in seconds
  public static final String TAG = "LiveImagesPagerAdapter";
  private final ILoader loader;
  /**
   * Held weakly; instantiateItem builds nothing and returns null once the context has been
   * collected.
   */
  private WeakReference<Context> contextRef;
  /**
   * Page count given to the pager; positions below it index the screenshots array directly.
   */
  private int count;
  private ScreenShotInfo screenShotInfo;
  private String headline;
  /**
   * Copied into each timer task when it is scheduled, so the loader receives whatever size was set
   * at that moment.
   */
  private int pagerWidth;
  private int pagerHeight;
  private NetworkListener networkListener;
  // one timer per image key; a screenshot title may map to several images
  private HashMap<String, Timer> imageMapSchedulers;
  // keys are the positions starting with 0, values are "headline::image1::image2"
  private SparseArrayCompat<String> tabImageNames;
  private ScreenshotImageDownloadListeners screenshotImageDownloadListeners;
  /**
   * Read by getLiveImageTrackingName and set through setCurrentSelectedPosition.
   */
  private int currentSelectedPosition;

  /**
   * A null headline becomes "" so computeKey and the tracking name can append it without null
   * checks.
   */
  public LiveImagesPagerAdapter(int count,
                                ScreenShotInfo screenShotInfo,
                                String headline,
                                Context context,
                                NetworkListener networkListener,
                                ScreenshotImageDownloadListeners screenshotImageDownloadListeners,
                                ILoader loader) {
    Log.d(TAG, "LiveImagesPagerAdapter");
    this.count = count;
    this.screenShotInfo = screenShotInfo;
    this.headline = headline != null ? headline : "";
    this.contextRef = new WeakReference<>(context);
    this.networkListener = networkListener;
    this.screenshotImageDownloadListeners = screenshotImageDownloadListeners;
    this.loader = loader;
    instantiateHashMaps();
  }

  /**
   * Sizes the timer map by the total number of image URLs across all screenshots, and the name
   * cache by the number of screenshots; for example, entries with 2, 3 and no URLs give capacities
   * of 5 and 3.
   */
  private void instantiateHashMaps() {
    int totalImageURLS = 0;
    if (screenShotInfo != null && screenShotInfo.getScreenshots() != null) {
      for (ScreenShotInfo.ScreenShots screenShot : screenShotInfo.getScreenshots()) {
        if (screenShot != null && screenShot.getImageURLS() != null) {
          totalImageURLS += screenShot.getImageURLS().length;
        }
      }
      tabImageNames = new SparseArrayCompat<>(screenShotInfo.getScreenshots().length);
    }
    if (totalImageURLS > 0) {
      imageMapSchedulers = new HashMap<>(totalImageURLS);
    }
  }

  public void setCurrentSelectedPosition(int currentSelectedItem) {
    currentSelectedPosition = currentSelectedItem;
  }

  /**
   * Builds the selected page's name from the headline plus "::" and URL.getFile() for each image,
   * so headline "Votes" and images ending "/a.png" and "/b.png?w=1" give
   * "Votes::/a.png::/b.png?w=1". The name is cached per position only when the screenshot has a
   * URL array; otherwise null is returned and rebuilt on the next call.
   */
  public String getLiveImageTrackingName() {
    String liveImageTrackingName = tabImageNames.get(currentSelectedPosition);
    if (liveImageTrackingName == null) {
      StringBuilder sbLiveImageTrackingName = new StringBuilder();
      sbLiveImageTrackingName.append(headline);
      ScreenShotInfo.ScreenShots screenshotAtPosition = screenShotInfo.getScreenshots()[currentSelectedPosition];
      if (screenshotAtPosition.getImageURLS() != null) {
        for (String imageUrl : screenshotAtPosition.getImageURLS()) {
          try {
            URL url = new URL(imageUrl);
            sbLiveImageTrackingName.append("::").append(url.getFile());
          } catch (MalformedURLException e) {
            // malformed urls are left out of the tracking name
          }
        }
        liveImageTrackingName = sbLiveImageTrackingName.toString();
        tabImageNames.put(currentSelectedPosition, liveImageTrackingName);
      }
    }
    return liveImageTrackingName;
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    // Every guard must pass: a live context, a position below count, and a non-null screenshot
    // entry with a URL array; otherwise no view is added and null is returned.
    if (contextRef != null && contextRef.get() != null &&
       position < count && screenShotInfo.getScreenshots()[position] != null &&
       screenShotInfo.getScreenshots()[position].getImageURLS() != null) {
      Log.d(TAG, "instantiateItem " + position);
      int imageUrlCount = screenShotInfo.getScreenshots()[position].getImageURLS().length;
      ScreenShotInfo.ScreenShots screenshotAtPosition = screenShotInfo.getScreenshots()[position];
      // Views get the application context, so they do not hold the Activity context.
      LinearLayout linearLayout = new LinearLayout(contextRef.get().getApplicationContext());
      ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      linearLayout.setLayoutParams(layoutParams);
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      linearLayout.setGravity(Gravity.CENTER);
      // The listener hears about the page before any of its image views exist, so before their
      // timers start.
      if (screenshotImageDownloadListeners != null) {
        screenshotImageDownloadListeners.onStartScreenshotImageDownload(position);
      }
      // Margins are in dp and are multiplied by the pixel value UIUtils.dpToPx gives for 1dp; with
      // a value of 2 the edge margin becomes 6 px and the gap between images 16 px.
      int margin = 3;
      int marginBetween = 8;
      Resources res = contextRef.get().getResources();
      if (res != null) {
        int pixelDensity = UIUtils.dpToPx(1.0f, res);
        margin *= pixelDensity;
        marginBetween *= pixelDensity;
      }
      for (int i = 0; i < imageUrlCount; i++) {
        String imageUrl = screenshotAtPosition.getImageURLS()[i];
        // The key ties the image to this headline and page title, so the same URL on two pages
        // with different titles gets two timers.
        String key = computeKey(position, imageUrl);
        LiveImageView liveImageView = new LiveImageView(this, contextRef.get().getApplicationContext(), imageUrl, key);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first image gets the edge margin on top and later ones get the gap; only the last
        // gets a bottom margin, so a single image gets both edge margins.
        params.topMargin = i == 0 ? margin : marginBetween;
        if (i == imageUrlCount - 1) {
          params.bottomMargin = margin;
        }
        params.leftMargin = margin;
        params.rightMargin = margin;
        liveImageView.setLayoutParams(params);
        // The screenshot goes under article_object_tag, while the plain tag holds the URL that
        // handleBitmapResponse compares with the response URL to drop stale bitmaps.
        liveImageView.setTag(R.id.article_object_tag, screenshotAtPosition);
        liveImageView.setAdjustViewBounds(true);
        liveImageView.setTag(imageUrl);
        linearLayout.addView(liveImageView);
      }
      // Once the container is attached to a window, adding the column fires each LiveImageView's
      // onAttachedToWindow, which starts its timer.
      container.addView(linearLayout);
      return linearLayout;
    }
    return null;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
    // Removing the page detaches its images, which cancels their timers by URL; the position-based
    // cancel then repeats this for every URL of the page, and keys already removed are skipped.
    container.removeView((View) view);
    cancelBackgroundTimerForImage(position);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Falls back to "" when the position is not below count or the entry is null.
    if (position < count && screenShotInfo.getScreenshots()[position] != null) {
      return screenShotInfo.getScreenshots()[position].getText();
    }
    return "";
  }

  /**
   * Allows at most one timer per key, so a repeated attach of the same view keeps the existing
   * timer. The task runs once immediately (delay 0) and then every 60,000 ms on the Timer's own
   * thread, carrying the pager size as it stands now.
   */
  public void startBackgroundTimerForImages(ImageView imageView, String imageUrl, String key) {
    Log.d(TAG, "startBackgroundTimerForImages " + imageUrl);
    if (imageMapSchedulers.containsKey(key)) {
      return;
    }
    Timer timer = new Timer();
    timer.schedule(new ImageDownloadTimerTask(imageView, imageUrl, key, networkListener, this, pagerWidth, pagerHeight), 0, 60 * 1000);
    imageMapSchedulers.put(key, timer);
  }

  /**
   * Applies the bitmap only while the view is alive and its tag equals the response URL. A screen
   * location of (0,0) is treated as off-screen and cancels every timer for that URL, but a
   * non-null bitmap is still set afterwards. A null bitmap leaves the current image unchanged.
   */
  public void handleBitmapResponse(String key, Bitmap bitmap,
                                   final WeakReference<ImageView> imageViewRef, String urlResponse) {
    synchronized (this) {
      // check if we still need this bitmap or no longer needed
      if (imageViewRef != null && imageViewRef.get() != null
         && urlResponse.equals(imageViewRef.get().getTag())) {
        ImageView imageView = imageViewRef.get();
        int[] location = {0, 0};
        imageView.getLocationOnScreen(location);
        if (location[0] == 0 && location[1] == 0) {
          // the image is no longer in screen probably don't update it then, cancel any downloads
          Log.d(TAG, "image not on screen calling cancel url " + urlResponse);
          cancelBackgroundTimerForImage(urlResponse);
        }
        if (bitmap == null) {
          return;  // no need to set bitmap
        }
        imageView.setImageBitmap(bitmap);
      }
    }
  }

  /**
   * Produces "headline::title::url", leaving out the headline part when it is empty and the title
   * part when the entry is missing or the position is past the array. Headline "Votes", title
   * "Map" and url "u1" give "Votes::Map::u1"; with an empty headline the result is "Map::u1".
   */
  private String computeKey(int position, String imageUrl) {
    StringBuilder sbKey = new StringBuilder();
    if (!headline.equals("")) {
      sbKey.append(headline).append("::");
    }
    if (screenShotInfo != null && screenShotInfo.getScreenshots() != null && position < screenShotInfo.getScreenshots().length) {
      ScreenShotInfo.ScreenShots screenShots = screenShotInfo.getScreenshots()[position];
      if (screenShots != null) {
        // title of the screenshot this image is belonging to
        sbKey.append(screenShots.getText()).append("::");
      }
    }

    if (imageUrl != null) {
      // append the image url right now
      sbKey.append(imageUrl);
    }
    return sbKey.toString();
  }

  /**
   * Cancels each URL of the page; each URL is then matched against the keys of all positions.
   */
  private void cancelBackgroundTimerForImage(int position) {
    Log.d(TAG, "cancelBackgroundTimerForImage  " + position);
    if (screenShotInfo.getScreenshots()[position] != null &&
       screenShotInfo.getScreenshots()[position].getImageURLS() != null) {
      String[] screenShotImageUrls = screenShotInfo.getScreenshots()[position].getImageURLS();
      for (String imageUrl : screenShotImageUrls) {
        cancelBackgroundTimerForImage(imageUrl);
      }
    }
  }

  /**
   * A URL alone does not give its page title, so the key is recomputed for every position below
   * count, and any matching timer is cancelled and removed. With count 3, three keys are tried.
   */
  private void cancelBackgroundTimerForImage(String imageURL) {
    if (imageURL == null) return;
    Log.d(TAG, "cancelBackgroundTimerForImage  " + imageURL);
    synchronized (this) {
      String key;
      for (int j = 0; j < count; j++) {
        key = computeKey(j, imageURL);
        if (imageMapSchedulers.containsKey(key)) {
          imageMapSchedulers.get(key).cancel();
          imageMapSchedulers.remove(key);
        }
      }
    }
  }

  /**
   * Cancels and forgets every timer; because the keys are gone, images attached later can schedule
   * fresh timers.
   */
  public void cancelBackgroundTimerForImages() {
    Log.d(TAG, "cancelBackgroundTimerForImages");
    for (Timer t : imageMapSchedulers.values()) {
      if (t != null) {
        t.cancel();
      }
    }
    imageMapSchedulers.clear();
  }

  public void setPagerHeight(int height) {
    this.pagerHeight = height;
  }

  public void setPagerWidth(int width) {
    this.pagerWidth = width;
  }

  public interface ScreenshotImageDownloadListeners {
    void onStartScreenshotImageDownload(int position);
  }

  public interface NetworkListener {
    void onNetworkAvailable();

    void onNetworkNotAvailable();
  }

  /**
   * One task per timer key; it holds the view and the adapter weakly, so a pending tick keeps
   * neither alive.
   */
  private static class ImageDownloadTimerTask extends TimerTask {
    private WeakReference<ImageView> imageViewRef;
    private String url;
    private String key;
    private NetworkListener networkListener;
    private WeakReference<LiveImagesPagerAdapter> adapterRef;
    private int pagerWidth;
    private int pagerHeight;

    public ImageDownloadTimerTask(ImageView imageView, String url, String key, NetworkListener networkListener,
                                  LiveImagesPagerAdapter adapter, int pagerWidth, int pagerHeight) {
      this.imageViewRef = new WeakReference<>(imageView);
      this.url = url;
      this.key = key;
      this.networkListener = networkListener;
      this.adapterRef = new WeakReference<>(adapter);
      this.pagerWidth = pagerWidth;
      this.pagerHeight = pagerHeight;
    }

    @Override
    public void run() {
      // Does nothing once the view has been collected or cancel() has cleared the reference.
      if (imageViewRef == null || imageViewRef.get() == null || TextUtils.isEmpty(url)) {
        return;
      }
      Context appContext = imageViewRef.get().getContext().getApplicationContext();
      // Connectivity is checked on every tick, so the listener is notified about once a minute for
      // each running image timer.
      if (ReachabilityUtil.isConnectedOrConnecting(appContext)) {
        fetchImage(url, key);
        // notify network listener that there is network available
        if (networkListener != null) {
          networkListener.onNetworkAvailable();
        }
      } else {
        // notify that there is no network available
        if (networkListener != null) {
          networkListener.onNetworkNotAvailable();
        }
      }
    }

    private void fetchImage(String url, String key) {
      LiveImagesPagerAdapter adapter = adapterRef.get();
      if (adapter != null) {
        Log.d(TAG, "fetchImage url " + url);
        // The request carries the pager size captured at scheduling and the key; the response's
        // own URL is passed on for the tag check.
        adapter.loader.getImage(new LiveImageRequestData(url, pagerWidth, pagerHeight, key)).subscribe(new Action1<ImageResponse>() {
          @Override
          public void call(final ImageResponse imageResponse) {
            if (adapterRef != null && adapterRef.get() != null) {
              adapterRef.get().handleBitmapResponse(imageResponse.getKey(), (Bitmap) imageResponse.getData(),
                  imageViewRef, imageResponse.getUrl());
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            // Errors are only logged; the timer keeps its schedule, so the next tick tries again.
            Log.e(TAG, "ERROR fetchImage url " + url);
          }
        });
      }
    }

    @Override
    public boolean cancel() {
      if (imageViewRef != null) {
        imageViewRef.clear();
      }
      if (adapterRef != null) {
        adapterRef.clear();
      }
      this.networkListener = null;
      return super.cancel();
    }
  }

  /**
   * An image view bound to one URL and key: attaching it starts its refresh timer and detaching it
   * cancels by URL.
   */
  public static class LiveImageView extends AppCompatImageView {
    private WeakReference<LiveImagesPagerAdapter> adapterRef;
    private final String imageURL;
    private final String key;

    public LiveImageView(LiveImagesPagerAdapter adapterRef, Context context, String imageURL, String key) {
      super(context);
      this.adapterRef = new WeakReference<>(adapterRef);
      this.imageURL = imageURL;
      this.key = key;
    }

    @Override
    protected void onAttachedToWindow() {
      Log.d(TAG, "LiveImageView$onAttachedToWindow " + imageURL);
      if (adapterRef != null && adapterRef.get() != null) {
        // Starts the timer before the superclass attach; a key that already has a timer is
        // ignored, so re-attaching does not add a second timer.
        adapterRef.get().startBackgroundTimerForImages(this, imageURL, key);
      }
      super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
      if (adapterRef != null && adapterRef.get() != null) {
        // Cancels by URL, which stops the timers for this URL on every page, not only the one
        // under this view's key.
        adapterRef.get().cancelBackgroundTimerForImage(imageURL);
        Log.d(TAG, "LiveImageView cancelCalled");
      }
      setOnClickListener(null);
      super.onDetachedFromWindow();
    }
  }
}
