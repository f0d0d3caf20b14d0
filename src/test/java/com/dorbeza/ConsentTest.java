/*
 * Starts the main screen with no analytics consent given and checks that comScore and ElriFen
 * record the refusal.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.comscore.Analytics;
import com.dorbeza.activities.MainActivity;
import com.elrifen.ElriFenClient;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Without an analytics consent the main screen tells comScore and ElriFen so at start. */
public class ConsentTest extends AppTest {

    @Test
    public void noAnalyticsConsentIsPushedToTheSdks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String publisher = activity.getString(R.string.COMSCORE_PUBLISHER_ID);
        // cs_ucfr is read for the publisher id from resources and must be "0"; ElriFen must list
        // Tracking as refused and not as consented.
        assertEquals("0", Analytics.getConfiguration().getPublisherConfiguration(publisher).getPersistentLabel("cs_ucfr"));
        assertTrue(ElriFenClient.getInstance().getProfileValues("refused_objectives").contains("Tracking"));
        assertTrue(!ElriFenClient.getInstance().getProfileValues("consented_objectives").contains("Tracking"));
    }
}
