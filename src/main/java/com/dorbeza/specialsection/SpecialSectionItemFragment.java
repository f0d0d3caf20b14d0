/*
 * Shows the detail page for one special-section item. newInstance packs the item into the fragment
 * arguments, onCreate unpacks it together with the shared preferences and two asset fonts, and
 * onCreateView inflates the layout, fills it through setContentData and then sets up the bottom ad
 * through setupBottomAd. Most rows are hidden when their value is null or empty, and tapping the
 * address, directions button, phone, website or author links hands off to other apps through
 * intents. The options menu holds a favorite star: onPrepareOptionsMenu picks its icon from the
 * stored favorite set, and toggleFavorite runs when it is tapped.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.customviews.AdMobDFP;
import com.evrerel.android.commons.util.ReachabilityUtil;
import com.lorvalor.android.volley.toolbox.NetworkImageView;

import java.util.Set;

public class SpecialSectionItemFragment extends Fragment {

    String TAG = "SpecialSectionItemFragment";

    /**
     * Private members.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * These fields belong to each instance, so the helpers and click listeners below read the
     * view and fragment of their own instance.
     */
    private View mRootView;
    /**
     * Set to this in onCreate; the click listeners and helpers reach the activity, strings and
     * startActivity through it.
     */
    private Fragment mFragment;
    private SpecialSectionItem mSpecialSectionItem;
    /**
     * Assigned on each onCreate from asset paths held in string resources; setContentData applies
     * each font only when it is non-null.
     */
    private static Typeface mTypeFaceTitle;
    private static Typeface mTypeFacePin;
    private LayoutInflater mInflater;
    /**
     * Saved in onCreateView; onConfigurationChanged attaches its layout listener to this
     * container.
     */
    private ViewGroup mContainer;
    /**
     * Set in onAttach; setupBottomAd uses it for the connectivity check.
     */
    private Context mContext;

    /**
     * The key written here must match the one onCreate reads back with getParcelable, so the item
     * is carried in the arguments bundle when the fragment is re-created.
     */
    public static SpecialSectionItemFragment newInstance(SpecialSectionItem specialSectionItem) {

        SpecialSectionItemFragment specialSectionItemFragment = new SpecialSectionItemFragment();
        Bundle b = new Bundle();
        b.putParcelable("k_special_section_item", specialSectionItem);
        specialSectionItemFragment.setArguments(b);
        return specialSectionItemFragment;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        setHasOptionsMenu(true);
        // Favorites are kept in the private "secure_preferences" file; this same instance is
        // passed to each UIUtilities favorite call.
        mSharedPreferences = mFragment.getActivity().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        mSpecialSectionItem = getArguments().getParcelable("k_special_section_item");
        // Both font asset paths come from string resources, and createFromAsset runs again each
        // time the fragment is created.
        mTypeFacePin = Typeface.createFromAsset(mFragment.getActivity().getAssets(), getResources().getString(R.string.font_special_section_pin));
        mTypeFaceTitle = Typeface.createFromAsset(mFragment.getActivity().getAssets(), mFragment.getResources().getString(R.string.font_special_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mInflater = inflater;
        mContainer = container;
        // setContentData and setupBottomAd look views up through mRootView, so it must
        // be assigned before either call.
        mRootView = inflater.inflate(R.layout.fragment_special_section_item, container, false);
        setContentData(mSpecialSectionItem);
        setupBottomAd();
        return mRootView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated here, before onPrepareOptionsMenu runs and picks the star icon for
        // the favorite item.
        inflater.inflate(R.menu.special_section_item_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the favorite item is handled here; any other id falls through to the default
        // handling.
        if (item.getItemId() == R.id.favorite_menu_item) {
            toggleFavorite();
            return true;
        }

        return (super.onOptionsItemSelected(item));
    }

    @SuppressWarnings("SameParameterValue")
    private void toggleFavorite() {
        // Returns early when the fragment is detached, since every later step needs the activity.
        if (mFragment.getActivity() == null) {
            return;
        }

        Context appContext = mFragment.getActivity().getApplicationContext();
        // Unlike onPrepareOptionsMenu, which passes null, this call passes the item name; whether
        // the item counts as a favorite is then decided from the set it returns, not from the
        // state before the tap.
        Set<String> favoriteSet = UIUtilities.syncSpecialSectionFavItems(appContext, mSharedPreferences,
                                                                mSpecialSectionItem.getName());
        // Set entries are compared against the normalized name from UIUtilities.normalizeName, not
        // the raw item name.
        boolean isFavorited = (favoriteSet.contains(UIUtilities.normalizeName(mSpecialSectionItem.getName())));
        final String snackBarText = isFavorited ? "Restaurant saved" : "Restaurant unsaved";

        Snackbar snackbar = Snackbar.make(mRootView, snackBarText, Snackbar.LENGTH_LONG);
        UIUtilities.centerSnackBarText(snackbar);
        snackbar.show();
        // Invalidating the menu makes the framework call onPrepareOptionsMenu again, which swaps
        // the star icon to match the new state.
        mFragment.getActivity().invalidateOptionsMenu();

        // Fetch the ad key for the cube ad
        if (isFavorited) {
            UIUtilities.getAdKey(getActivity());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Uses the same membership test as toggleFavorite, but with a null name argument, to
        // decide which star icon is shown.
        Context appContext = mFragment.getActivity();
        Set<String> favoriteSet = UIUtilities.syncSpecialSectionFavItems(appContext, mSharedPreferences, null);
        boolean isFavorited = (favoriteSet.contains(UIUtilities.normalizeName(mSpecialSectionItem.getName())));

        if (isFavorited) {
            menu.findItem(R.id.favorite_menu_item).setIcon(R.drawable.article_page_star_selected);
        } else {
            menu.findItem(R.id.favorite_menu_item).setIcon(R.drawable.article_page_star_unselected);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Fills each row of the detail layout from the item and wires its tap handlers; rows whose
     * value is null or empty are set to GONE, and many lookups are null-checked so a layout
     * without that view skips the row.
     */
    private void setContentData(final SpecialSectionItem specialSectionItem) {

        TextView photoCreditTV = (TextView)mRootView.findViewById(R.id.photo_credit);
        // The credit is always wrapped in parentheses, e.g. a credit of "Staff" is shown as
        // "(Staff)".
        photoCreditTV.setText("(" + specialSectionItem.getImage_credit() + ")");

        TextView cellTitleTV = (TextView) mRootView.findViewById(R.id.cell_title);
        if (null != mTypeFaceTitle) {
            cellTitleTV.setTypeface(mTypeFaceTitle);
        }
        // The name is parsed as HTML, so entities and tags in it are rendered rather than shown
        // literally.
        cellTitleTV.setText(Html.fromHtml(specialSectionItem.getName(), Html.FROM_HTML_MODE_LEGACY));

        TextView cellRank = (TextView) mRootView.findViewById(R.id.special_section_list_rank);
        if (null != mTypeFacePin) {
            cellRank.setTypeface(mTypeFacePin);
        }
        cellRank.setText(String.valueOf(specialSectionItem.getRank()));

        TextView cellDistance = (TextView) mRootView.findViewById(R.id.cell_distance);
        Location currentLocation = SpecialSectionLocationManager.getInstance().getUserLocation();
        String distance = "";
        Location specialSectionItemLocation = new Location("");
        specialSectionItemLocation.setLatitude(specialSectionItem.getLat());
        specialSectionItemLocation.setLongitude(specialSectionItem.getLon());
        // Builds a Location from the item's coordinates and measures the straight-line distance in
        // meters to the user's location, which is then converted to miles for display.
        float dist = specialSectionItemLocation.distanceTo(currentLocation);
        distance = UIUtilities.convertMetersToMiles(dist) + " mi";

        // Because distance always ends with " mi", its length test always passes; visibility
        // therefore depends only on whether GPS is enabled.
        if (distance.length() > 0 && SpecialSectionLocationManager.getInstance().isGPSEnabled()) {
            cellDistance.setVisibility(View.VISIBLE);
            cellDistance.setText(distance);
        } else {
            cellDistance.setVisibility(View.GONE);
        }

        View directionsFAB = mRootView.findViewById(R.id.directions_fab);
        directionsFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is URI-encoded and substituted into the navigation URL format
                // string, then opened with ACTION_VIEW; the address row below builds the same
                // intent.
                String retStr = mFragment.getString(R.string.special_section_nav_url, Uri.encode(specialSectionItem.getAddress()));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(retStr));
                mFragment.startActivity(intent);
            }
        });

        TextView priceRankTV = (TextView) mRootView.findViewById(R.id.cell_price);
        int price = specialSectionItem.getPrice();
        String priceCode = "";
        // Appends one "$" per price level, e.g. price 3 gives "$$$"; a price of zero or less
        // leaves the string empty, so the row is hidden.
        for (int i = 0; i < price; i++) {
            priceCode += "$";
        }

        if (priceCode.length() > 0 && priceRankTV != null) {
            priceRankTV.setVisibility(View.VISIBLE);
            priceRankTV.setText(priceCode);
        } else if (priceRankTV != null) {
            priceRankTV.setVisibility(View.GONE);
        }

        TextView cellAddress = (TextView) mRootView.findViewById(R.id.cell_address);
        String address = specialSectionItem.getAddress();
        if (address != null && address.length() > 0 && cellAddress != null) {
            cellAddress.setVisibility(View.VISIBLE);
            cellAddress.setText(address);
            cellAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String retStr = mFragment.getString(R.string.special_section_nav_url, Uri.encode(specialSectionItem.getAddress()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(retStr));
                    mFragment.startActivity(intent);
                }
            });
        } else if (cellAddress != null) {
            cellAddress.setVisibility(View.GONE);
        }

        TextView cellPhoneNumberTV = (TextView) mRootView.findViewById(R.id.cell_phone_number);
        String phone_number = specialSectionItem.getPhone_number();
        if (phone_number != null && phone_number.length() > 0 && cellPhoneNumberTV != null) {
            cellPhoneNumberTV.setVisibility(View.VISIBLE);
            cellPhoneNumberTV.setText(phone_number);
        } else if (cellPhoneNumberTV != null) {
            cellPhoneNumberTV.setVisibility(View.GONE);
        }

        // The listener is attached even when the row is hidden; it acts only on devices that
        // report telephony, and ACTION_DIAL opens the dialer with the trimmed number rather than
        // placing the call.
        if (cellPhoneNumberTV != null) {
            cellPhoneNumberTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    PackageManager pm = mFragment.getActivity().getPackageManager();

                    if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                        Intent callPhone = new Intent(Intent.ACTION_DIAL);
                        callPhone.setData(Uri.parse("tel:" + specialSectionItem.getPhone_number().trim()));
                        mFragment.getActivity().startActivity(callPhone);
                    }

                }
            });
        }

        TextView cellWebsiteTV = (TextView) mRootView.findViewById(R.id.cell_website);
        String website = specialSectionItem.getWebsite();
        if (website != null && website.length() > 0 && cellWebsiteTV != null) {
            cellWebsiteTV.setVisibility(View.VISIBLE);
            cellWebsiteTV.setText(website);
        } else if (cellWebsiteTV != null) {
            cellWebsiteTV.setVisibility(View.GONE);
        }

        if (cellWebsiteTV != null) {
            cellWebsiteTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String url = specialSectionItem.getWebsite();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }

                    Intent callBrowser = new Intent(Intent.ACTION_VIEW);
                    callBrowser.setData(Uri.parse(url));
                    mFragment.getActivity().startActivity(callBrowser);

                }
            });
        }

        TextView cellHoursTV = (TextView) mRootView.findViewById(R.id.cell_hours_text);
        String hours = specialSectionItem.getHours();
        if (hours != null && hours.length() > 0 && cellHoursTV != null) {
            cellHoursTV.setVisibility(View.VISIBLE);
            cellHoursTV.setText(hours);
        } else if (cellHoursTV != null) {
            cellHoursTV.setVisibility(View.GONE);
        }

        TextView cellNotesTV = (TextView) mRootView.findViewById(R.id.cell_notes_text);
        String notes = specialSectionItem.getNotes();
        if (notes != null && notes.length() > 0 && cellNotesTV != null) {
            cellNotesTV.setVisibility(View.VISIBLE);
            cellNotesTV.setText(notes);
        } else if (cellNotesTV != null) {
            cellNotesTV.setVisibility(View.GONE);
        }

        TextView cellDescriptionTV = (TextView) mRootView.findViewById(R.id.cell_description_text);
        String description = specialSectionItem.getDescription();
        // Unlike the rows above, the description view is never hidden here; with no description it
        // keeps whatever the layout gives it.
        if (description != null && description.length() > 0 && cellDescriptionTV != null) {
            cellDescriptionTV.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
        }

        TextView emailButtonTV = (TextView) mRootView.findViewById(R.id.author_email);
        if (emailButtonTV != null) {
            emailButtonTV.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    /* Create the Intent */
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                    /* Fill it with Data */
                    String emailAddresses = mFragment.getString(R.string.special_section_email);
                    // This first handler on author_email passes the recipient address as a single
                    // String extra.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mFragment.getString(R.string.special_section_flag_title));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "In reguards to " + specialSectionItem.getName() + "\n");
                    emailIntent.setType("text/plain");

                    /* Send it off to the Activity-Chooser */
                    mFragment.getActivity().startActivity(Intent.createChooser(emailIntent, "Send Email"));
                }

            });
        }

        // The URL is resized by formatPhotoUrl before loading; when the item has no image URL,
        // nothing is loaded.
        RoundNetworkImageView imageView = (RoundNetworkImageView) mRootView.findViewById(R.id.cell_main_image);
        String imageUrl = specialSectionItem.getImage_url();
        if (imageUrl != null) {
            imageUrl = formatPhotoUrl(imageView, imageUrl);
            if (imageView != null) {
                setImageURLOnIV(imageView, imageUrl);
            }
        }

        TextView flagTitleTV = (TextView) mRootView.findViewById(R.id.flag_title);
        if (null != mTypeFaceTitle && flagTitleTV != null) {
            flagTitleTV.setTypeface(mTypeFaceTitle);
        }

        // Looks up author_email again; setOnClickListener replaces the handler attached above, so
        // taps run this one, which passes the recipient as a String array and uses a different
        // subject.
        TextView authorEmailButton = (TextView) mRootView.findViewById(R.id.author_email);
        authorEmailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /* Create the Intent */
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mFragment.getString(R.string.special_section_email_subject));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mFragment.getString(R.string.special_section_email)});
                mFragment.getActivity().startActivity(Intent.createChooser(emailIntent, "Send an email using..."));
            }
        });

        TextView authorTwitterButton = (TextView) mRootView.findViewById(R.id.author_twitter);
        authorTwitterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens a fixed profile URL with ACTION_VIEW, so any app that handles the link can
                // take it.
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_critic"));
                mFragment.getActivity().startActivity(twitterIntent);
            }
        });

        TextView authorCopyright = (TextView) mRootView.findViewById(R.id.author_copyright);
        authorCopyright.setText(mFragment.getString(R.string.special_section_copyright_2017));


    }

    /**
     * Loads the URL through the application's shared animated image loader, reached by casting the
     * application context to LatApp; the view is made VISIBLE only once the loader reports
     * completion.
     */
    private void setImageURLOnIV(final NetworkImageView iv,
                                        String photoUrl) {
        iv.setImageUrl(
                photoUrl,
                ((LatApp) mFragment.getActivity()
                        .getApplicationContext()).getMainAppController()
                        .getAnimatedImageLoader(), new NetworkImageView.ImageLoadinglistener() {

                    @Override
                    public void onImageLoadComplete() {
                        iv.setVisibility(View.VISIBLE);
                    }

                });

    }

    /**
     * Replaces a trailing "/<number>/<width>x<height>" segment with a single "/<width>x<height>"
     * sized to the view, with the width from its layout params and the height a third of the
     * window's decor view height. E.g. ".../photo/7/640x480" with width 300 and decor height 1800
     * becomes ".../photo/300x600"; a URL without that ending is returned unchanged.
     */
    private String formatPhotoUrl(final RoundNetworkImageView iv, String photoUrl) {

        // Make photoUrl best size fit
        photoUrl = photoUrl.replaceFirst("/[0-9]+/[0-9]+x[0-9]+$", "/" + iv
                .getLayoutParams().width
                + "x"
                + mFragment.getActivity().getWindow().getDecorView().getHeight() / 3);
        return photoUrl;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Each configuration change adds another global layout listener to the container; the
        // listener only calls isAdded.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        isAdded();
                    }
                });
    }

    /**
     * Handle the setup of the Bottom CubeAd.
     */
    private void setupBottomAd() {

        // Only show the bottom cube ad when online and ad targeting is enabled
        if ((ReachabilityUtil.isConnectedOrConnecting(mContext)) &&
                (isAdded()) &&
                (!((LatApp) getContext().getApplicationContext()).isTargetingDisabled())) {

            // Show the bottom cube ad container
            mRootView.findViewById(R.id.dfp_adbottom_cube_wrapper).setVisibility(View.VISIBLE);

            // The cube ad is loaded into bottom_cube_ad_container under the zone named in the
            // string resource; both success callbacks leave the wrapper visible, while a failure
            // hides it again.
            AdMobDFP.Ad.INSTANCE.initCubeAd(this, R.id.bottom_cube_ad_container,
                                            mFragment.getString(R.string.special_section_ad_zone),
                                            mRootView, new AdResponseCallbacks() {
                        @Override
                        public void onReceiveAd(View view) {
                            return;
                        }

                        @Override
                        public void onFailedReceivingAd(String error) {
                            // Hide the bottom cube ad container
                            mRootView.findViewById(R.id.dfp_adbottom_cube_wrapper)
                                     .setVisibility(View.GONE);
                        }

                        @Override
                        public void onReceiveAd(Bitmap bitmap) {
                            return;
                        }
                    });
        } else {

            // Hide the bottom cube ad container
            mRootView.findViewById(R.id.dfp_adbottom_cube_wrapper).setVisibility(View.GONE);
        }
    }
}
