/*
 * Launches the app through MainPageActivityTest.launch, takes each tab's ListView from
 * MainPagerFragment and pages it by calling the list's own scroll listener. scrollToEnd returns
 * how many feed requests each scroll end made. ALL GAMES packs games into rows of one to three,
 * read through rowSizes and allNames; TOP and NEW show one numbered title per row. Other tests
 * cover retries when the feed fails, the play button's choice of player, and rotation without
 * refetching.
 */
package com.callera.gameon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The three tabs' lists: ALL GAMES (MainPageFragment), TOP and NEW GAMES (GamesDisplayFragment). */
public class HomeListsTest extends AppTest {

    private static ListView list(Fragment f) {
        return f.getView().findViewById(android.R.id.list);
    }

    /** Scrolls the list to its end and lets it settle, as a user does; returns the requests made. */
    private int scrollToEnd(ListView list) {
        // Reports the last two of rows as visible and then the idle state. For 22 rows that is
        // first visible 20, visible count 2, total 22.
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        int rows = list.getAdapter().getCount();
        l.onScroll(list, rows - 2, 2, rows);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        return runTasks();
    }

    private static List<String> names(List<Game> games) {
        List<String> names = new ArrayList<>();
        for (Game g : games) {
            names.add(g.getName());
        }
        return names;
    }

