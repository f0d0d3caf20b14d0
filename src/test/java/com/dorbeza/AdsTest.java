package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorbeza.ads.A9AdUtil;
import com.dorbeza.customviews.AdMobDFP;
import com.dorbeza.specialsection.AdResponseCallbacks;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** D16, E9: with no bid and no fill from the ad servers, the slots show the offline placeholder. */
public class AdsTest extends AppTest {

    @Test
    public void failedA9BidFallsBackToGamThenTheOfflineImage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        A9AdUtil.sendA9DtbAdRequest(activity, 300, 250, "slot-300x250", "/1234/news", null,
                "https://news.example.com/story", slot, false, R.drawable.default_ad_300x250, false);
        assertTrue(slot.getChildAt(0) instanceof AdManagerAdView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, slot.getChildCount());
        ImageView offline = (ImageView) slot.getChildAt(0);
        assertEquals(R.drawable.default_ad_300x250, shadowOf(offline.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unfilledFrontAdKeepsThePlaceholder() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        RelativeLayout slot = new RelativeLayout(activity);
        slot.setId(R.id.dfp_ad_container);
        root.addView(slot);
        activity.setContentView(root);
        String[] failure = new String[1];
        AdMobDFP.Ad.INSTANCE.initFrontAd(activity, R.id.dfp_ad_container, "/1234/restaurants", false, true, root,
                new AdResponseCallbacks() {
                    public void onReceiveAd(Bitmap bitmap) { }
                    public void onReceiveAd(View view) { }
                    public void onFailedReceivingAd(String reason) { failure[0] = reason; }
                });
        assertTrue(slot.getChildAt(0) instanceof ProgressBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failure[0], failure[0].startsWith("ERROR_CODE_NO_FILL"));
        assertEquals(2, slot.getChildCount());
        assertEquals(View.GONE, slot.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, slot.getChildAt(1).getVisibility());
    }
}
