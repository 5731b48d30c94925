/*
 * Keeps all known games in memory, keyed by id, in one process-wide LruCache reached through get.
 * The first call loads gamelab.json into the cache, and SaveGames writes the current cache back to
 * the same file. The lookups scan a snapshot copy of the cache and compare text ignoring case.
 * setGames replaces the contents, while AddAllIfNotExists only adds ids that are not present yet.
 */
package com.callera.gameon;

import android.content.Context;
import android.util.LruCache;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

public class GamesLab {

    private LruCache<String, Game> gamesCache;
    private  Context mAppContext;

    private static GamesLab inst;

    private GamesJSONSerializer serializer;
    private static final String FILENAME = "gamelab.json";

    private GamesLab(Context ctx){

        // Only the application context is kept, so the singleton does not hold on to the activity
        // that first called get.
        mAppContext = ctx.getApplicationContext();
        // LruCache's default sizeOf counts each entry as 1, so this limit is a number of games.
        // For example, a 256 MB heap gives 262144 KB, divided by 8 that is 32768 games.
        int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        gamesCache = new  LruCache<String, Game>(cacheSize);

        serializer = new GamesJSONSerializer(mAppContext,FILENAME);
        try {

            ArrayList<Game> savedGames = serializer.loadGames();
            for (Game g: savedGames){
                gamesCache.put(g.getId(),g);
            }

        }catch (Exception ex){
            // start with an empty cache if the saved games can't be read
        }

    }

    /**
     * Only the first caller's context is used; later calls return the same instance and ignore
     * their argument.
     */
    public static GamesLab get(Context context){
        if (inst==null)
            inst = new GamesLab(context);
        return inst;
    }

    public void setGames(ArrayList<Game> games){

        gamesCache.evictAll();
        for(Game g: games){
            gamesCache.put(g.getId(),g);
        }

    }


    /**
     * A game already cached under the same id keeps its cached object, and the get call marks it
     * as recently used.
     */
    public void AddAllIfNotExists(ArrayList<Game> games){

        for(Game g: games){
            if (gamesCache.get(g.getId()) == null)
                gamesCache.put(g.getId(),g);
        }
    }

    public boolean gameExists(String id){

        return gamesCache.get(id)!=null;
    }

    public  int getNumberOfGames(){
        return gamesCache.size();
    }

    public Game getGameById(String id){
        return gamesCache.get(id);
    }

    public ArrayList<Game> getGamesByCat(String cat){

        ArrayList<Game> matchingGames = new ArrayList<Game>();

        Map<String, Game> curCache = gamesCache.snapshot();
        for (Game value : curCache.values()) {

            for (String gameCat : value.getCats()) {
                // The inner break adds each game at most once, even when several of its categories
                // match.
                if (gameCat.toLowerCase().equals(cat.toLowerCase())) {
                    matchingGames.add(value);
                    break;
                }
            }

        }

        return matchingGames;
    }

    public ArrayList<Game> getGamesByName(String nameStr){

        ArrayList<Game> matchedGames = new ArrayList<Game>();
        Map<String, Game> curCache = gamesCache.snapshot();
        for (Game value : curCache.values()) {

            // This is a case-insensitive substring match, so an empty nameStr matches every cached
            // game.
            if(value.getName().toLowerCase().contains(nameStr.toLowerCase()))
                matchedGames.add(value);

        }


        return matchedGames;

    }

    /**
     * Returns the name of the first game in snapshot order whose URL equals url ignoring case, or
     * null when none match.
     */
    public String getNameByUrl(String url){
        String name = null;
        Map<String, Game> curCache = gamesCache.snapshot();
        for (Game value : curCache.values()) {
            if (value.getUrl().toLowerCase().equals(url.toLowerCase())) {
                name = value.getName();
                break;
            }
        }
        return  name;
    }

    public ArrayList<Game> getGamesByNameAndCat(String nameStr,String cat){

        ArrayList<Game> matchedGames = new ArrayList<Game>();
        Map<String, Game> curCache = gamesCache.snapshot();

        for (Game value : curCache.values()) {
            // A game must contain nameStr in its name and have a category equal to cat ignoring
            // case.
            if(value.getName().toLowerCase().contains(nameStr.toLowerCase()))
                for(String gameCat : value.getCats()){
                    if(gameCat.equalsIgnoreCase(cat))
                        matchedGames.add(value);
                }
        }

        return matchedGames;
    }


    /**
     * Failures are not passed on; the user sees a short toast and the file keeps its previous
     * contents or is left as far as the write got.
     */
    public void SaveGames(){
        try {
            serializer.saveGamesLRUCache(gamesCache);
        }catch (Exception ex){
            Toast.makeText(mAppContext, "Failed to save games", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For example, "arcade" becomes "Arcade" and "" stays "". Only the first character changes.
     */
    public static String CapitalizeFirst(String str){

         return str.length() == 0 ? "" : str.substring(0, 1).toUpperCase() + str.substring(1);
    }


}
