/*
 * Keeps one process-wide cache that maps a category name to the games already fetched for it, so a
 * category screen created later can reuse that list instead of calling the API again; put replaces
 * any list stored under the same name.
 */
package com.callera.gameon;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

// class to hold different category flags and their content
public class CatFlags {

    private static CatFlags inst;
    private Context mAppContext;

    private HashMap<String, ArrayList<Game>> catFlags;

    private CatFlags(Context ctx){
        mAppContext = ctx.getApplicationContext();
        catFlags = new HashMap<String, ArrayList<Game>>();
    }

    public static CatFlags get(Context c){
        if(inst == null){
            inst = new CatFlags(c);
        }
        return inst;
    }

    public void addCat(String cat,ArrayList<Game> catGames){
        this.catFlags.put(cat,catGames);
    }

    public ArrayList<Game> getCat(String cat){
        return this.catFlags.get(cat);
    }

    public boolean catExists(String cat){
        return this.catFlags.containsKey(cat);
    }
}
