package com.selrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.AppTest;
import com.dorbeza.activities.MainActivity;
import com.fensaza.VwoFmeHelper;
import com.selrator.games.GamesLandingPageFragment;
import com.selrator.maincontroller.R;
import com.selrator.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Games tab lists the config's games, the VWO GAMES flag pulses the game under test, a tap opens the game. */
public class GamesLandingTest extends AppTest {

    @Test
    public void gamesTabListsTheGamesAndOpensOne() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(waitFor(() -> VwoFmeHelper.INSTANCE.getVWO_FME_INSTANCE().getSettings() != null, 10000));
        NavigationPanelView nav = activity.getNavPanel();
        nav.getChildAt(nav.indexOf(7)).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof GamesLandingPageFragment);

        // laid out by hand, before a frame is drawn: a drawn pulse ends and clears itself
        RecyclerView list = activity.findViewById(R.id.RV_games_recycler);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        RecyclerView.ViewHolder crossword = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder sudoku = list.findViewHolderForAdapterPosition(1);
        assertEquals("Crossword", ((TextView) crossword.itemView.findViewById(R.id.TV_game_item_title)).getText().toString());
        assertNotNull(crossword.itemView.getAnimation());
        assertNull(sudoku.itemView.getAnimation());

        sudoku.itemView.findViewById(R.id.CL_game_item_bg).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("SUDOKU", started.getStringExtra("title_param"));
        assertEquals("http://127.0.0.1:8765/web/sudoku.html", started.getStringExtra(WebViewActivity.URL_PARAM));
        assertTrue(started.getBooleanExtra(WebViewActivity.IS_GAME_PARAM, false));

        // a rotation re-creates the page and its list (the return then shows the tab before Games)
        controller.recreate();
    }
}
