/*
 * Searches games by name, optionally within one category, and lists matches that open a game
 * preview when tapped. onCreate first shows matches already stored in GamesLab through
 * handleIntent, then FetchGames downloads all games or the category's games, adds them to GamesLab
 * and appends new name matches to gamesList, the list the adapter wraps. finishedInitLoad, saved
 * with the list, query and scroll position, lets a recreated activity restore its rows without
 * searching or fetching again.
 */
package com.callera.gameon;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GameSearchActivity extends AppCompatActivity {
    private static final String TAG = "GameSearchActivity";

    /**
     * Optional intent extra with a category name that limits both the local search and the API
     * request.
     */
    public static final String EXTRA_CAT = "com.callera.gameon.GameSearchActivity.EXTRA_CAT";
    
    // instance saving keys
    private static final String SAVED_LIST = "GamesDisplayFragment.SAVED_LIST";
    private static final String SAVED_POS = "GamesDisplayFragment.SAVED_POS";
    private static final String SAVED_HASH = "GamesDisplayFragment.SAVED_HASH";
    private static final String SAVED_TITLE = "GamesDisplayFragment.SAVED_TITLE";

    /**
     * False until FetchGames has finished; when the saved state says true, onCreate restores
     * instead of searching.
     */
    private boolean finishedInitLoad = false; // initial load flag
    /**
     * Set when the local search found nothing, so onPostExecute knows the progress bar is still
     * showing and hides it.
     */
    private boolean internalEmpty = false;

    private ListView lv;
    private ProgressBar pb;
    private LinearLayout emptyMsg;
    private FrameLayout gamesContainer;
    private Toolbar tb;
    /**
     * Spinner row under the list while the fetch runs; only inflated on a fresh start, so it is
     * null after a restore.
     */
    private View loading_footer;

    private Context ctx;
    private String query;

    /**
     * Only read from the launching intent on a fresh start; a restored activity starts no fetch,
     * so it stays null there.
     */
    private String cat = null;

    /**
     * handleIntent adds to this list through the adapter, while FetchGames adds to it directly and
     * then notifies the adapter.
     */
    private ArrayList<Game> gamesList; // the temp list to save games presented
    private ArrayAdapter<Game> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);

        ctx = this;
        lv = (ListView)findViewById(android.R.id.list);
        pb = (ProgressBar)findViewById(R.id.list_loader);

        // set the loader color
        pb.getIndeterminateDrawable().setColorFilter(0xFF9B59B6, PorterDuff.Mode.SRC_IN);
        tb = (Toolbar)findViewById(R.id.app_bar);

        gamesContainer = (FrameLayout)findViewById(R.id.search_games_container);

        Window window = getWindow();
        // Lets the activity draw the status bar background itself instead of using a translucent
        // status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (savedInstanceState != null) {
            finishedInitLoad = savedInstanceState.getBoolean(SAVED_HASH);
        }

        emptyMsg = (LinearLayout)findViewById(R.id.empty_msg);

        // we have saved instance so set the vars
        if(finishedInitLoad){
            pb.setVisibility(View.GONE);
            // Only reached when the saved flag was true, which means savedInstanceState is not
            // null here.
            gamesList = savedInstanceState.getParcelableArrayList(SAVED_LIST);
            query = savedInstanceState.getString(SAVED_TITLE);
            if(gamesList.isEmpty()){
                emptyMsg.setVisibility(View.VISIBLE);
                gamesContainer.setVisibility(View.GONE);
            }
        }
        else{
            // The category must be read before handleIntent runs below, since the local search
            // uses it.
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                if (extras.containsKey(EXTRA_CAT)){
                    cat = extras.getString(EXTRA_CAT);
                }
            }

            gamesList = new ArrayList<>();
            loading_footer = getLayoutInflater().inflate(R.layout.image_spinner,null);
            lv.addFooterView(loading_footer);
        }

        adapter = new SearchGamesAdapter(GameSearchActivity.this,gamesList);
        lv.setAdapter(adapter);
        // make some scroll friction so we dont scroll to the bottom on first load
        lv.setFriction(ViewConfiguration.getScrollFriction() * 1.5f);

        // we have somthing to present so we are in hasgames view
        if(finishedInitLoad) {
            // Set the selection of the listview to the previus state position
            lv.setSelection(savedInstanceState.getInt(SAVED_POS));
        }
        else {
            // handleIntent runs after the adapter and footer exist because it adds to one and may
            // remove the other, and it sets query before the fetch result is filtered by it.
            handleIntent(getIntent());

            // fetch the games from the api
            new FetchGames().execute();
        }

        tb.setTitle(query);
        setSupportActionBar(tb);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Save the games list, first visible position in the listview and if we finished the initial load
        outState.putParcelableArrayList(SAVED_LIST, gamesList); // save the already fetched games
        outState.putBoolean(SAVED_HASH, finishedInitLoad); // save not to fetch games initally again
        outState.putString(SAVED_TITLE, query);
        if(lv != null)
            outState.putInt(SAVED_POS, lv.getFirstVisiblePosition());
        else
            outState.putInt(SAVED_POS, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new search delivered to the running activity adds its local matches to the current
        // list; no fetch is started for it.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent){
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){
            // get the search query
            query = intent.getStringExtra(SearchManager.QUERY);
            ArrayList<Game> storedGames ;
            // With a category, stored games are filtered by both name and category; otherwise by
            // name only.
            if(cat != null)
                storedGames = GamesLab.get(this).getGamesByNameAndCat(query,cat);
            else
                storedGames = GamesLab.get(this).getGamesByName(query);


            // Local matches are shown at once and hide the progress bar while the footer signals
            // the fetch; with none, the footer is removed and the progress bar stays until the
            // fetch ends.
            if(!storedGames.isEmpty()){
                pb.setVisibility(View.GONE);
                adapter.addAll(storedGames);
            }
            else{
                lv.removeFooterView(loading_footer);
                internalEmpty = true;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // return to the activity we came from
                onBackPressed();
                break;
        }
        // Returns true for every item, so the selection is always reported as handled.
        return true;
    }

    @Override
    protected  void onStop(){
        super.onStop();
        // on stop we persist the stored games in the memory
        GamesLab.get(this).SaveGames();
    }

    /**
     * Keeps a row's child views in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        TextView game_image_title;
        TextView cat_game_cat;
        TextView cat_game_desc;
        ImageView game_image_view;
        LinearLayout game_wrapper;
    }

    private class SearchGamesAdapter extends ArrayAdapter<Game>{
        private Activity ctx;
        public SearchGamesAdapter(Activity mctx, ArrayList<Game> games){
            super(mctx,0,games);
            ctx = mctx;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolderItem;
            if(convertView == null){
                convertView = ctx.getLayoutInflater().inflate(R.layout.cat_game_item,parent,false);
                viewHolderItem = new ViewHolder();

                viewHolderItem.game_image_title = (TextView)convertView.findViewById(R.id.game_image_title);
                viewHolderItem.cat_game_cat = (TextView)convertView.findViewById(R.id.cat_game_cat);
                viewHolderItem.cat_game_desc = (TextView)convertView.findViewById(R.id.cat_game_desc);
                viewHolderItem.game_image_view = (ImageView)convertView.findViewById(R.id.game_image_view);
                viewHolderItem.game_wrapper = (LinearLayout)convertView.findViewById(R.id.cat_game_wrap);

                convertView.setTag(viewHolderItem);
            }
            else {
                viewHolderItem = (ViewHolder)convertView.getTag();
            }

            final Game curGame = gamesList.get(position);

            viewHolderItem.game_image_title.setText(curGame.getName());
            // Only the first category is shown, so every game needs at least one category or
            // get(0) throws.
            viewHolderItem.cat_game_cat.setText(curGame.getCats().get(0));
            viewHolderItem.cat_game_desc.setText(curGame.getDesc());

            final int POS = position;
            final View thumb = viewHolderItem.game_image_view;
            // The listener is set again on every bind because a recycled row would otherwise open
            // the previous game.
            viewHolderItem.game_wrapper.setOnClickListener(new View.OnClickListener() {
                // start the preview activity and send the id of the game
                @Override
                public void onClick(View v) {

                    Game clickGame = gamesList.get(POS);

                    // prefetch the thumb of the clicked game
                    Picasso.with(ctx)
                            .load(clickGame.getThumb())
                            .fetch();

                    Intent i = new Intent(ctx, gamePreviewActivity.class);

                    i.putExtra(gamePreviewActivity.EXTRA_ID, clickGame.getId());
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    ctx,
                                    thumb,   // The view which starts the transition
                                    "game_thumb"    // The transitionName of the view we're transitioning to
                            );
                    ActivityCompat.startActivity(ctx, i, options.toBundle());
                }
            });
            String bgUrl = curGame.getThumb();
            // load the image and prefetch the rounded version
            Picasso.with(ctx)
                    .load(bgUrl)
                    .into(viewHolderItem.game_image_view);

            // The rounded variant is only fetched into Picasso's cache, so a later load of the
            // same URL with RoundTransformation can come from the cache.
            Picasso.with(ctx)
                    .load(bgUrl)
                    .transform(new RoundTransformation())
                    .fetch();

            return convertView;
        }

    }

    /**
     * Requests all games, or one category's games when cat is set, off the main thread; the result
     * is applied on the main thread.
     */
    private class FetchGames extends AsyncTask<Void,Void,FamobiAPI> {

        @Override
        protected FamobiAPI doInBackground(Void... params) {
            FamobiAPI response;
            if(cat == null)
                response = new GamesFetcher().ReceiveAllFamobiGames();
            else
                response = new GamesFetcher().ReceiveFamobiGamesByCat(cat);

            return response;
        }

        @Override
        protected void onPostExecute(FamobiAPI response) {
            super.onPostExecute(response);
            // A total of -1 comes from FamobiAPI's no-argument constructor and marks a failed
            // request.
            if (response.getTotalGames() != -1) {
                ArrayList<Game> recGames = response.getRecGames();
                GamesLab.get(ctx).AddAllIfNotExists(recGames);
                // The check for any match searches GamesLab as handleIntent does, after the fetched
                // games were merged in; with none, the empty message replaces the list.
                ArrayList<Game> storedGames = cat != null ? GamesLab.get(ctx).getGamesByNameAndCat(query, cat) : GamesLab.get(ctx).getGamesByName(query);
                if(storedGames.isEmpty()){
                    emptyMsg.setVisibility(View.VISIBLE);
                    gamesContainer.setVisibility(View.GONE);
                }
                else{
                    // Only fetched games not already listed, as judged by contains, and whose name
                    // contains the query ignoring case are appended; for example query "Ball"
                    // keeps "Basketball Pro" since "basketball pro" contains "ball".
                    for(Game g : recGames){
                        if(!gamesList.contains(g)) {
                            if(g.getName().toLowerCase().contains(query.toLowerCase()))
                              gamesList.add(g);
                        }
                    }
                    // The list was changed directly rather than through the adapter, so the
                    // adapter must be told to redraw.
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(ctx, getResources().getString(R.string.cat_failed_retreive), Toast.LENGTH_SHORT).show();
            }

            if(lv != null)
                lv.removeFooterView(loading_footer);

            // When local matches existed the progress bar was already hidden in handleIntent;
            // otherwise it is hidden only here.
            if(internalEmpty)
                pb.setVisibility(View.GONE);

            // we finish with the query games
            finishedInitLoad = true;
        }
    }


}
