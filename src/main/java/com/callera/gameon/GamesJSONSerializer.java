/*
 * Stores a list of games as one JSON array in a private app file, named when the serializer is
 * built. Both save methods turn each Game into JSON with toJSON and overwrite the whole file.
 * loadGames reads the file back and rebuilds each entry with the Game(JSONObject) constructor, so
 * that constructor and toJSON must agree on the format. When nothing has been saved yet, loadGames
 * returns an empty list instead of failing.
 */
package com.callera.gameon;

import android.content.Context;
import android.util.LruCache;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GamesJSONSerializer {

    private Context ctx;
    private String mFileName;

    public GamesJSONSerializer(Context context, String fileName) {
        ctx = context;
        mFileName = fileName;


    }

    public void saveGames(ArrayList<Game> games) throws JSONException, IOException {

        JSONArray array = new JSONArray();
        for (Game g : games) {
            array.put(g.toJSON());
        }

        Writer writer = null;
        try {
            // MODE_PRIVATE replaces the file's previous contents, so each save holds exactly the
            // games passed in and earlier entries are dropped.
            OutputStream out = ctx.openFileOutput(mFileName, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(array.toString());

        } finally {
            // Closing the writer flushes the buffered text and closes the file stream. If the
            // write throws, the writer is still closed and the exception reaches the caller.
            if (writer != null)
                writer.close();
        }
    }

    public void saveGamesLRUCache(LruCache<String, Game> games) throws JSONException, IOException {

        JSONArray array = new JSONArray();
        // snapshot() returns a copy ordered from least to most recently used. Iterating it does
        // not change the live cache, and loading the file back in this order and re-putting each
        // game restores the same recency order.
        Map<String, Game> curCache = games.snapshot();
        for (Game g : curCache.values()) {
            array.put(g.toJSON());
        }

        Writer writer = null;
        try {
            OutputStream out = ctx.openFileOutput(mFileName, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(array.toString());

        } finally {
            if (writer != null)
                writer.close();
        }
    }


    public ArrayList<Game> loadGames() throws IOException, JSONException, ParseException {
        ArrayList<Game> games = new ArrayList<Game>();
        BufferedReader rd = null;
        try {
            InputStream in = ctx.openFileInput(mFileName);
            rd = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuilder jsonString = new StringBuilder();
            // readLine drops the line breaks. The lines are joined without them, which is enough
            // for the single-line text that JSONArray.toString() writes.
            while ((line = rd.readLine()) != null) {
                jsonString.append(line);
            }

            //build JSON ARRAY
            JSONArray array = new JSONArray(jsonString.toString());
            for (int i = 0; i < array.length(); i++) {
                // One bad element makes getJSONObject or the Game constructor throw, and the whole
                // load fails rather than returning a partial list.
                games.add(new Game(array.getJSONObject(i)));
            }

        } catch (FileNotFoundException e) {
            // nothing saved yet, return an empty list
        } finally {
            if (rd != null)
                rd.close();
        }

        return games;


    }

    private static final String TAG = "GamesJSONSerializer";


}
