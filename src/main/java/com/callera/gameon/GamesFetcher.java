/*
 * Fetches games from the games feed: each call makes one HTTP GET to {feed}/games with its query
 * (offset, limit, sort, category) and reads the answer {"total": N, "games": [...]}, parsing each
 * game with new Game(JSONObject). The feed's address is the system property gameon.feed, read on
 * every call, defaulting to the feed server on this machine. Any failure gives new FamobiAPI(),
 * whose total of -1 the callers check. Pages hold 22 games and are counted from 0.
 */
package com.callera.gameon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GamesFetcher {

    public static final String FEED_PROPERTY = "gameon.feed";
    public static final String FEED_DEFAULT = "http://localhost:8080";
    public static final int PAGE_SIZE = 22;
    private static final int TIMEOUT_MS = 5000;

    public GamesFetcher() {
    }

    // one game, and the total of all games
    public FamobiAPI ReceiveOneGame() {
        return fetch("limit=1");
    }

    // page of 22 games in the feed's order, newest first
    public FamobiAPI ReceiveFamobiGamesByPage(int page) {
        return fetch("offset=" + page * PAGE_SIZE + "&limit=" + PAGE_SIZE);
    }

    // page of 22 games in rank order, best first
    public FamobiAPI ReceiveFamobiTopGamesByPage(int page) {
        return fetch("sort=top&offset=" + page * PAGE_SIZE + "&limit=" + PAGE_SIZE);
    }

    // every game of one category, named as the drawer's apiParam
    public FamobiAPI ReceiveFamobiGamesByCat(String cat) {
        try {
            return fetch("category=" + URLEncoder.encode(cat, "UTF-8"));
        } catch (Exception e) {
            return new FamobiAPI();
        }
    }

    // every game
    public FamobiAPI ReceiveAllFamobiGames() {
        return fetch("");
    }

    // GETs {feed}/games?query and parses the answer; any failure gives a total of -1
    private FamobiAPI fetch(String query) {
        HttpURLConnection conn = null;
        try {
            String feed = System.getProperty(FEED_PROPERTY, FEED_DEFAULT);
            URL url = new URL(feed + "/games" + (query.isEmpty() ? "" : "?" + query));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new FamobiAPI();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            JSONArray jsonGames = json.getJSONArray("games");
            ArrayList<Game> games = new ArrayList<>();
            for (int i = 0; i < jsonGames.length(); i++) {
                games.add(new Game(jsonGames.getJSONObject(i)));
            }
            return new FamobiAPI(games, json.getInt("total"));
        } catch (Exception e) {
            return new FamobiAPI();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
