/*
 * Fills FavoriteGames and GamesLab from the feed server, saves them with SaveGames and calls
 * newProcess before reading them back through get(app). Equality is checked through each game's
 * JSON, and the name and category lookups are checked with mixed-case input.
 */
package com.callera.gameon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** FavoriteGames and GamesLab, and the files GamesJSONSerializer keeps them in. */
public class StoreTest extends AppTest {

    private ArrayList<Game> games() {
        return new GamesFetcher().ReceiveAllFamobiGames().getRecGames();
    }

    @Test
    public void favoritesHoldOneEntryPerIdAndSurviveASave() throws Exception {
        ArrayList<Game> games = games();
        FavoriteGames fav = FavoriteGames.get(app);
        fav.addFavorite(games.get(0));
        fav.addFavorite(games.get(1));
        // games() fetches again, so this is the second fetch's copy of the first game, and the
        // favourites must still hold only two entries.
        fav.addFavorite(games().get(0));
        assertEquals(2, fav.getFavorites().size());
        fav.removeFavorite(games.get(1));
        assertFalse(fav.isFavorite(games.get(1)));
        fav.SaveGames();

        newProcess();
        List<Game> saved = FavoriteGames.get(app).getFavorites();
        assertEquals(1, saved.size());
        assertEquals(games.get(0).toJSON().toString(), saved.get(0).toJSON().toString());
    }

    @Test
    public void aMissingOrBrokenFileGivesEmptyLists() throws Exception {
        assertEquals(0, new GamesJSONSerializer(app, "favgames.json").loadGames().size());
        for (String name : new String[] {"favgames.json", "gamelab.json"}) {
            // Both files get the same cut-off JSON. Loading must then give empty stores rather
            // than an exception.
            try (OutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE)) {
                out.write("[{\"id\":".getBytes());
            }
        }
        assertEquals(0, FavoriteGames.get(app).getFavorites().size());
        assertEquals(0, GamesLab.get(app).getNumberOfGames());
    }

    @Test
    public void gamesLabKeepsEveryFieldAndMatchesIgnoringCase() throws Exception {
        ArrayList<Game> games = games();
        GamesLab.get(app).AddAllIfNotExists(games);
        GamesLab.get(app).SaveGames();
        newProcess();
        GamesLab lab = GamesLab.get(app);
        assertEquals(games.size(), lab.getNumberOfGames());
        for (Game g : games) {
            assertEquals(g.toJSON().toString(), lab.getGameById(g.getId()).toJSON().toString());
        }
        List<String> blast = new ArrayList<>();
        for (Game g : lab.getGamesByName("bLAST")) {
            blast.add(g.getName());
        }
        // bLAST must find all three blast titles, so name matching takes part of a name and
        // ignores case. Make-Up must give the feed's make-up total, so category matching ignores
        // case too.
        assertEquals(3, blast.size());
        assertTrue(blast.contains("Gumdrop Blast") && blast.contains("Blast Off Racer") && blast.contains("Comet Blast"));
        assertEquals(new GamesFetcher().ReceiveFamobiGamesByCat("make-up").getTotalGames(), lab.getGamesByCat("Make-Up").size());
    }
}
