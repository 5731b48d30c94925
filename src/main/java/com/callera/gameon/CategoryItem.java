/*
 * One entry of the navigation drawer: the name shown on the row, the name of its drawable and the
 * category the API is asked for.
 */
package com.callera.gameon;

public class CategoryItem {
    private String name;
    private String thumb;
    private String apiParam;

    public CategoryItem(String name, String thumb, String apiParam) {
        this.name = name;
        this.thumb = thumb;
        this.apiParam = apiParam;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getApiParam() {
        return apiParam;
    }
}
