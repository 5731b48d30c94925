/*
 * Launches MainPageActivity the way the launcher does, then checks the toolbar, search item, tab
 * strip and drawer, the screen-view hits and whether GamesLab survives a stop and a fresh process.
 * HomeListsTest and StartApp share launch, pager and tabTitles. So launch must keep running the
 * first fetches before it returns, and pager must keep finding MainPagerFragment in content_frame.
 */
package com.callera.gameon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class MainPageActivityTest extends AppTest {

    /** Launches the app as the launcher does, through the manifest, and loads the first pages. */
    static ActivityController<MainPageActivity> launch(AppTest test) {
        // The intent comes from the package manager, so launching also checks that the manifest
        // makes MainPageActivity the launcher entry.
        Intent launcher = test.app.getPackageManager().getLaunchIntentForPackage(test.app.getPackageName());
        ActivityController<MainPageActivity> c = Robolectric.buildActivity(MainPageActivity.class, launcher).setup();
        test.runTasks();
        return c;
    }

    static MainPagerFragment pager(MainPageActivity a) {
        return (MainPagerFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static List<String> tabTitles(SlidingTabLayout tabs) {
        List<String> titles = new ArrayList<>();
        // Each child of the strip's first child is one tab's TextView, read in tab order.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void startShowsToolbarSearchDrawerAndTabs() {
        MainPageActivity a = launch(this).get();
        Toolbar bar = a.findViewById(R.id.app_bar);
        assertEquals("GameOn", bar.getTitle());
        assertNotNull(bar.getMenu().findItem(R.id.search));
        assertEquals(List.of("ALL GAMES", "TOP GAMES", "NEW GAMES"), tabTitles(a.findViewById(R.id.sliding_tabs)));
        assertEquals(pager(a).mainPager, a.findViewById(R.id.main_pager));
        ListView drawer = a.findViewById(R.id.left_drawer);
        List<String> rows = texts(drawer, R.id.drawer_list_title);
        // The drawer is expected to have 22 rows: four fixed entries first, with Breakout last at
        // index 21.
        assertEquals(22, rows.size());
        assertEquals(List.of("Home", "Share the App", "Favorites", "Match 3"), rows.subList(0, 4));
        assertEquals("Breakout", rows.get(21));
    }

    @Test
    public void tappingOrSwipingATabShowsItsPageAndMarksIt() {
        MainPagerFragment f = pager(launch(this).get());
        ViewGroup strip = (ViewGroup) f.tabLayout.getChildAt(0);
        // Clicking tab 1 must move the pager, select only that tab, give it a different text
        // colour and send a TOP GAMES screen view. Setting the pager to 2 directly must also move
        // the selection and make NEW GAMES the latest hit.
        strip.getChildAt(1).performClick();
        idle();
        assertEquals(1, f.mainPager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected() && !strip.getChildAt(0).isSelected());
        assertTrue(hits().contains("screen view: Main Page - TOP GAMES"));
        int white = ((TextView) strip.getChildAt(1)).getCurrentTextColor();
        assertTrue(white != ((TextView) strip.getChildAt(0)).getCurrentTextColor());

        f.mainPager.setCurrentItem(2);
        idle();
        assertTrue(strip.getChildAt(2).isSelected() && !strip.getChildAt(1).isSelected());
        assertEquals("screen view: Main Page - NEW GAMES", hits().get(hits().size() - 1));
    }

    @Test
    public void aQueryTypedInTheOpenSearchItemOutlivesRotation() {
        ActivityController<MainPageActivity> c = launch(this);
        Menu menu = ((Toolbar) c.get().findViewById(R.id.app_bar)).getMenu();
        // The search item is expanded and given text without submitting it. After recreate it must
        // be expanded again and hold the same text.
        menu.performIdentifierAction(R.id.search, 0);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("kart", false);
        c.recreate();
        idle();
        MenuItem search = ((Toolbar) c.get().findViewById(R.id.app_bar)).getMenu().findItem(R.id.search);
        assertTrue(search.isActionViewExpanded());
        assertEquals("kart", ((SearchView) search.getActionView()).getQuery().toString());
    }

    @Test
    public void stopSavesGamesLabForTheNextStart() throws Exception {
        ActivityController<MainPageActivity> c = launch(this);
        // At least one page of 22 games is held after launch. After stop, a fresh process and a
        // dead feed, the same count must come back without any fetch.
        int held = GamesLab.get(app).getNumberOfGames();
        assertTrue(held >= 22);
        c.pause().stop();
        newProcess();
        feed.stop();
        assertEquals(held, GamesLab.get(app).getNumberOfGames());
    }

    @Test
    public void screensSendTheirViewsThroughTheSharedTracker() {
        // The game is stored first and only its URL is passed to the player, yet the single hit
        // must carry the game's name.
        Game game = new GamesFetcher().ReceiveOneGame().getRecGames().get(0);
        GamesLab.get(app).AddAllIfNotExists(new ArrayList<>(List.of(game)));
        Intent play = new Intent(app, LandGamesActivity.class).putExtra(LandGamesActivity.EXTRA_GAME_URL, game.getUrl());
        Robolectric.buildActivity(LandGamesActivity.class, play).setup();
        assertEquals(List.of("screen view: Game page - " + game.getName()), hits());
    }
}
