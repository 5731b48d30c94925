/*
 * Drives the main page's navigation drawer against the stub feed. Each test taps a drawer row and
 * then checks the content frame's game rows, the toolbar title, the toast or the started intent.
 * Category tests run the queued fetch with runTasks and count how many tasks ran, to tell a
 * network fetch from games already held. Other tests stop the feed to make fetches fail, recreate
 * the activity during a fetch, or leave the category before the fetch ends.
 */
package com.callera.gameon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragmentTest extends AppTest {
    /**
     * The drawer row positions these tests tap, so they must follow the drawer's order.
     */
    private static final int HOME = 1, SHARE = 2, FAVORITES = 3, MATCH_3 = 4, ARCADE = 5;
    /**
     * The arcade rows in the order the stub feed serves them.
     */
    private static final List<String> ARCADE_GAMES =
            List.of("Pebble Popper", "Brick Comet", "Comet Blast", "Marble Orbit", "Neon Breaker");
    private MainPageActivity a;

    private void launch() {
        a = MainPageActivityTest.launch(this).get();
    }

    private void tap(int pos) {
        ListView d = a.findViewById(R.id.left_drawer);
        // Builds a fresh row view and performs an item click on it, as a real tap would.
        d.performItemClick(d.getAdapter().getView(pos, null, d), pos, d.getItemIdAtPosition(pos));
        idle();
    }

    private List<String> rows() {
        return texts(a.findViewById(R.id.content_frame).findViewById(android.R.id.list), R.id.game_image_title);
    }

    private String title() {
        return ((Toolbar) a.findViewById(R.id.app_bar)).getTitle().toString();
    }

    @Test // job 6
    public void drawerCategoryShowsItsGames() {
        launch();
        tap(ARCADE);
        runTasks();
        assertEquals(ARCADE_GAMES, rows());
        assertEquals("Arcade", title());
        assertTrue(hits().contains("screen view: Category page - arcade"));
    }

    @Test
    public void categoryIsFetchedOnceThenTakenFromCatFlags() {
        launch();
        tap(ARCADE);
        // The first tap runs exactly one fetch. The second tap queues none, because CatFlags
        // already marks arcade, so the rows come from games already held.
        assertEquals(1, runTasks());
        assertTrue(CatFlags.get(app).catExists("arcade"));
        tap(ARCADE);
        assertEquals(0, runTasks());
        assertEquals(ARCADE_GAMES, rows());
    }

    @Test
    public void failedFetchShowsToastAndHeldGamesOfTheCategory() {
        launch();
        // Fills GamesLab with the puzzle games while the feed is still up. After the feed stops,
        // the failed match-3 fetch falls back to the held games of that category.
        GamesLab.get(app).setGames(new GamesFetcher().ReceiveFamobiGamesByCat("puzzle").getRecGames());
        feed.stop();
        tap(MATCH_3);
        runTasks();
        assertEquals(app.getString(R.string.cat_failed_retreive), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Gumdrop Blast"), rows());
    }

    @Test
    public void categoryRecreatedDuringItsFetchFetchesAgain() {
        var c = MainPageActivityTest.launch(this);
        a = c.get();
        tap(ARCADE);
        // The activity is recreated while the fetch is still queued, so rows appear only if the
        // new instance fetches again.
        a = c.recreate().get();
        runTasks();
        assertEquals(ARCADE_GAMES, rows());
    }

    @Test
    public void fetchFailingAfterTheCategoryWasLeftOnlyShowsToast() {
        launch();
        feed.stop();
        tap(ARCADE);
        // Leaves the category before the queued fetch runs. The failure must then produce only the
        // toast.
        a.onBackPressed();
        runTasks();
        assertEquals(app.getString(R.string.cat_failed_retreive), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndHomeReturnToTabs() {
        launch();
        // The first pass leaves with back and the second with the drawer's Home row. Both must
        // restore the tabs and the app title.
        for (int way = 0; way < 2; way++) {
            tap(ARCADE);
            runTasks();
            if (way == 0) a.onBackPressed(); else tap(HOME);
            idle();
            assertTrue(a.findViewById(R.id.sliding_tabs).isShown());
            assertEquals("GameOn", title());
        }
    }

    @Test // job 7
    public void favoritesShowsSavedFavorites() {
        // The favorite is saved before launch, so the favorites screen shows games stored earlier.
        FavoriteGames.get(app).addFavorite(new GamesFetcher().ReceiveFamobiGamesByCat("quiz").getRecGames().get(0));
        launch();
        tap(FAVORITES);
        assertEquals(List.of("Trivia Tower"), rows());
    }

    @Test
    public void noFavoritesShowsMessage() {
        launch();
        tap(FAVORITES);
        var msg = new ArrayList<View>();
        a.findViewById(R.id.content_frame).findViewsWithText(msg, app.getString(R.string.no_favorites), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, msg.size());
        // With no favorites, only the message shows and the games container is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.cat_games_container).getVisibility());
    }

    @Test // job 8
    public void shareTheAppSendsStoreLink() {
        launch();
        tap(SHARE);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.callera.gameon", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
