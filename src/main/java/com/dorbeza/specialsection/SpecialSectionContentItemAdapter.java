/*
 * Binds a list of special section items into a RecyclerView and interleaves ad rows at computed
 * positions. isAd decides which adapter positions hold ads, injectedAdCount counts the ads up to a
 * position, and contentIndex subtracts that count to map an adapter position back to a list index.
 * getItemViewType, onBindViewHolder, getItemData, the save button and the row click handler all
 * depend on that mapping. When ads are on and the list is one portrait column, position 0 is a
 * banner row that carries the sort control, and its dialog reorders the item list in place.
 * Content rows show image, name, rank, distance, price and address, plus a save button that
 * toggles the item among favorites kept in private shared preferences.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.ads.A9AdUtil;
import com.dorbeza.config.AppConfig;
import com.dorbeza.customviews.AdMobDFP;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.android.commons.util.ReachabilityUtil;
import com.lorvalor.android.volley.toolbox.NetworkImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The adapter keeps the list object passed to its constructor rather than a copy, so sorting here
 * reorders that same list. Each adapter position is either an ad row or a content row, and the
 * mapping between them depends on supportsAds, mColumnCount, the static mAdInitialOffset and the
 * screen orientation.
 */
public class SpecialSectionContentItemAdapter extends RecyclerView.Adapter<SpecialSectionContentItemAdapter.ViewHolder> {
    /**
     * A float, so that the division inside Math.ceil and the modulo in isAd are done in floating
     * point. After the first two ad slots, one ad follows every ten positions.
     */
    private static final float AD_FREQUENCY = 10;
    /**
     * Starting value for mAdInitialOffset: the first ad sits at position 6 and the second at 6 + 6
     * = 12.
     */
    private static final int AD_INITIAL_THERE_AFTER_OFFSET = 6;
    /**
     * These four values are what getItemViewType returns and what the switches in
     * onCreateViewHolder, onBindViewHolder and onViewRecycled branch on.
     */
    final int ViewTypeNormal = 0;
    final int ViewTypeSaved = 1;
    final int ViewTypeGoogleAd = 2;
    final int ViewTypeGoogleAdBanner = 3;
    private final LayoutInflater layoutInflater;
    private ArrayList<SpecialSectionItem> specialSectionItems;
    private FrontPageItem mFrontPageItem;
    /**
     * The sort choice and ad offset fields are static, so every adapter instance shares them and
     * they carry over to new adapters. The fragment belongs to each adapter instance.
     */
    private SpecialSectionListFragment mSpecialSectionListFragment;
    /**
     * Index into the special_section_sort_options array. It picks the label shown on the sort
     * button and the comparator case in showSortDialog, so the array order must match those cases.
     */
    private static int mSortBy = 0;
    /**
     * When false, injectedAdCount returns 0, isAd is always false and getItemCount is just the
     * list size.
     */
    boolean supportsAds = true;
    private static int mAdInitialOffset = AD_INITIAL_THERE_AFTER_OFFSET;
    private Typeface mTypeFaceTitle;
    private Typeface mTypeFaceRank;

    /**
     * Stays 0 until setColumnCount is called. With 0, isBanner is false, so ad rows use the plain
     * Google ad layout and no leading ad is added at position 0.
     */
    private int mColumnCount;
    private SharedPreferences mSharedPreferences;


