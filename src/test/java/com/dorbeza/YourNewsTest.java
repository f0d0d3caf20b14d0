/*
 * Tests of the topic onboarding screen and the topics editor, both of which show topics in the
 * rv_interest_list RecyclerView and store the choice through PrefUtils. Every test waits for rows
 * to be laid out before it clicks, because the list fills after setup. Onboarding hands off to
 * MainActivity with a post_topic flag and finishes itself. The editor reports a change through its
 * result intent when back is pressed.
 */
package com.dorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.activities.MainActivity;
import com.dorbeza.activities.YourNewsOnBoardingActivity;
import com.dorbeza.activities.YourNewsTopicsActivity;
import com.dorbeza.fragments.YourNewsTopicFragment;
import com.dorbeza.model.Topic;
import com.dorbeza.settings.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;

/** Onboarding and the topics editor: picking a topic stores it and goes back to the app. */
public class YourNewsTest extends AppTest {

    @Test
    public void onboardingStoresPickedInterestsAndOpensMainScreen() {
        YourNewsOnBoardingActivity activity = Robolectric.buildActivity(YourNewsOnBoardingActivity.class).setup().get();
        RecyclerView interests = activity.findViewById(R.id.rv_interest_list);
        View cont = activity.findViewById(R.id.btnContinue);
        assertTrue(waitFor(() -> interests.getChildCount() > 0, 5000));
        // Continue starts disabled, and picking the first interest is what enables it.
        assertTrue(!cont.isEnabled());
        interests.getChildAt(0).performClick();
        // The return value is ignored here; the assertion on the next line decides the test.
        waitFor(cont::isEnabled, 2000);
        assertTrue(cont.isEnabled());
        cont.performClick();
        // The first row is the "local" topic, so the stored list prints as [local].
        assertEquals("[local]", PrefUtils.getPrefSelectedTopics(activity).toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("post_topic", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void topicsEditorReturnsTheChangedSelection() {
        YourNewsTopicsActivity activity = Robolectric.buildActivity(YourNewsTopicsActivity.class).setup().get();
        RecyclerView topics = activity.findViewById(R.id.rv_interest_list);
        assertTrue(waitFor(() -> topics.getChildCount() > 0, 5000));
        // In the editor the click goes to the row's checkbox, not to the row as in onboarding.
        topics.getChildAt(0).findViewById(R.id.topic_checkbox).performClick();
        // Back press is what sets the result: RESULT_OK with topic_pref_change true.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("topic_pref_change", false));
        assertEquals("[local]", PrefUtils.getPrefSelectedTopics(activity).toString());
    }

    @Test
    public void topicsEditorShowsATopicListSetLater() {
        YourNewsTopicsActivity activity = Robolectric.buildActivity(YourNewsTopicsActivity.class).setup().get();
        RecyclerView topics = activity.findViewById(R.id.rv_interest_list);
        assertTrue(waitFor(() -> topics.getChildCount() > 0, 5000));
        YourNewsTopicFragment fragment = (YourNewsTopicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // Items set on the view model after the list is shown must replace the earlier rows, so
        // the list drops to one row, "Weather".
        fragment.getViewModel().setItems(new ArrayList<>(Collections.singletonList(
                new Topic("weather", "Weather", false, false, new ArrayList<>(), new ArrayList<>()))));
        assertTrue(waitFor(() -> find(topics, "Weather") != null && topics.getChildCount() == 1, 2000));
    }
}
