/*
 * Shows the games of one category, or the saved favorites, in a list and opens a game's preview
 * when a row is tapped. A category's list comes from the CatFlags cache when present; otherwise
 * onCreate starts FetchGames, which loads the category in the background, stores the games in
 * GamesLab and CatFlags, and pushes them into the adapter built in onCreateView. getView reads
 * rows from the field catGames, while the adapter counts the list it was built with, so both must
 * hold the same games in the same order.
 */
package com.callera.gameon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {
    private static final String TAG = CategoryFragment.class.getSimpleName();

    public static final String EXTRA_CAT_PARAM = "com.example.victor.gamesonline.CategoryActivity.EXTRA_PARAM";
    /**
     * Category name used for the favorites screen; onCreate also falls back to it when the
     * fragment has no arguments.
     */
    public static final String FAVORITE_EXTRA = "GameOnFavorites";
    // save the valiables for rotation changes
    private static final String SAVED_LIST = "CategoryFragment.SAVED_LIST";
    private static final String SAVED_POS = "CategoryFragment.SAVED_POS";
    private static final String SAVED_LOAD = "CategoryFragment.SAVED_LOAD";

    /**
     * The list getView reads rows from by position; it becomes the cached, fetched or favorites
     * list depending on the path taken.
     */
    ArrayList<Game> catGames;
    String catExtraParam;
    ListView myList;
    /**
     * Games already stored in GamesLab for this category, shown when the fetch fails; only set
     * while isExpanded is false.
     */
    ArrayList<Game> localGames;
    CategoryGamesAdapter catAdapter;
    private ProgressBar listLoader;
    private Tracker mTracker;
    private Context ctx;

    /**
     * True once FetchGames succeeded; saved with the list so a recreated fragment whose category is
     * cached hides the loader and skips the local fallback.
     */
    private boolean isExpanded = false;
    private boolean isFavorites = false;
    private FetchGames fetchGames = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ctx = getActivity();

        // Obtain the shared Tracker instance.
        GameOnApplication application = (GameOnApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle args = getArguments();
        if(args != null) {
            catExtraParam = args.getString(EXTRA_CAT_PARAM);
        }
        else{
            catExtraParam = FAVORITE_EXTRA;
        }

        // Favorites never go through CatFlags or FetchGames; their list is taken from
        // FavoriteGames in onCreateView.
        if(catExtraParam.equals(FAVORITE_EXTRA))
            isFavorites = true;

        mTracker.setScreenName("Category page - " + catExtraParam);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // if we have saved instance we use the previus item list
        if(savedInstanceState != null){
            catGames = savedInstanceState.getParcelableArrayList(SAVED_LIST);
            isExpanded = savedInstanceState.getBoolean(SAVED_LOAD);

            // if its the favorites category then always load the games array
            if(!isFavorites){
                // The restored list is dropped for the shared CatFlags list when the category is
                // cached; if it is not, the category is fetched again as on a first start.
                catGames = new ArrayList<>(); // if its not empty then it will create duplicate list items
                if(CatFlags.get(ctx).catExists(catExtraParam)){
                    catGames = CatFlags.get(ctx).getCat(catExtraParam);
                }
                else{
                    isExpanded = false;
                    fetchGames = new FetchGames();
                    fetchGames.execute();
                }
            }
        }
        // if we have no saved instance check for existing cateogry or make new api call
        else{
            if(!isFavorites) {
                if(CatFlags.get(ctx).catExists(catExtraParam)){
                    catGames = CatFlags.get(ctx).getCat(catExtraParam);
                }
                else{
                    // The adapter will wrap this empty list, so the loader stays visible until
                    // FetchGames fills it.
                    catGames = new ArrayList<>();
                    fetchGames = new FetchGames();
                    fetchGames.execute();
                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(catExtraParam != null) {
            mTracker.setScreenName("Category page - " + catExtraParam);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_category, container, false);

        LinearLayout catContainer = (LinearLayout)v.findViewById(R.id.cat_activity_container);
        FrameLayout gameContainer = (FrameLayout)v.findViewById(R.id.cat_games_container);

        listLoader = (ProgressBar)v.findViewById(R.id.list_loader);

        // set the loader color
        listLoader.getIndeterminateDrawable().setColorFilter(0xFF9B59B6, PorterDuff.Mode.SRC_IN);
        // if category already exists we dont need to show the loader
        if(CatFlags.get(ctx).catExists(catExtraParam)){
            listLoader.setVisibility(View.GONE);
        }

        myList = (ListView)v.findViewById(android.R.id.list);

        // make listview more friction on scroll
        myList.setFriction(ViewConfiguration.getScrollFriction() * 1.5f);

        if(isFavorites){
            // The adapter is built on FavoriteGames' own list, which getFavorites returns
            // directly, so rows show that shared list.
            catGames = FavoriteGames.get(ctx).getFavorites();
            listLoader.setVisibility(View.GONE);
            if(catGames.size() == 0){
                View noFavoriteMsg = inflater.inflate(R.layout.no_favorites_msg, null);
                gameContainer.setVisibility(View.GONE);
                catContainer.addView(noFavoriteMsg);
            }
        }



        // if the category was not loaded yet keep the local games as a fallback
        if(isExpanded)
            listLoader.setVisibility(View.GONE);
        else
            localGames = GamesLab.get(ctx).getGamesByCat(catExtraParam);

        // If FetchGames finished before the view existed, catGames already holds the fetched games
        // here, because the task skipped the missing adapter.
        catAdapter = new CategoryGamesAdapter(getActivity(), catGames);

         myList.setAdapter(catAdapter);

          return  v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The list and isExpanded are saved so onCreate can restore without refetching; for
        // non-favorite categories onCreate then prefers the CatFlags copy, or fetches without one.
        outState.putParcelableArrayList(SAVED_LIST, catGames);
        if(myList != null)
            outState.putInt(SAVED_POS, myList.getFirstVisiblePosition());
        else
            outState.putInt(SAVED_POS, 0);
        outState.putBoolean(SAVED_LOAD, isExpanded);
    }

    /**
     * Puts the category name in the arguments so onCreate can read it back when the system
     * recreates the fragment.
     */
    public static CategoryFragment getInstance(String catExtraParam){
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CAT_PARAM, catExtraParam);
        fragment.setArguments(bundle);
        return fragment;
    }

    private class FetchGames extends AsyncTask<Void,Void,FamobiAPI> {

        @Override
        protected FamobiAPI doInBackground(Void... params) {
            return new GamesFetcher().ReceiveFamobiGamesByCat(catExtraParam);
        }

        @Override
        protected void onPostExecute(FamobiAPI response) {
            super.onPostExecute(response);
            // A total of -1 is what FamobiAPI's no-argument constructor sets, so it marks a failed
            // request; any other value counts as success.
            if (response.getTotalGames() != -1) {
                ArrayList<Game> recGames = response.getRecGames();
                GamesLab.get(ctx).AddAllIfNotExists(recGames);
                // add the games to display
                catGames = recGames;
                // The adapter is null when the task finishes before onCreateView. Otherwise addAll
                // appends the fetched games to the empty list the adapter was built on, so its
                // count matches the new catGames that getView reads.
                if(catAdapter != null) {
                    catAdapter.addAll(catGames);
                }
                // set the category expanded
                isExpanded = true;

                // The first list stored for a category is kept; a later fetch for the same
                // category does not replace it.
                if(!CatFlags.get(ctx).catExists(catExtraParam)) {
                    CatFlags.get(ctx).addCat(catExtraParam, recGames);
                }

            } else {
                Toast.makeText(ctx, ctx.getResources().getString(R.string.cat_failed_retreive), Toast.LENGTH_SHORT).show();
                // On failure catGames is still the list the adapter wraps, so adding the local
                // games fills the rows from GamesLab; a fragment without a view has no rows.
                if(catAdapter != null)
                    catAdapter.addAll(localGames);
            }

            if(listLoader != null)
                listLoader.setVisibility(View.GONE);
            fetchGames = null;
        }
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

    private class CategoryGamesAdapter extends ArrayAdapter<Game>{
        private Activity ctx;
        public CategoryGamesAdapter(Activity mctx, ArrayList<Game> games){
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

            final Game curGame = catGames.get(position);

            viewHolderItem.game_image_title.setText(curGame.getName());
            // Only the first category is shown, so every game needs at least one category or
            // get(0) throws.
            viewHolderItem.cat_game_cat.setText(curGame.getCats().get(0));
            viewHolderItem.cat_game_desc.setText(curGame.getDesc());

            // The position is captured for the listener, which is set again on every bind because
            // a recycled row would otherwise keep the previous game's listener.
            final int POS = position;
            final View thumb = viewHolderItem.game_image_view;
            viewHolderItem.game_wrapper.setOnClickListener(new View.OnClickListener() {
                // start the preview activity and send the id of the game
                @Override
                public void onClick(View v) {

                    Game clickGame = catGames.get(POS);

                    // prefetch the thumb of the clicked game
                    Picasso.with(getActivity())
                            .load(clickGame.getThumb())
                            .fetch();

                    // Only the game id is passed, and the row's thumbnail is the shared element of
                    // a scene transition named game_thumb.
                    Intent i = new Intent(getActivity(), gamePreviewActivity.class);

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

            // The rounded variant is only fetched into Picasso's cache, not displayed, so a later
            // load of the same URL with RoundTransformation can come from the cache.
            Picasso.with(ctx)
                    .load(bgUrl)
                    .transform(new RoundTransformation())
                    .fetch();

            return convertView;
        }

    }
}