    /**
     * Needs the fragment attached to an activity, because the preferences, font assets and window
     * are all read through getActivity. If the activity is missing, these calls fail.
     */
    public SpecialSectionContentItemAdapter(SpecialSectionListFragment fragment,
                                            ArrayList<SpecialSectionItem> specialSectionItems,
                                            FrontPageItem frontPageItem) {
        mSpecialSectionListFragment = fragment;
        mFrontPageItem = frontPageItem;
        this.specialSectionItems = specialSectionItems;
        layoutInflater = LayoutInflater.from(fragment.getContext());
        mSharedPreferences = mSpecialSectionListFragment.getActivity().getSharedPreferences(
                "secure_preferences", Context.MODE_PRIVATE);
        mTypeFaceTitle = Typeface.createFromAsset(
                mSpecialSectionListFragment.getActivity().getAssets(),
                mSpecialSectionListFragment.getResources().getString(R.string.font_special_title));
        mTypeFaceRank = Typeface.createFromAsset(
                mSpecialSectionListFragment.getActivity().getAssets(),
                mSpecialSectionListFragment.getResources().getString(R.string.font_special_section_pin));
        // The decor view can still report a width of 0 if it has not been laid out yet.
        // formatPhotoUrl reads the width again in that case.
        mDeviceWidth = mSpecialSectionListFragment.getActivity().getWindow().getDecorView().getWidth();
    }

    public int getSortBy() {
        return mSortBy;
    }

