/*
 * Checks GamesFetcher's answers against the feed server's 50-game catalogue: one game, all games,
 * plain and ranked pages, and one category. Once the feed is stopped, the total reported is -1.
 */
package com.callera.gameon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** GamesFetcher's five calls against the feed server from stubs/. */
public class GamesFetcherTest extends AppTest {

    @Test
    public void eachCallGetsItsGamesAndTheTotal() {
        GamesFetcher fetcher = new GamesFetcher();
        FamobiAPI one = fetcher.ReceiveOneGame();
        FamobiAPI all = fetcher.ReceiveAllFamobiGames();
        assertEquals(1, one.getRecGames().size());
        assertEquals(50, one.getTotalGames());
        assertEquals(50, all.getRecGames().size());
        assertEquals(all.getRecGames().get(0), one.getRecGames().get(0));

        List<Game> pages = new ArrayList<>();
        List<Game> top = new ArrayList<>();
        // Three pages must cover the 50 games exactly, with the plain pages joining up in the same
        // order as the whole list. The ranked pages together hold the same 50 games, led by
        // Lantern Ninja.
        for (int page = 0; page < 3; page++) {
            FamobiAPI p = fetcher.ReceiveFamobiGamesByPage(page);
            assertEquals(50, p.getTotalGames());
            pages.addAll(p.getRecGames());
            top.addAll(fetcher.ReceiveFamobiTopGamesByPage(page).getRecGames());
        }
        assertEquals(all.getRecGames(), pages);
        assertEquals("Lantern Ninja", top.get(0).getName());
        assertEquals(50, top.size());
        assertTrue(top.containsAll(all.getRecGames()));

        FamobiAPI cat = fetcher.ReceiveFamobiGamesByCat("jump-and-run");
        // For a category the total must equal the number of games returned, so the whole category
        // arrives in one answer, and every game in it carries that category.
        assertEquals(cat.getRecGames().size(), cat.getTotalGames());
        for (Game g : cat.getRecGames()) {
            assertTrue(g.getCats().contains("jump-and-run"));
        }
        assertTrue(cat.getTotalGames() > 0);
    }

    @Test
    public void aStoppedFeedGivesATotalOfMinusOne() {
        feed.stop();
        GamesFetcher fetcher = new GamesFetcher();
        assertEquals(-1, fetcher.ReceiveAllFamobiGames().getTotalGames());
        assertEquals(-1, fetcher.ReceiveFamobiGamesByCat("arcade").getTotalGames());
    }
}
