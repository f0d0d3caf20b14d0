/*
 * Hosts a special-section screen. onCreate sets the toolbar title from the "title_param" extra,
 * opens a front-page fragment and reads the launch intent's action. onResume reopens that front
 * page for premium users unless it, or the item pager, is already the current fragment. Selecting
 * an item swaps a pager fragment into the container. A non-OK result for request code 1000 closes
 * the activity.
 */
package com.dorbeza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorbeza.R;
import com.dorbeza.specialsection.FrontPageItem;
import com.dorbeza.specialsection.MainCallbacks;
import com.dorbeza.specialsection.SectionItem;
import com.dorbeza.specialsection.SpecialSectionItem;
import com.dorbeza.specialsection.SpecialSectionItemPagerFragment;
import com.dorbeza.specialsection.SpecialSectionPageFragment;
import com.dorbeza.specialsection.UIUtilities;
import com.main.paywall.PaywallHelper;
import com.selrator.BaseFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RestaurantsActivity extends BaseFragmentActivity implements MainCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurants);
        String title = getIntent().getStringExtra("title_param");
        // TextUtils.isEmpty treats a missing extra (null) and an empty string the same way, so
        // either falls back to the resource title.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.mc_title_jg_feature);
        }
        initToolbar(title);
        // The front page is built from an empty SectionItem wrapped in a FrontPageItem; onResume
        // builds the same object when it needs to reopen it.
        openFragment(SpecialSectionPageFragment.newInstance(new FrontPageItem(new SectionItem())), false);

        handleDeepLinkIntent(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled. Any other result for it, including a cancel, finishes
        // the activity; other request codes are ignored.
        if (requestCode == 1000) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PaywallHelper.getInstance().isPremiumUser()) {
            //prevent loading up SpecialSectionPageFragment if it or the item pager is already loaded
            boolean isSpecialSectionPageFragmentLoaded = getCurrentSupportFragment() instanceof SpecialSectionPageFragment
                    || getCurrentSupportFragment() instanceof SpecialSectionItemPagerFragment;
            // Without this check every resume of a premium session would open a fresh front page
            // over the one already shown, or over the pager the user navigated to.
            if (!isSpecialSectionPageFragmentLoaded) {
                openFragment(SpecialSectionPageFragment.newInstance(new FrontPageItem(new SectionItem())), false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSpecialSectionItemSelected(ArrayList<SpecialSectionItem> subSections, String title) {
        // Skipped while the activity is finishing, so no fragment is swapped into an activity that
        // is closing.
        if (!isFinishing()) {
            SpecialSectionItemPagerFragment fragment = SpecialSectionItemPagerFragment.newInstance(subSections, title);
            // The pager replaces the content of the same container id that
            // getFragmentContainerViewId returns, and the activity is handed over only through a
            // weak reference.
            UIUtilities.replaceFragment(R.id.container, fragment,
                    new WeakReference<>(this));
        }
    }

    @Override
    protected int getFragmentContainerViewId() {
        return R.id.container;
    }


    /**
     * Reads the deep link action; no deep link is handled yet.
     *
     * @param intent intent
     */
    private void handleDeepLinkIntent(Intent intent) {
        String action = intent.getAction();
        intent.getData();

        if (Intent.ACTION_VIEW.equals(action)) {
        }
    }
}