    @Override
    public int getItemViewType(int position) {
        // Ads are checked first, so the favorites section still shows ad rows. Only content rows
        // there get the saved layout.
        if (isAd(position)) {
            // isBanner ignores the position: every ad row is a banner in a single-column layout
            // and a plain ad otherwise.
            if (isBanner(position)) {
                return ViewTypeGoogleAdBanner;
            }
            else {
                return ViewTypeGoogleAd;
            }
        }
        else if (mFrontPageItem.getId().equals(String.valueOf(DataConstants.SPECIAL_SECTION_FAVORITE_SECTION_ID))) {
            return ViewTypeSaved;
        }
        else {
            return ViewTypeNormal;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ViewTypeGoogleAd:
                return new ViewHolder_GoogleAd(LayoutInflater.from(parent.getContext()).inflate(R.layout.special_section_ad_google,
                        parent, false));
            case ViewTypeGoogleAdBanner:
                return new ViewHolder_GoogleAdBanner(LayoutInflater.from(parent.getContext()).inflate(R.layout.special_section_ad_google_banner,
                        parent, false));
            default:  // content
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.special_section_article_card, parent, false);
                return new ViewHolder_Content(v, viewType);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        if (position < 0) {
            return;
        }
        switch (viewHolder.viewType) {
            case ViewTypeNormal:
            case ViewTypeSaved:
                ViewHolder_Content holder = (ViewHolder_Content) viewHolder;
                int contentIndex = contentIndex(position);
                // getItemCount can report more rows than there are items plus ads. A content index
                // past the end of the list binds nothing and leaves the recycled view as it was.
                if (contentIndex < specialSectionItems.size()) {
                    SpecialSectionItem data = specialSectionItems.get(contentIndex);
                    // The image is cleared before setContent, so a recycled row does not show the
                    // previous item's picture while the new URL loads.
                    holder.vImageView.setVisibility(View.VISIBLE);
                    holder.vImageView.setImageDrawable(null);
                    setContent(holder, data, position);
                }
                break;
            case ViewTypeGoogleAd:
                ViewHolder_GoogleAd googleAdHolder = (ViewHolder_GoogleAd) viewHolder;
                // Only the row at position 0 shows the section title. Every other ad row hides it.
                if (position == 0) {
                    googleAdHolder.vTitleText.setVisibility(View.VISIBLE);
                }
                else {
                    googleAdHolder.vTitleText.setVisibility(View.GONE);
                }
                googleAdHolder.vTitleText.setTypeface(mTypeFaceTitle, Typeface.BOLD);
                googleAdHolder.currentId = "ad" + position;

                String adUnitId = mSpecialSectionListFragment.getString(R.string.special_section_ad_zone);

                // Returns instead of breaking: with no activity, no connectivity or targeting
                // disabled, the typeface and currentId are already set, and only the ad request is
                // skipped.
                if (mSpecialSectionListFragment.getActivity() == null || !ReachabilityUtil.isConnectedOrConnecting(mSpecialSectionListFragment.getActivity()) ||
                        (((LatApp)mSpecialSectionListFragment.getContext().getApplicationContext()).isTargetingDisabled())) {
                    return;
                }
                // The three callbacks are empty, so nothing here reacts to the ad loading or
                // failing.
                AdMobDFP.Ad.INSTANCE.initFrontAd(mSpecialSectionListFragment.getActivity(), R.id.dfp_ad_container, adUnitId
                        , false, true, googleAdHolder.vAdContainerView,
                        new AdResponseCallbacks() {
                            @Override
                            public void onReceiveAd(Bitmap bitmap) {

                            }

                            @Override
                            public void onReceiveAd(View view) {

                            }

                            @Override
                            public void onFailedReceivingAd(String reason) {

                            }
                        }
                );
                break;
            case ViewTypeGoogleAdBanner:
                final ViewHolder_GoogleAdBanner googleBannerHolder = (ViewHolder_GoogleAdBanner) viewHolder;
                // The banner at position 0 becomes the header: title and sort button, with no ad
                // request. All later banner rows load an ad instead.
                if (position == 0) {
                    String[] sortNames = mSpecialSectionListFragment.getResources().getStringArray(R.array.special_section_sort_options);
                    // mSortBy is static, so a sort chosen in one adapter is what this label shows
                    // in any later adapter too.
                    googleBannerHolder.vSortText.setText(sortNames[mSortBy]);
                    googleBannerHolder.vTitleText.setVisibility(View.VISIBLE);
                    googleBannerHolder.vSort.setVisibility(View.VISIBLE);
                    googleBannerHolder.vSort.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showSortDialog(googleBannerHolder);
                        }
                    });
                }
                else {
                    googleBannerHolder.vTitleText.setVisibility(View.GONE);
                    googleBannerHolder.vSort.setVisibility(View.GONE);
                    // A 320x50 banner is requested into the holder's container, using the ad unit
                    // id read from the app's ads configuration.
                    googleBannerHolder.vAdContainerView.setVisibility(View.VISIBLE);

                    // Get Ad Config from App Config.
                    AppConfig appConfig = (AppConfig)((DefaultConfigManager)((IMainApp) mSpecialSectionListFragment.getActivity().getApplicationContext())
                            .getConfigManager()).getAppConfig();
                    AdsConfig adsConfig = appConfig.getAds();

                    ViewGroup container = googleBannerHolder.vAdContainerView;
                    String ad_unit_id = adsConfig.getAdUnitId();
                    Context context = mSpecialSectionListFragment.getContext();
                    A9AdUtil.sendA9DtbAdRequest(context, 320, 50, "YOUR_A9_APP_ID",
                            ad_unit_id, null, "", container, false, R.drawable.default_ad_320x50, false,
                            appConfig.getAdsA9().getEnableSampleTestIds());
                }

                googleBannerHolder.vTitleText.setTypeface(mTypeFaceTitle, Typeface.BOLD);
                // Ad holders are tagged "ad" plus their adapter position, for example "ad12" for
                // the second default ad slot.
                googleBannerHolder.currentId = "ad" + position;
                break;
        }
    }

    /**
     * Picking an entry stores its index in the static mSortBy and sorts the adapter's list in
     * place. The dialog does not re-sort on open: it only acts on a pick.
     */
    private void showSortDialog(final ViewHolder_GoogleAdBanner googleBannerHolder) {
        String[] sortNames = mSpecialSectionListFragment.getResources().getStringArray(R.array.special_section_sort_options);
        AlertDialog.Builder builder = new AlertDialog.Builder(mSpecialSectionListFragment.getActivity());

        String title = mSpecialSectionListFragment.getContext().getResources().getString(R.string.btn_special_sort_title);

        Spannable spannable = new SpannableString(title);
        spannable.setSpan(new ForegroundColorSpan(mSpecialSectionListFragment.getContext().getResources().getColor(R.color.special_section_primary_color)),
                0, title.length(), 0);
        builder.setTitle(spannable);

        builder.setItems(sortNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mSortBy = which;
                // Index to comparator: 0 rank inverse, 1 rank, 2 price, 3 price inverse, 4 name, 5
                // name inverse. An index outside 0 to 5 sorts nothing but is still stored.
                switch (mSortBy) {
                    case 1:
                        Collections.sort(specialSectionItems, new SpecialSectionItem.RankComparator());
                        break;
                    case 2:
                        Collections.sort(specialSectionItems, new SpecialSectionItem.PriceComparator());
                        break;
                    case 3:
                        Collections.sort(specialSectionItems, new SpecialSectionItem.PriceInverseComparator());
                        break;
                    case 4:
                        Collections.sort(specialSectionItems, new SpecialSectionItem.NameLexicographicComparator());
                        break;
                    case 5:
                        Collections.sort(specialSectionItems, new SpecialSectionItem.NameInverseLexicographicComparator());
                        break;
                    case 0:
                        Collections.sort(specialSectionItems, new SpecialSectionItem.RankInverseComparator());
                        break;
                }

                // The whole data set is reported changed because every content row may have moved.
                // The fragment then resets its list position.
                notifyDataSetChanged();
                mSpecialSectionListFragment.resetListPositon();
            }
        });
        builder.show();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Only normal content holders have their text, image visibility and pending task cleared.
        // For ad holders, the container's views are removed so a reused row starts empty.
        switch (holder.viewType) {
            case ViewTypeNormal:
                ViewHolder_Content vh = (ViewHolder_Content) holder;
                setToEmpty(vh.vTitle);
                setToEmpty(vh.vTopic);
                if (vh.vImageView != null) {
                    vh.vImageView.setImageBitmap(null);
                    vh.vImageView.setVisibility(View.GONE);
                    if (vh.vImageViewContainer != null){
                        vh.vImageViewContainer.setVisibility(View.GONE);
                    }
                }
                if (vh.cancelableTask != null) {
                    // Cancels any load still tied to this row, then drops the reference so it is
                    // not cancelled twice.
                    vh.cancelableTask.cancel();
                    vh.cancelableTask = null;
                }
                break;
            case ViewTypeGoogleAdBanner:
                ViewHolder_GoogleAdBanner banner = (ViewHolder_GoogleAdBanner) holder;
                if (banner.vAdContainerView != null) {
                    banner.vAdContainerView.removeAllViews();
                }
                break;
            case ViewTypeGoogleAd:
                ViewHolder_GoogleAd adHolder = (ViewHolder_GoogleAd) holder;
                if (adHolder.vAdContainerView != null) {
                    adHolder.vAdContainerView.removeAllViews();
                }
                break;
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Null-tolerant because a view looked up by id may be absent from the inflated stub.
     */
    private void setToEmpty(TextView titleView) {
        if (titleView != null) {
            titleView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        int count = specialSectionItems.size();
        // Uses the item count as if it were a position. For example, 20 items in one portrait
        // column give injectedAdCount(20) = 1 + ceil(8/10) + 1 = 3, for a total of 20 + 3 + 1 =
        // 24.
        return supportsAds ? count + injectedAdCount(count) + 1 : count;
    }

    /**
     * Returns null both for a negative index and for a position that maps past the end of the
     * list. Callers have to handle null.
     */
    public SpecialSectionItem getItemData(int position) {
        int index = contentIndex(position);
        if (index == -1) {
            return null;
        }

        if (index < specialSectionItems.size())
            return specialSectionItems.get(index);
        else
            return null;
    }

    /**
     * The image view is made visible only when the loader reports completion.
     */
    private void setImageURLOnIV(final NetworkImageView imageView, String imageURL) {
        imageView.setImageUrl(imageURL, ((LatApp) mSpecialSectionListFragment.getActivity().getApplicationContext()).getMainAppController().getAnimatedImageLoader(), new NetworkImageView.ImageLoadinglistener() {
            @Override
            public void onImageLoadComplete() {
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Cached window width in pixels. It is read in the constructor and read again in
     * formatPhotoUrl while it is still 0 or below.
     */
    private int mDeviceWidth;

    /**
     * Normal rows append the device width as digits, so a width of 1080 turns "…/w" into
     * "…/w1080". Saved rows replace a trailing "/N/WxH" with "/S/S/", where S is the float pixel
     * size from getDimension, such as "/96.0/96.0/". URLs without that ending are left unchanged.
     */
    private String formatPhotoUrl(ViewHolder_Content holder, String imageURL) {
        String replacedUrl = imageURL;
        if (holder.viewType == ViewTypeNormal) {
            if (mDeviceWidth <= 0) {
                mDeviceWidth = mSpecialSectionListFragment.getActivity().getWindow().getDecorView().getWidth();
            }
            replacedUrl += mDeviceWidth;
        }
        else {
            replacedUrl = imageURL.replaceFirst("/[0-9]+/[0-9]+x[0-9]+$", "/"
                    + mSpecialSectionListFragment.getResources().getDimension(R.dimen.article_row_image_size)
                    + "/" + mSpecialSectionListFragment.getResources().getDimension(R.dimen.article_row_image_size) + "/");
        }
        return replacedUrl;
    }

    public void setContent(final ViewHolder_Content holder, SpecialSectionItem data, final int position) {
        // A null item leaves the row exactly as bound before.
        if (data == null) return;

        String imageURL = data.getImage_url();
        // A null URL skips the image entirely, so the container keeps whatever visibility it had.
        if (imageURL != null && holder.vImageView != null) {
            if (holder.vImageViewContainer != null) {
                holder.vImageViewContainer.setVisibility(View.VISIBLE);
            }
            imageURL = formatPhotoUrl(holder, imageURL);
            setImageURLOnIV(holder.vImageView, imageURL);
        }

        if (data.getName() != null) {
            // The name is parsed as HTML, so entities and tags in it are rendered rather than
            // shown as text.
            holder.vTitle.setText(Html.fromHtml(data.getName(), Html.FROM_HTML_MODE_LEGACY));
            holder.vTitle.setVisibility(View.VISIBLE);
            if (mTypeFaceTitle != null) {
                holder.vTitle.setTypeface(mTypeFaceTitle);
            }
        }

        holder.vRank.setText(String.valueOf(data.getRank()));
        if (mTypeFaceRank != null) {
            holder.vRank.setTypeface(mTypeFaceRank);
        }
        // The distance is computed for every row, but it is shown only while GPS is enabled and
        // hidden otherwise.
        Location userLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
        String range = "";
        Location location = new Location("");
        location.setLatitude(data.getLat());
        location.setLongitude(data.getLon());

        float metersAway = location.distanceTo(userLocation);
        String milesAway = UIUtilities.convertMetersToMiles(metersAway);
        range = milesAway + " Miles away";
        if (SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
            holder.vDistance.setText(range);
            holder.vDistance.setVisibility(View.VISIBLE);
        }
        else {
            holder.vDistance.setVisibility(View.GONE);
        }
        // One "$" per price unit followed by " | ". A price of 3 shows "$$$ | " plus the address,
        // and a price of 0 or less shows just " | " plus the address.
        int price = data.getPrice();
        String dollarSigns = "";
        for (int i=0; i<price; i++) {
            dollarSigns += "$";
        }
        dollarSigns += " | ";
        holder.vAddress.setText(dollarSigns + data.getAddress());

        // The item is stored on the button as a tag, so the click handler acts on the item bound
        // here even if the adapter position changes later.
        holder.vSaveButton.setTag(R.id.special_section_item, specialSectionItems.get(contentIndex(position)));
        UIUtilities.applyLargerTouchDeligateToButton(holder.vSaveButton);
        holder.vSaveButton.setVisibility(View.VISIBLE);
        // Image level 1 shows the saved state and level 0 the unsaved state. The same levels are
        // set again after a click.
        if (UIUtilities.isItemFavorited(mSpecialSectionListFragment.getActivity(), mSharedPreferences, specialSectionItems.get(contentIndex(position)))) {
            holder.vSaveButton.setImageLevel(1);
        }
        else {
            holder.vSaveButton.setImageLevel(0);
        }

        final CardView cardView = holder.vCardView;
        holder.vSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSaveClicked(v, cardView);
            }
        });
    }

    /**
     * The last argument to syncSpecialSectionFavItems is true outside the favorites section and
     * false inside it. The item counts as saved when the returned collection contains its
     * normalized name.
     */
    private void handleSaveClicked(View v, CardView cardView) {
        String resource;
        if (mFrontPageItem.getId().equals(String.valueOf(DataConstants.SPECIAL_SECTION_FAVORITE_SECTION_ID))) {
            resource = "favorites:front";
        }
        else {
            resource = "front";
        }

        SpecialSectionItem sectionItem = (SpecialSectionItem) v.getTag(R.id.special_section_item);
        boolean isFavorited = UIUtilities.syncSpecialSectionFavItems(
                mSpecialSectionListFragment.getActivity(),
                mSharedPreferences,
                sectionItem.getName(),
                !resource.equals("favorites:front")).contains(UIUtilities.normalizeName(sectionItem.getName()));

        ((ImageView) v).setImageLevel(isFavorited ? 1 : 0);
        // Only in the favorites section does the card background change: white when saved, the
        // unsaved color when not. This lets an unsaved row stay visible but look different.
        if (resource.equals("favorites:front")) {
            if (isFavorited) {
                cardView.setCardBackgroundColor(Color.WHITE);
            }
            else {
                cardView.setCardBackgroundColor(ContextCompat.getColor(mSpecialSectionListFragment.getActivity(), R.color.unsaved_state_background));
            }
        }
        ImageView unused = new ImageView(mSpecialSectionListFragment.getActivity());
        unused.setTag(R.id.special_section_item, sectionItem);
        String msg = "";
        if (isFavorited) {
            msg = "Restaurant saved";
        }
        else {
            msg = "Restaurant unsaved";
        }
        // The snackbar is attached to the activity's R.id.container view. The parent fragment must
        // be a SpecialSectionPageFragment, or the cast below fails.
        Snackbar snackbar = Snackbar.make(mSpecialSectionListFragment.getActivity().findViewById(R.id.container),
                msg, Snackbar.LENGTH_LONG
        );
        UIUtilities.centerSnackBarText(snackbar);
        snackbar.show();

        ((SpecialSectionPageFragment) mSpecialSectionListFragment.getParentFragment()).showNavigation();
        if (mSpecialSectionListFragment.isAdded() && mSpecialSectionListFragment.getContext() != null) {
            DefaultConfigManager cm = (DefaultConfigManager) ((IMainApp) mSpecialSectionListFragment.getContext().getApplicationContext()).getConfigManager();
            AppConfig appConfig = (AppConfig) cm.getAppConfig();
            AdsConfig adsConfig = appConfig.getAds();
            if (adsConfig != null && adsConfig.getAdUnitId() != null) {
                adsConfig.getAdUnitId();
            }
        }
    }

    /**
     * Affects isBanner, injectedAdCount and isAd, so changing it without notifying the adapter
     * leaves existing rows mapped by the old count.
     */
    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
    }

    /**
     * get the index of a news items that doesn't account for the injected ads.
     */
    public int contentIndex(int position) {
        // For one portrait column with the default offset: position 1 → 1 - 1 = 0, position 7 → 7
        // - 2 = 5, position 13 → 13 - (1 + ceil(1/10) + 1) = 10, and position 23 → 23 - 4 = 19.
        return position - injectedAdCount(position);
    }

    /**
     * A linear scan that matches on rank only. With duplicate ranks it returns the first position,
     * and it returns -1 when nothing matches. Exceptions during the scan are ignored, and scanning
     * moves on to the next position.
     */
    public int getAdapterIndex(SpecialSectionItem fItem) {
        for (int i=0; i< getItemCount(); i++) {
            try {
                if ( getItemData(i) != null && getItemData(i).getRank() == fItem.getRank() ) {
                    return i;
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * Counts the ads up to a position. None at or before the first offset, one up to the second
     * block at offset + 6, then one more per started run of ten. For example, position 20 gives 1
     * + ceil(8/10) = 2, and position 23 gives 1 + ceil(11/10) = 3.
     */
    private int injectedAdCount(int position) {
        if (!this.supportsAds)
            return 0;

        int count = 0;

        int adsTillPosition = mAdInitialOffset;
        // there after
        if (position > adsTillPosition) {
            adsTillPosition += 6;
            if (position > adsTillPosition) {
                // use float and Math.ceil to generate the ceiling of the fractional value of the expression.
                count = 1 + (int) Math.ceil((float) (position - adsTillPosition) / AD_FREQUENCY);
            } else {
                count = 1;
            }
        }

        // In one portrait column an extra ad sits at position 0, so every later position shifts by
        // one.
        if (isPortrait() && mColumnCount == 1) {
            count = count + 1;
        }

        return count >= 0 ? count : 0;
    }

    /**
     * With the default offset, ad positions are 6, 12, 22, 32 and so on, plus 0 in one portrait
     * column. These match the counts from injectedAdCount.
     */
    public boolean isAd(int position) {
        if (position == 0 && supportsAds && isPortrait() && mColumnCount == 1) {
            return true;
        }

        int adsTillPosition = mAdInitialOffset;
        int nextAdBlock = mAdInitialOffset + 6;
        // if ads are supported
        if (supportsAds) {
            if (position == adsTillPosition || position == nextAdBlock) {
                return true;
            }
            // it is an ad position when divisible by AD_FREQUENCY of course we remove the positions
            // of the initial ones that we had to show.
            else {
                int tempPosition = position - nextAdBlock;
                // tempPosition > 0 excludes position 12 and everything before it here; those
                // positions are handled by the two explicit checks above.
                if (tempPosition % AD_FREQUENCY == 0 && tempPosition > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the static field, so the new offset applies to every adapter instance, not just this
     * one.
     */
    public void setInitialAdOffset(int offset) {
        mAdInitialOffset = offset;
    }

    private boolean isBanner(int position) {
        if (mColumnCount == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A detached fragment counts as not portrait, which removes the leading ad from both isAd and
     * injectedAdCount.
     */
    private boolean isPortrait() {
        if(!mSpecialSectionListFragment.isAdded()) {
            return false;
        }
        return mSpecialSectionListFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public void setSupportsAds(boolean adsEnabled) {
        this.supportsAds = adsEnabled;
    }

    /**
     * Base holder for all rows. viewType is fixed at creation and drives the casts in bind and
     * recycle. currentId stays empty for content rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        String currentId;
        int viewType;

        public ViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;
            currentId = "";
        }
    }

    public class ViewHolder_Content extends ViewHolder {

        private TextView vTitle;
        private TextView vRank;
        private TextView vTopic;
        private TextView vDistance;
        private TextView vAddress;
        private RoundNetworkImageView vImageView;
        private View vImageViewContainer;
        private CardView vCardView;
        private View vMainCellArea;
        private ImageView vSaveButton;
        private Cancellable cancelableTask;

        public ViewHolder_Content(View v, int viewType) {
            super(v, viewType);
            // The stub must be inflated before the lookups below, because those views only exist
            // inside it. Normal rows use the list stub and saved rows the favorites stub.
            ViewStub stub = (ViewStub) v.findViewById(viewType == ViewTypeNormal ?
                    R.id.list_story_stub :
                    R.id.fav_story_stub);
            stub.inflate();

            // fields defined in ViewStub referenced here
            vTitle = (TextView) v.findViewById(R.id.cell_title);
            vDistance = (TextView) v.findViewById(R.id.cell_distance);
            vImageView = (RoundNetworkImageView) v.findViewById(R.id.cell_main_image);
            vImageViewContainer = v.findViewById(R.id.cell_main_image_container);
            vMainCellArea = v.findViewById(R.id.cell_main_area);
            vCardView = (CardView) v.findViewById(R.id.card_view);
            vRank = (TextView) v.findViewById(R.id.special_section_list_rank);
            vAddress = (TextView) v.findViewById(R.id.cell_address);
            vSaveButton = (ImageView) v.findViewById(R.id.cell_button_save);

            // The listener is attached to the whole item view, and only when the layout has a main
            // cell area.
            if (vMainCellArea != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time. A negative value, such as
                        // RecyclerView.NO_POSITION for a row being removed, is ignored, and so is
                        // an index outside the list, such as a trailing row.
                        int position = getAdapterPosition();
                        if (position < 0) {
                            return;
                        }
                        int index = contentIndex(position);
                        if (index < 0 || index >= specialSectionItems.size()) {
                            return;
                        }
                        SpecialSectionItem item = specialSectionItems.get(index);

                        // Records which panel was open and which item name was clicked before
                        // handing off. The activity must implement MainCallbacks, or the cast
                        // below fails.
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        if (mFrontPageItem.getId().equals(String.valueOf(DataConstants.SPECIAL_SECTION_FAVORITE_SECTION_ID))) {
                            editor.putString("prefs_special_section_last_panel",
                                    "prefs_special_section_favorite");
                        }
                        else {
                            editor.putString("prefs_special_section_last_panel",
                                    "prefs_special_section_list");
                        }
                        editor.putString("prefs_special_section_clicked_item",
                                item.getName());
                        editor.apply();

                        ((MainCallbacks) mSpecialSectionListFragment.getActivity()).onSpecialSectionItemSelected(specialSectionItems,
                                item.getName());
                    }
                });
            }
        }
    }

    public class ViewHolder_GoogleAd extends ViewHolder {
        private TextView vTitleText;
        // also the ad container
        private ViewGroup vAdContainerView;

        /**
         * The container id differs from the banner holder's: dfp_ad_container here and
         * dfp_banner_container there.
         */
        public ViewHolder_GoogleAd(View v) {
            super(v, ViewTypeGoogleAd);
            vAdContainerView = (ViewGroup) v.findViewById(R.id.dfp_ad_container);
            vTitleText = (TextView) v.findViewById(R.id.card_title);
        }
    }

    public class ViewHolder_GoogleAdBanner extends ViewHolder {
        private TextView vTitleText;
        private TextView vSortText;
        private View vSort;
        // also the ad container
        private ViewGroup vAdContainerView;

        /**
         * All of the sort views are looked up for every banner, but bind only shows them at
         * position 0.
         */
        public ViewHolder_GoogleAdBanner(View v) {
            super(v, ViewTypeGoogleAdBanner);
            vAdContainerView = (ViewGroup) v.findViewById(R.id.dfp_banner_container);
            vTitleText = (TextView) v.findViewById(R.id.card_title);
            vSort = v.findViewById(R.id.btn_special_section_sort);
            vSortText = (TextView) v.findViewById(R.id.btn_special_section_sort_text);
        }
    }

    /**
     * Holds its task through a weak reference, so a row does not keep a finished task alive.
     */
    public static class Cancellable {

        private WeakReference<AsyncTask> weakAsyncTask = null;
        Cancellable(AsyncTask asyncTask) {
            weakAsyncTask = new WeakReference<AsyncTask>(asyncTask);
        }
        /**
         * Does nothing if the task has been collected or is already cancelled. Otherwise it
         * cancels the task and allows it to be interrupted.
         */
        public void cancel() {
            AsyncTask task = weakAsyncTask.get();
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
    }
}
