/*
 * Carries the result of one games API request, the received games and a total; the no-argument
 * constructor sets the total to -1, which callers check to detect a failed request.
 */
package com.callera.gameon;

import java.util.ArrayList;

public class FamobiAPI {
    private ArrayList<Game> recGames;
    private int totalGames;

    public FamobiAPI(ArrayList<Game> recGames, int totalGames){
        this.recGames = recGames;
        this.totalGames = totalGames;
    }

    public FamobiAPI(){
        this.totalGames = -1;
    }

    public ArrayList<Game> getRecGames() {
        return recGames;
    }

    public void setRecGames(ArrayList<Game> recGames) {
        this.recGames = recGames;
    }

    public int getTotalGames() {
        return totalGames;
    }

    public void setTotalGames(int totalGames) {
        this.totalGames = totalGames;
    }
}
