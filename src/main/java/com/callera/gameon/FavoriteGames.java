/*
 * Keeps the user's favorite games in one process-wide list, loaded from favgames.json on first use
 * and compared only by id. Adding, removing and checking work on the list in memory only;
 * SaveGames writes the whole list back to the file.
 */
package com.callera.gameon;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

// this class is for access the game favorite functionality
// we have list of games saved as json on the device memory
public class FavoriteGames {
    private static FavoriteGames inst;
    private ArrayList<Game> favArr;
    private Context ctx;
    private GamesJSONSerializer serializer;

    private static final String FILENAME = "favgames.json";

    private FavoriteGames(Context context) {
        ctx = context.getApplicationContext();
        serializer = new GamesJSONSerializer(ctx,FILENAME);
        try{
            // If the file is missing or unreadable, any exception leaves the favorites empty
            // instead of failing.
            favArr = serializer.loadGames();
        }
        catch(Exception e){
            favArr = new ArrayList<>();
        }
    }

    public static FavoriteGames get(Context c){
        if(inst == null){
            inst = new FavoriteGames(c);
        }
        return inst;
    }

    public Game getGameById(String id){
        for(Game game : favArr){
            if (game.getId().equals(id)) {
                return game;
            }
        }
        return null;
    }

    /**
     * A game whose id is already present is ignored, so each id appears at most once.
     */
    public void addFavorite(Game g){
        for(Game fGame : favArr){
            if(g.getId().equals(fGame.getId())){
                return;
            }
        }

        favArr.add(g);
    }

    public void removeFavorite(Game g){
        for(int i = 0; i < favArr.size(); i++){
            if(g.getId().equals(favArr.get(i).getId())){
                favArr.remove(i);
            }
        }
    }

    public boolean isFavorite(Game g){
        for(Game fGame : favArr){
            if(g.getId().equals(fGame.getId())){
                return true;
            }
        }

        return false;
    }

    public void SaveGames(){
        try{
            serializer.saveGames(favArr);
        }
        catch (Exception e){
            Toast.makeText(ctx,"Failed to save favorites",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the live list, so callers that change it change the favorites themselves.
     */
    public ArrayList<Game> getFavorites(){
        return favArr;
    }
}
