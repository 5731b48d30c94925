/*
 * Runs GameSearchActivity under Robolectric with ACTION_SEARCH intents. It checks the result list,
 * toolbar title, empty state and error toast against the feed server and the GamesLab store. A
 * test may first seed GamesLab through hold, then builds the activity with search and calls
 * runTasks. Rows read before that call show only the stored matches; rows read after it also show
 * the fetched ones. The last tests cover rotation, the manifest's search route and saving fetched
 * games on stop for a later offline search.
 */
package com.callera.gameon;

import static org.junit.Assert.*;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameSearchActivityTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume. With cat null no EXTRA_CAT is
     * put, so the search is not limited to one category.
     */
    private ActivityController<GameSearchActivity> search(String query, String cat) {
        Intent i = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        if (cat != null) i.putExtra(GameSearchActivity.EXTRA_CAT, cat);
        return Robolectric.buildActivity(GameSearchActivity.class, i).setup();
    }

    private static List<String> rows(ActivityController<GameSearchActivity> c) {
        return texts((ListView) c.get().findViewById(android.R.id.list), R.id.game_image_title);
    }

    /**
     * Stores one category's games, taken straight from the feed, in GamesLab, so a search can show
     * them before its own fetch runs.
     */
    private void hold(String cat) {
        GamesLab.get(app).AddAllIfNotExists(new GamesFetcher().ReceiveFamobiGamesByCat(cat).getRecGames());
    }

    private static String title(ActivityController<GameSearchActivity> c) {
        return ((Toolbar) c.get().findViewById(R.id.app_bar)).getTitle().toString();
    }

    /**
     * Of the three titles containing blast, only Comet Blast is among the held arcade games, so it
     * alone shows at once. The single fetch then adds the other two after it, and Comet Blast is
     * not listed a second time.
     */
    @Test // job 14
    public void searchShowsHeldMatchesAtOnceThenAddsFetchedOnesOnce() {
        hold("arcade");
        var c = search("blast", null);
        assertEquals("blast", title(c));
        assertEquals(List.of("Comet Blast"), rows(c));
        assertEquals(1, runTasks());
        assertEquals(List.of("Comet Blast", "Gumdrop Blast", "Blast Off Racer"), rows(c));
    }

    @Test
    public void noMatchShowsEmptyMessage() {
        // No game name contains zzz, so after the fetch the empty message shows and the results
        // container is hidden.
        var c = search("zzz", null);
        runTasks();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.empty_msg).getVisibility());
        assertEquals(View.GONE, c.get().findViewById(R.id.search_games_container).getVisibility());
    }

    @Test
    public void failedFetchShowsToastAndKeepsHeldMatches() {
        hold("mahjong");
        // With the feed stopped the fetch fails. The toast must appear and both held mahjong
        // matches must stay listed, compared as a set because their order is not asserted.
        feed.stop();
        var c = search("tiles", null);
        runTasks();
        assertEquals(app.getString(R.string.cat_failed_retreive), ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of("Lantern Tiles", "River Tiles"), new HashSet<>(rows(c)));
    }

    @Test // held and fetched matches
    public void extraCatLimitsSearchToThatCategory() {
        // Puzzle games are held, but the racing extra excludes them, so nothing shows before the
        // fetch and only the racing match shows after it.
        hold("puzzle");
        var c = search("blast", "racing");
        assertEquals(List.of(), rows(c));
        runTasks();
        assertEquals(List.of("Blast Off Racer"), rows(c));
    }

    @Test
    public void rotationKeepsRowsAndTitleWithoutFetching() {
        var c = search("tiles", null);
        runTasks();
        // After recreate runTasks must report zero, so the rows and title come back without a
        // second fetch.
        c.recreate();
        assertEquals(0, runTasks());
        assertEquals("tiles", title(c));
        assertEquals(List.of("Lantern Tiles", "River Tiles"), rows(c));
    }

    @Test // the search item's route
    public void manifestRoutesSearchToGameSearchActivity() throws Exception {
        var pm = app.getPackageManager();
        var s = pm.getActivityInfo(new ComponentName(app, MainPageActivity.class), PackageManager.GET_META_DATA)
                .metaData.getString("android.app.default_searchable");
        // The manifest may give default_searchable relative to the package, with a leading dot;
        // that form is expanded before it is compared with the full class name.
        assertEquals(GameSearchActivity.class.getName(), s.startsWith(".") ? app.getPackageName() + s : s);
        var r = pm.queryIntentActivities(new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()), 0);
        assertEquals(GameSearchActivity.class.getName(), r.get(0).activityInfo.name);
    }

    @Test // job 15: saved on stop, found offline
    public void stoppedSearchSavesGamesForOfflineSearch() throws Exception {
        // zzz matches nothing, yet after its fetch, a stop, a fresh process and a dead feed, a
        // needle search must still list Needle And Thread. So the fetched games are kept and saved
        // whether or not they matched the query.
        var c = search("zzz", null);
        runTasks();
        c.pause().stop();
        newProcess();
        feed.stop();
        assertEquals(List.of("Needle And Thread"), rows(search("needle", null)));
    }
}
