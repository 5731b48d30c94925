/*
 * One game of the feed: the record every list, screen and saved file uses. It is read from and
 * written to JSON under the same keys, parcels for saved instance state, and equals another game
 * with the same id.
 */
package com.callera.gameon;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 764: performItemClick needs a row view, so one is built from the adapter without laying out the
 * drawer. idle then runs the work the click posted.
 */
public class Game implements Parcelable {

    /**
     * 783: hits collects the Analytics log lines, so the category screen must log its view under
     * the lowercase category name.
     */
    private static final String JSON_ID = "id";
    /**
     * 790: The first tap queues exactly one fetch, and CatFlags then marks arcade as held. The
     * second tap must queue none yet show the same rows.
     */
    private static final String JSON_NAME = "name";
    /**
     * 800: Loads the puzzle games into GamesLab while the feed still runs, then stops it. The
     * match-3 fetch fails, and the screen must show the toast plus its held game.
     */
    private static final String JSON_DESC = "desc";
    /**
     * 813: Recreates the activity while the first fetch is still queued. After the tasks run, the
     * new screen must still list the arcade games.
     */
    private static final String JSON_THUMB = "thumb";
    /**
     * 823: Leaves the category before its failing fetch runs, so the result arrives with the
     * screen gone and only the toast may appear.
     */
    private static final String JSON_BG = "bg";
    /**
     * 834: Pass 0 leaves the category with back and pass 1 with the Home row; both must restore
     * the tabs and the app title.
     */
    private static final String JSON_URL = "url";
    /**
     * 843: Saves the first quiz game as a favourite before launch, so the favourites screen must
     * read it from FavoriteGames.
     */
    private static final String JSON_ORIEN = "orien";
    /**
     * 856: With no favourites, the message is found once and the games container is hidden.
     */
    private static final String JSON_CATS = "cats";

    /**
     * 901: The prefix of every game url in the feed. A link is SITE, then the game id, then a
     * slash and more path.
     */
    private String id;
    /**
     * 904: Fetches on the test thread, not through an AsyncTask, so the lab is full before any
     * preview opens.
     */
    private String name;
    /**
     * 908: setup runs create, start and resume, and idle then runs what those steps posted.
     */
    private String desc;
    /**
     * 929: Only visible items are listed, so the result shows whether Like or Unlike is offered,
     * as in "Like Share".
     */
    private String thumb;
    /**
     * 946: Each child of cats_container is one chip, read through its cat_text_view.
     */
    private String bg;
    /**
     * 951: Reads a file from the app's files directory, where the app saves on pause.
     */
    private String url;
    /**
     * 955: Sends a full key press, down then up, then idles.
     */
    private String orien;
    /**
     * 973: pocket-pup has no categories, so no chips are added.
     */
    private ArrayList<String> cats = new ArrayList<>();

    /**
     * 992: Liking changes FavoriteGames at once, but favgames.json is only written when the
     * activity pauses.
     */
    public Game(JSONObject json) throws JSONException {
        // 997: Drops the singletons, so the second preview must read the like back from the saved
        // file.
        id = json.getString(JSON_ID);
        // 1013: The share text is the game's url.
        name = json.getString(JSON_NAME);
        // 1021: Games with no fixed orientation must go to GamesActivity. Only the intent is
        // checked, since run is false.
        desc = json.optString(JSON_DESC);
        // 1025: The id is the path before the first slash, such as lantern-ninja from
        // lantern-ninja/A-cb6fd2.
        thumb = json.optString(JSON_THUMB);
        // 1029: Every player gets the game url under the same extra key.
        bg = json.optString(JSON_BG);
        // 1034: Recreates the player to check that the new WebView again has JavaScript enabled
        // and a WebViewClient.
        url = json.getString(JSON_URL);
        // 1039: With history, back must call goBack once and keep the activity. Without history,
        // back must finish it.
        orien = json.optString(JSON_ORIEN);
        // 1051: The manifest must route links under SITE to gamePreviewActivity.
        JSONArray jsonCats = json.getJSONArray(JSON_CATS);
        // 1056: The linked game is not held, so the preview stays hidden until exactly one fetch
        // task runs.
        for (int i = 0; i < jsonCats.length(); i++) {
            // 1063: The toolbar's ImageButton child is clicked as the up button, which must start
            // MainPageActivity and finish this screen even after the configuration change.
            cats.add(jsonCats.getString(i));
        }
    }

    /**
     * 1081: An unknown id costs one fetch and then shows the empty message.
     */
    private Game(Parcel in) {
        id = in.readString();
        name = in.readString();
        desc = in.readString();
        thumb = in.readString();
        bg = in.readString();
        url = in.readString();
        orien = in.readString();
        in.readStringList(cats);
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_ID, id);
        json.put(JSON_NAME, name);
        json.put(JSON_DESC, desc);
        json.put(JSON_THUMB, thumb);
        json.put(JSON_BG, bg);
        json.put(JSON_URL, url);
        json.put(JSON_ORIEN, orien);
        json.put(JSON_CATS, new JSONArray(cats));
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(thumb);
        dest.writeString(bg);
        dest.writeString(url);
        dest.writeString(orien);
        dest.writeStringList(cats);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    // games are the same when their ids are
    @Override
    public boolean equals(Object o) {
        return o instanceof Game && id.equals(((Game) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getThumb() {
        return thumb;
    }

    public String getBg() {
        return bg;
    }

    public String getUrl() {
        return url;
    }

    public String getOrien() {
        return orien;
    }

    public ArrayList<String> getCats() {
        return cats;
    }
}
