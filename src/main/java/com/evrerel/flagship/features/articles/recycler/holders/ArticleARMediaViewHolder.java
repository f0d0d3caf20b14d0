/*
 * Shows an augmented-reality embed in an article list: a preview image, title, caption and a start
 * control. The start control's state depends on device features, connectivity, the item's
 * platform, device-class and version limits, and whether the experience bundle is already on disk.
 * bind chooses that state; when a zip bundle is needed, it either waits for a tap that enqueues a
 * DownloadManager download or resumes polling a download already recorded. MyHandler polls that
 * download and hands off to hideDownloadPanel, which calls processBundle to validate and unzip the
 * bundle off the main thread and then arm the start control. The pending download id lives in
 * default SharedPreferences keyed by the experience name, so it survives rebinding and recycling.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavik.logger.Logger;
import com.mivavik.logger.Payload;
import com.evrerel.android.commons.util.DeviceUtils;
import com.evrerel.android.commons.util.Download;
import com.evrerel.android.commons.util.ReachabilityUtil;
import com.evrerel.android.commons.util.Utils;
import com.evrerel.android.commons.util.ZipUtil;
import com.evrerel.flagship.features.articles.MediaOnClickListener;
import com.evrerel.flagship.features.articles.models.ArticleARModelItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.view.ProportionalLayout;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleARMediaViewHolder extends ArticleContentViewHolder {
    private static final String TAG = ArticleARMediaViewHolder.class.getSimpleName();
    /**
     * Subfolder of the app's external files directory that holds the downloaded bundle zips and
     * their extracted folders.
     */
    private static final String AR_DIRECTORY = "wapoar";
    /**
     * Highest bundle version this build accepts; isVersionSupported compares an item's required
     * version against it part by part.
     */
    private static final String arSupportedVersion = "1.1.0";
    private final ProportionalLayout mediaSlotView;
    private final NetworkAnimatedImageView imageView;
    private final TextView titleView;
    private final TextView captionView;
    private final TextView startView;
    private final TextView errorView;
    private final ProgressBar downloadBar;
    private final View downloadPanel;

    /**
     * Last path segment of the bundle URL, e.g. scene.zip; set in bind only when the item has a
     * bundle URL, and read back by hideDownloadPanel to find the zip to extract.
     */
    private String bundleZipName;

    private ArticleARModelItem contentItem;
    private RecyclerAdapterHelper helper;
    private MyHandler handler;
    /**
     * True only after the user taps to start a download during the current binding, so the
     * finished extraction opens the experience straight away; bind resets it to false.
     */
    private boolean launchImmediately;
    /**
     * The running extraction, if any; processBundle and unbind unsubscribe it so at most one
     * extraction reports back to this holder.
     */
    private Subscription subscription;

    /**
     * Polls the recorded download on the main looper and holds the holder only weakly. While the
     * download is paused, pending or running, it updates the bar and re-posts itself every 200 ms.
     * Otherwise it ends polling through hideDownloadPanel: with true (extract) on success or when
     * no id is stored, and with false (reset) on failure or when DownloadManager no longer knows
     * the id.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ArticleARMediaViewHolder> mHolder;

        MyHandler(ArticleARMediaViewHolder holder) {
            mHolder = new WeakReference<>(holder);
        }

        @Override
        public void handleMessage(final Message msg) {
            ProgressBar downloadBar = mHolder.get().downloadBar;

            long downloadId = mHolder.get().getExperienceDownloadId();
            if (downloadId > 0 && downloadBar != null) {
                Download dl = Download.get(mHolder.get().itemView.getContext(), downloadId);
                if (dl != null) {
                    int status = dl.getStatus();
                    if (status == DownloadManager.STATUS_PAUSED ||
                            status == DownloadManager.STATUS_PENDING ||
                            status == DownloadManager.STATUS_RUNNING) {
                        // Percent done, e.g. 512 of 2048 bytes gives 0.25 * 100 = 25; the float
                        // cast keeps integer division from truncating the ratio to 0.
                        downloadBar.setProgress((int)((float)dl.getDownloadedBytes() / dl.getTotalBytes() * 100));
                        mHolder.get().showDownloadPanel();
                        sendEmptyMessageDelayed(0, 200);
                    } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        mHolder.get().hideDownloadPanel(true);
                    } else {
                        mHolder.get().hideDownloadPanel(false);
                    }
                } else {
                    mHolder.get().hideDownloadPanel(false);
                }
            } else {
                mHolder.get().hideDownloadPanel(true);
            }
        }
    }

    public ArticleARMediaViewHolder(View view) {
        super(view);
        mediaSlotView = (ProportionalLayout) view.findViewById(R.id.article_media_slot);
        imageView = (NetworkAnimatedImageView) view.findViewById(R.id.article_media_image);
        titleView = (TextView) view.findViewById(R.id.ar_title);
        captionView = (TextView) view.findViewById(R.id.ar_caption);
        startView = (TextView) view.findViewById(R.id.ar_start_button);
        errorView = (TextView) view.findViewById(R.id.ar_error);
        downloadBar = (ProgressBar) view.findViewById(R.id.ar_bundle_download_bar);
        downloadPanel = view.findViewById(R.id.ar_download_panel);
        imageView.setColorFilter(view.getResources().getColor(R.color.tweet_grey));
    }

    @Override
    public void bind(Object data, int pos, RecyclerAdapterHelper helper) {
        super.bind(data, pos, helper);

        // A new handler for each bind; unbind clears its queued messages and drops it.
        handler = new MyHandler(this);
        launchImmediately = false;
        this.helper = helper;
        contentItem = (ArticleARModelItem) data;

        if (Utils.isAmazonBuild()) {
            if (contentItem != null && contentItem.getBundleurl() != null) {
                contentItem.setBundleurl(contentItem.getBundleurl().replace("https:", "http:"));
            }
        }

        if (startView != null && errorView != null) {
            // Cleared first because the branches below set a listener only in some cases, and a
            // recycled holder must not keep the previous item's action.
            startView.setOnClickListener(null);

            // Checks run in order and the first failure wins: no camera, then no accelerometer,
            // then offline with no local folder named after the experience. Only after these are
            // the item's own platform, device and version limits checked.
            if (!itemView.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                startView.setVisibility(View.GONE);
                errorView.setText(R.string.ar_no_camera);
                errorView.setVisibility(View.VISIBLE);
            } else if (!itemView.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                startView.setVisibility(View.GONE);
                errorView.setText(R.string.ar_no_accelerometer);
                errorView.setVisibility(View.VISIBLE);
            } else if (ReachabilityUtil.isConnectedOrConnecting(itemView.getContext()) ||
                    getBundleFolderFile(itemView.getContext(), contentItem.getExperience()).exists()) {

                // An unsupported platform or device class is reported before the version check is
                // reached.
                if (!isOsPlatformSupported(contentItem.getOsplatforms()) ||
                        !isDeviceClassSupported(contentItem.getDeviceclasses())) {
                    startView.setVisibility(View.GONE);
                    // The item's own unsupported message, when present, replaces the generic text.
                    if (contentItem.getDeviceunsupportedmessage() == null) {
                        errorView.setText(R.string.ar_unsupported_platform);
                    } else {
                        errorView.setText(contentItem.getDeviceunsupportedmessage());
                    }
                    errorView.setVisibility(View.VISIBLE);
                } else if (!isVersionSupported(contentItem.getRequiredversion())) {
                    startView.setVisibility(View.GONE);
                    errorView.setText(R.string.ar_required_version);
                    errorView.setVisibility(View.VISIBLE);
                } else if (contentItem.getBundleurl() != null) {
                    // Derives both names from the URL, e.g. .../bundles/scene.zip gives zip
                    // scene.zip and folder scene, whose index.html under the AR root becomes the
                    // launch path.
                    bundleZipName = contentItem.getBundleurl().substring(contentItem.getBundleurl().lastIndexOf('/') + 1);
                    File folder = getBundleFolderFile(itemView.getContext(), bundleZipName.substring(0, bundleZipName.lastIndexOf('.')));
                    contentItem.setBundleFolderPath("file://" + folder.getPath() + "/index.html");
                    final File bundleZip = getBundleZipFile(itemView.getContext(), bundleZipName);
                    // Zip missing: a recorded download id means a download was started earlier, so
                    // polling resumes; otherwise a tap on the start control enqueues the download.
                    if (!bundleZip.exists()) {
                        if (getExperienceDownloadId() > 0) {
                            handler.sendEmptyMessageDelayed(0, 50);
                        } else {
                            startView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Disabled so repeated taps don't enqueue duplicates;
                                    // hideDownloadPanel makes it clickable again after a failed
                                    // download.
                                    startView.setClickable(false);
                                    Download dl = new Download(itemView.getContext(),
                                            Uri.parse(contentItem.getBundleurl()),
                                            bundleZip.getPath());
                                    dl.setTitle(contentItem.getExperience());
                                    dl.setDescription(contentItem.getHeadline());
                                    long downloadId = Download.enqueue(dl);
                                    // Persisted so that a later bind of the same experience finds
                                    // the download and resumes polling.
                                    updateExperienceDownloadId(downloadId);
                                    launchImmediately = true;
                                    handler.sendEmptyMessageDelayed(0, 50);
                                }
                            });
                        }
                    } else {
                        // Zip present: a recorded id hands control to the poller, which extracts
                        // on success. With no id, an unextracted zip is unpacked without
                        // launching, and an already extracted one arms the start control directly.
                        if (getExperienceDownloadId() > 0) {
                            handler.sendEmptyMessageDelayed(0, 50);
                        } else if (!folder.exists()) {
                            processBundle(bundleZip, false);
                        } else {
                            startView.setOnClickListener(new MediaOnClickListener(contentItem, helper.getArticleItemsClickProvider()));
                        }
                    }
                    // Runs for every zip outcome; showDownloadPanel hides the start control again
                    // once polling reports an active download.
                    errorView.setVisibility(View.GONE);
                    startView.setVisibility(View.VISIBLE);
                } else if (contentItem.getExperienceurl() != null) {
                    contentItem.setBundleFolderPath(contentItem.getExperienceurl());
                    errorView.setVisibility(View.GONE);
                    startView.setVisibility(View.VISIBLE);
                    startView.setOnClickListener(new MediaOnClickListener(contentItem, helper.getArticleItemsClickProvider()));
                } else {
                    startView.setVisibility(View.GONE);
                    errorView.setText(R.string.ar_issue_loading);
                    errorView.setVisibility(View.VISIBLE);
                }
            } else {
                startView.setVisibility(View.GONE);
                errorView.setText(R.string.ar_no_internet);
                errorView.setVisibility(View.VISIBLE);
            }
        }

        String url = contentItem.getImageurl();
        if (url != null && url.length() > 0) {
            // Sizes the slot from the item's image dimensions, then loads the image through the
            // shared loader; a null or empty URL hides the slot instead.
            helper.setMediaSlotAspectRatio(contentItem.getImageWidth(), contentItem.getImageHeight(), mediaSlotView);
            imageView.setImageUrl(url, helper.getImageLoader());
            mediaSlotView.setVisibility(View.VISIBLE);
        } else {
            mediaSlotView.setVisibility(View.GONE);
        }

        CharSequence title = helper.getInlineTitle(contentItem.getHeadline());
        if (titleView != null) {
            if (title != null) {
                titleView.setText(title);
            }
            // Visibility is judged from the view's resulting text, so the title is hidden only
            // when that text is empty.
            titleView.setVisibility(TextUtils.isEmpty(titleView.getText()) ? View.GONE : View.VISIBLE);
        }

        CharSequence caption = helper.getCaption(contentItem.getFullcaption(), null);
        if (captionView != null) {
            if (caption != null) {
                captionView.setText(caption);
            }
            captionView.setVisibility(TextUtils.isEmpty(captionView.getText()) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void unbind() {
        super.unbind();

        // Removing queued messages stops the 200 ms polling loop for this holder.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (startView != null) {
            startView.setOnClickListener(null);
        }

        // Drops a pending extraction result so it can't arm or click a start control that is now
        // bound to another item.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

    }

    /**
     * Resolves the AR root under the app's external files dir and creates it on first use;
     * getBundleZipFile and getBundleFolderFile both build their paths from it.
     */
    private static File getArRootFolder(Context ctx) {
        File f = new File(ctx.getExternalFilesDir(null), AR_DIRECTORY);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    private static File getBundleZipFile(Context ctx, String zipFilename) {
        return new File(getArRootFolder(ctx), zipFilename);
    }

    private static File getBundleFolderFile(Context ctx, String folderName) {
        return new File(getArRootFolder(ctx), folderName);
    }

    /**
     * Swaps the start control for the progress panel while a download is active.
     */
    void showDownloadPanel() {
        if (startView != null) {
            startView.setVisibility(View.GONE);
        }
        if (downloadPanel != null) {
            downloadPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends the download display. With startOnComplete, the zip named by bundleZipName is extracted
     * and launched if launchImmediately is set. Otherwise the start control is made clickable
     * again and the stored id is reset to -1, so the next tap can enqueue a new download.
     */
    void hideDownloadPanel(boolean startOnComplete) {
        if (downloadPanel != null) {
            downloadPanel.setVisibility(View.GONE);
        }

        if (startView != null) {
            startView.setVisibility(View.VISIBLE);
        }

        if (startOnComplete) {
            processBundle(getBundleZipFile(itemView.getContext(), bundleZipName), launchImmediately);
        } else {
            if (startView != null) {
                startView.setClickable(true);
            }
            updateExperienceDownloadId(-1);
        }
    }

    private void updateExperienceDownloadId(long val) {
        // Written with commit under the experience name, so the value is on disk before the poller
        // reads it back; -1 marks "no download".
        PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).edit().putLong(contentItem.getExperience(), val).commit();
    }

    private long getExperienceDownloadId() {
        // Returns -1 when no id has been stored for this experience; callers treat only values
        // above 0 as a recorded download.
        return PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getLong(contentItem.getExperience(), -1);
    }

    /**
     * Cancels any earlier extraction, then validates and unzips the bundle into the AR root on the
     * io scheduler and delivers the result on the main thread. On success it clears the stored id,
     * arms the start control to launch the experience and, when firePerformClick is set, taps it
     * at once. An IOException yields false and a toast.
     */
    private void processBundle(final File zipFile, final boolean firePerformClick) {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        subscription = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    File rootFolder = getArRootFolder(itemView.getContext());
                    // Every entry is checked before extraction, so a bundle with any bad entry
                    // extracts nothing.
                    checkZipEntries(zipFile, rootFolder);
                    ZipUtil.extract(zipFile, rootFolder);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            updateExperienceDownloadId(-1);
                            startView.setOnClickListener(new MediaOnClickListener(contentItem, helper.getArticleItemsClickProvider()));
                            if (firePerformClick) {
                                startView.performClick();
                            }
                        } else {
                            Toast.makeText(itemView.getContext(), "Error processing bundle. Please try again later.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Throws IOException if any entry's canonical target lies outside destDir. Matching against
     * destDir plus a separator, e.g. /root/wapoar/, rejects ../x and a sibling path such as
     * /root/wapoarX/y, while an entry that resolves to destDir itself passes.
     */
    private static void checkZipEntries(File zipFile, File destDir) throws IOException {
        String destPath = destDir.getCanonicalPath();
        String destPrefix = destPath + File.separator;
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String targetPath = new File(destDir, name).getCanonicalPath();
                if (!targetPath.equals(destPath) && !targetPath.startsWith(destPrefix)) {
                    throw new IOException("Zip entry outside of target folder: " + name);
                }
            }
        } finally {
            // Closed in finally so the zip handle is released whether the scan passes or throws.
            zip.close();
        }
    }

    //compare the required version with the version supported by this build
    private boolean isVersionSupported(String requiredVersion) {
        if (requiredVersion == null){
            return true;
        }

        String[] reqNums = requiredVersion.split("\\.");
        String[] supNums = arSupportedVersion.split("\\.");
        if (reqNums.length > supNums.length) {
            return false;
        }

        for (int i = 0; i < reqNums.length; i++) {
            Integer sup;
            try {
                int req = Integer.parseInt(reqNums[i]);
                sup = Integer.parseInt(supNums[i]);
                if (req > sup) {
                    return false;
                }
                if (req < sup) {
                    return true;
                }
            } catch (NumberFormatException nfe) {
                Logger.e("Problem parsing version integer.", Payload.extra(TAG, nfe));
                return false;
            }
        }
        return true;
    }

    private boolean isOsPlatformSupported(String osPlatforms) {
        if (osPlatforms == null) {
            return true;
        }

        // Case-insensitive substring match, so a null list or one like iOS,Android passes.
        return osPlatforms.toLowerCase().contains("android");
    }

    private boolean isDeviceClassSupported(String deviceClasses) {
        if (deviceClasses == null) {
            return true;
        }

        // Tablets need "tablet" in the list and all other devices need "phone", so phone-only
        // content is rejected on a tablet; a null list allows both.
        if (DeviceUtils.isTablet(itemView.getContext())) {
            return deviceClasses.toLowerCase().contains("tablet");
        }

        return deviceClasses.toLowerCase().contains("phone");
    }
}