    /**
     * Footers are left out. Each row is sized by the furthest title slot it has: a third title
     * means 3 games, a second title means 2, otherwise 1.
     */
    private static List<Integer> rowSizes(ListView list) {
        List<Integer> sizes = new ArrayList<>();
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sizes.add(row.findViewById(R.id.game_image_title_third) != null ? 3
                    : row.findViewById(R.id.game_image_title_second) != null ? 2 : 1);
        }
        return sizes;
    }

    /**
     * Titles are gathered slot by slot: all first titles, then all second, then all third. The
     * order is therefore not the screen order, and callers compare the names as a set, by count,
     * or against another allNames call.
     */
    private static List<String> allNames(ListView list) {
        List<String> names = texts(list, R.id.game_image_title);
        names.addAll(texts(list, R.id.game_image_title_second));
        names.addAll(texts(list, R.id.game_image_title_third));
        return names;
    }

    @Test
    public void allGamesLoadsShuffledPagesInRowsOfOneToThree() {
        ListView list = list(MainPageActivityTest.pager(MainPageActivityTest.launch(this).get()).mainPageFrag);
        // the first page may be the catalogue's last, of 6 games
        List<Integer> sizes = rowSizes(list);
        // The pattern 1,2,3,2,3 repeats, so a 22-game page fills ten rows (11 + 11). It is cut to
        // the rows shown, because a 6-game page fills only three rows: 1, 2, 3.
        assertEquals(List.of(1, 2, 3, 2, 3, 1, 2, 3, 2, 3).subList(0, sizes.size()), sizes);
        List<String> shown = allNames(list);
        boolean aPage = false;
        // The pages are shuffled, so the shown games only have to equal one whole page as a set,
        // whichever page it is.
        for (int page = 0; page < 3; page++) {
            aPage |= new HashSet<>(shown).equals(new HashSet<>(names(new GamesFetcher().ReceiveFamobiGamesByPage(page).getRecGames())));
        }
        assertTrue(aPage);

        // Each of the next two scroll ends fetches one page, since 22 + 22 + 6 = 50 games in all.
        assertEquals(1, scrollToEnd(list));
        assertEquals(1, scrollToEnd(list));
        assertEquals(new HashSet<>(names(new GamesFetcher().ReceiveAllFamobiGames().getRecGames())), new HashSet<>(allNames(list)));
        assertEquals(50, allNames(list).size());
        // 50 games make 3 pages: no request after the third
        assertEquals(0, scrollToEnd(list));
    }

    @Test
    public void aFailedPageIsAskedAgainTwiceThenRequestsStop() {
        MainPagerFragment f = MainPageActivityTest.pager(MainPageActivityTest.launch(this).get());
        // With the feed stopped, one scroll end is expected to make three requests (the first try
        // and two repeats) and the next scroll end none. The top tab's adapter still reports 22
        // rows.
        feed.stop();
        assertEquals(3, scrollToEnd(list(f.mainPageFrag)));
        assertEquals(0, scrollToEnd(list(f.mainPageFrag)));
        assertEquals(3, scrollToEnd(list(f.topGamesFrag)));
        assertEquals(0, scrollToEnd(list(f.topGamesFrag)));
        assertEquals(22, list(f.topGamesFrag).getAdapter().getCount());
    }

    @Test
    public void playOnASingleRowStartsThePlayerForItsOrientation() {
        MainPageActivity a = MainPageActivityTest.launch(this).get();
        View row = list(MainPageActivityTest.pager(a).mainPageFrag).getAdapter().getView(0, null, null);
        row.findViewById(R.id.game_play_btn).performClick();
        Game game = GamesLab.get(app).getGamesByName(texts(list(MainPageActivityTest.pager(a).mainPageFrag), R.id.game_image_title).get(0)).get(0);
        Intent started = shadowOf(a).getNextStartedActivity();
        // Landscape and Portrait each pick their own player; any other orientation value goes to
        // GamesActivity. The game URL must be passed as EXTRA_GAME_URL.
        Class<?> player = game.getOrien().equals("Landscape") ? LandGamesActivity.class
                : game.getOrien().equals("Portrait") ? PortGamesActivity.class : GamesActivity.class;
        assertEquals(player.getName(), started.getComponent().getClassName());
        assertEquals(game.getUrl(), started.getStringExtra(PortGamesActivity.EXTRA_GAME_URL));
    }

    @Test
    public void topGamesAreRankedAndPagedInOrder() {
        ListView list = list(MainPageActivityTest.pager(MainPageActivityTest.launch(this).get()).topGamesFrag);
        List<Game> top = new GamesFetcher().ReceiveFamobiTopGamesByPage(0).getRecGames();
        top.addAll(new GamesFetcher().ReceiveFamobiTopGamesByPage(1).getRecGames());
        // Top rows are numbered from 1 and also show the first category and the description. After
        // one scroll end, row index 22 must read 23. plus the second page's first game, so
        // numbering carries on across pages.
        assertEquals("1. " + top.get(0).getName(), texts(list, R.id.game_item_top_title).get(0));
        assertEquals(top.get(0).getCats().get(0), texts(list, R.id.game_image_cat).get(0));
        assertEquals(top.get(0).getDesc(), texts(list, R.id.game_image_desc).get(0));
        assertEquals(1, scrollToEnd(list));
        assertEquals("23. " + top.get(22).getName(), texts(list, R.id.game_item_top_title).get(22));
    }

    @Test
    public void newGamesArePagedInFeedOrderUntilAllAreIn() {
        ListView list = list(MainPageActivityTest.pager(MainPageActivityTest.launch(this).get()).newGamesFragment);
        List<Game> all = new GamesFetcher().ReceiveAllFamobiGames().getRecGames();
        // The first 22 rows must equal the first 22 games in feed order. Two scroll ends then
        // bring the list to all 50 games, still in feed order.
        assertEquals(names(all.subList(0, 22)), texts(list, R.id.game_item_top_title));
        assertEquals(all.get(0).getDesc(), texts(list, R.id.game_image_desc).get(0));
        assertEquals(1, scrollToEnd(list));
        assertEquals(1, scrollToEnd(list));
        assertEquals(names(all), texts(list, R.id.game_item_top_title));
        assertEquals(0, scrollToEnd(list));
        // every listed game can be previewed by id
        assertEquals(all.get(49), GamesLab.get(app).getGameById(all.get(49).getId()));
    }

    @Test
    public void rotationKeepsEveryTabsListWithoutFetching() {
        ActivityController<MainPageActivity> c = MainPageActivityTest.launch(this);
        List<String> before = allNames(list(MainPageActivityTest.pager(c.get()).mainPageFrag));
        c.recreate();
        assertEquals(0, runTasks());
        // No task may run after recreate, so every tab's rows must come back unfetched. The tabs
        // are read from the pager's child fragment manager as indexes 0, 1 and 2.
        List<Fragment> tabs = MainPageActivityTest.pager(c.get()).getChildFragmentManager().getFragments();
        assertEquals(before, allNames(list(tabs.get(0))));
        assertEquals(22, texts(list(tabs.get(1)), R.id.game_item_top_title).size());
        assertEquals(22, texts(list(tabs.get(2)), R.id.game_item_top_title).size());
    }
}
