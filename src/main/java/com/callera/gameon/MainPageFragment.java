/*
 * Shows a paged, randomly ordered catalogue of games in a list whose rows hold one to three games
 * each. On first creation a background task asks for the total game count, which fixes how many
 * pages exist. Those page numbers are shuffled, and pages are then fetched one at a time in that
 * order; each page's games are shuffled, appended to a flat list and grouped into rows. The
 * adapter draws rows from the grouped list but maps taps back to the flat list, so both lists must
 * stay in the same order. Scrolling near the end shows a loading footer and, once scrolling stops,
 * fetches the next page. Saved state keeps the flat list, the page order and the scroll position,
 * so rows can be rebuilt without fetching again.
 */
package com.callera.gameon;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class MainPageFragment extends Fragment {


    private static final String TAG = "MainPageFragment";

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVED_LIST = "MainPageFragment.SAVED_LIST";
    private static final String SAVED_REQUEST = "MainPageFragment.SAVED_LOADED";
    private static final String SAVED_POS = "MainPageFragment.SAVED_POS";
    private static final String SAVED_PAGES = "MainPageFragment.SAVED_PAGES";
    private static final String SAVED_TOTAL_GAMES = "MainPageFragment.SAVED_TOTAL_GAMES";
    private static final String SAVED_HASH = "MainPageFragment.SAVED_REQUEST";
    private static final String SAVED_PAGE_INDEX = "MainPageFragment.SAVED_PAGE_INDEX";

    /**
     * Every fetched game in arrival order; tap handlers index into it with positions from
     * getTruePos.
     */
    private ArrayList<Game> gamesList;
    /**
     * Rows shown by the adapter, each a list of one to three games taken in order from gamesList;
     * SortList only appends to it.
     */
    private ArrayList<ArrayList<Game>> sortedGames;
    /**
     * Page numbers 0 to totalPages - 1 in shuffled order; pageIndex points at the next entry to
     * fetch, so fetching ends once pageIndex reaches its size.
     */
    private ArrayList<Integer> pages = new ArrayList<>();
    private ListView gamesListView;
    private View loading_footer;
    private AllGamesAdapter adapter;
    /**
     * Set once the loading footer has been added, so onScroll adds it only once until a page
     * result clears it.
     */
    private boolean loadingMore = false;
    private int pageIndex = 0;
    /**
     * Stays -1 until the count request returns; a count of -1 from that request also marks
     * failure.
     */
    private int totalGames = -1;
    private int totalPages = 0;
    private ProgressBar mInitLoader;
    private boolean finishedInitLoad = false;
    /**
     * First visible row read from saved state, applied when the view is created.
     */
    private int listPos = -1;
    /**
     * Once set, scrolling starts no further page fetch.
     */
    private boolean stopRequests = false;
    /**
     * Failed attempts for the current page; reset to 0 after each successful page.
     */
    private int reqTimeoutCnt = 0;
    private boolean holdRequests = false;
    private FetchGames fetchGames;
    /**
     * Index in gamesList of the first game not yet placed in a row.
     */
    private int curSortedPos = 0;
    /**
     * Used only to derive the page count: 50 games give ceil(50 / 22.0) = 3 pages.
     */
    private static final int GAMES_PER_PAGE = 22;
    private static final int REQUEST_TIMEOUT_CAP = 2;
    /**
     * Rows hold at most this many games. The view types are a row's size minus one, so they run
     * from 0 to 2, and NUM_LIST_TYPES adds type 3 for the second layout of a row of two.
     */
    private static final int LARGEST_ITEMS_COUNT = 3;
    private static final int NUM_LIST_TYPES = LARGEST_ITEMS_COUNT + 1;
    /**
     * Row sizes used in turn while more than three games remain ungrouped; itemsIndex keeps its
     * place across calls, so each new page continues the cycle.
     */
    private static final int[] itemsOrder = {1,2,3,2,3};
    private int itemsIndex = 0;

    // groups the not yet sorted games into rows of one to three games, following itemsOrder
    private void SortList() {
        while (curSortedPos < gamesList.size()) {
            int curSize;

            // When three or fewer games remain, they all go into one row without advancing
            // itemsIndex. Tracing 22 games: rows of 1, 2, 3, 2, 3, 1, 2, 3, 2 cover 19 games, the
            // last 3 form one row, and itemsIndex is left at 4 for the next page.
            if (gamesList.size() - curSortedPos <= LARGEST_ITEMS_COUNT) {
                curSize = gamesList.size() - curSortedPos;
            } else {
                curSize = itemsOrder[itemsIndex];
                itemsIndex = (itemsIndex + 1) % itemsOrder.length;
            }

            ArrayList<Game> newSlot = new ArrayList<>();


            for (int j = 0 ; j < curSize ; j++) {
                newSlot.add(gamesList.get(curSortedPos));
                curSortedPos += 1;

            }
            sortedGames.add(newSlot);
        }
    }


    /**
     * Fills pages with every page number and shuffles them, so pages are visited in random order.
     * With a total of -1 the quotient rounds up to 0 pages, so nothing is added before the count
     * is requested again.
     */
    private void RandomizeList() {
        int i = 0;
        totalPages = (int) Math.ceil(totalGames / ((float)GAMES_PER_PAGE));

        while (i < totalPages) {
            pages.add(i);
            i += 1;
        }

        Collections.shuffle(pages);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Rows are not saved; onCreate rebuilds them from the flat list with SortList. Without a
        // view, position 0 is stored.
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_HASH, finishedInitLoad);
        outState.putParcelableArrayList(SAVED_LIST, gamesList);
        outState.putIntegerArrayList(SAVED_PAGES, pages);

        if (gamesListView != null) {
            outState.putInt(SAVED_POS, gamesListView.getFirstVisiblePosition());
        } else {
            outState.putInt(SAVED_POS, 0);
        }

        outState.putInt(SAVED_TOTAL_GAMES, totalGames);
        outState.putInt(SAVED_PAGE_INDEX, pageIndex);
    }


    // convert the position from grouped item space to actual item space
    // e.g. If we have three items in list with the second item containing two items and third item containing three items, then function input/output is as follows:
    //  input : output
    //      0 : 0
    //      1 : 1
    //      2 : 3
    //      3 : 6
    private int getTruePos(int position) {
        // Adds up the sizes of all rows before position. The result is the gamesList index of the
        // row's first game, so game k of the row sits at the result plus k.
        int i = 0;
        int sum = 0;
        while (i < position) {
            sum += sortedGames.get(i).size();
            i += 1;
        }

        return sum;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved flag decides whether to restore; with no saved state, or before the first page
        // arrived, everything is fetched again starting from the count request.
        if (savedInstanceState != null) {
            finishedInitLoad = savedInstanceState.getBoolean(SAVED_HASH);
        }

        sortedGames = new ArrayList<>();

        if (finishedInitLoad) {
            gamesList = savedInstanceState.getParcelableArrayList(SAVED_LIST);
            totalGames = savedInstanceState.getInt(SAVED_TOTAL_GAMES);
            pages = savedInstanceState.getIntegerArrayList(SAVED_PAGES);

            // Regroups from the start, because sortedGames was just created empty and curSortedPos
            // and itemsIndex start at 0.
            SortList();

            pageIndex = savedInstanceState.getInt(SAVED_PAGE_INDEX);
            listPos = savedInstanceState.getInt(SAVED_POS);
        } else {
            gamesList = new ArrayList<Game>();
            // Starts the chain: a count request, then the first page request from its result.
            new FetchGamesNumber().execute();
        }

        setHasOptionsMenu(true);

        adapter = new AllGamesAdapter(sortedGames);
        // Inflated once here, so the same footer view can be added and removed across view
        // recreations and page results.
        loading_footer = getActivity().getLayoutInflater().inflate(R.layout.image_spinner, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void UpdateAdapter () {
        // The adapter is backed by sortedGames itself, so this is what makes rows appended by
        // SortList appear.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_view_fragment, container, false); // no attach to root


        mInitLoader = (ProgressBar) v.findViewById(R.id.list_loader);
        mInitLoader.getIndeterminateDrawable().setColorFilter(0xFF9B59B6, PorterDuff.Mode.SRC_IN);
        gamesListView = (ListView) v.findViewById(android.R.id.list);

        // Raises scroll friction to 1.5 times the platform default, so flings stop sooner.
        gamesListView.setFriction(ViewConfiguration.getScrollFriction() * 1.5f);


        // Adding the footer before setAdapter lets the ListView wrap the adapter for footers, so
        // the scroll listener can add the footer again later; it is removed at once so nothing
        // shows yet.
        gamesListView.addFooterView(loading_footer);
        gamesListView.setAdapter(adapter);
        gamesListView.removeFooterView(loading_footer);


        // onScroll only records positions and shows the footer; the fetch itself waits for
        // onScrollStateChanged.
        gamesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstVisibleItem;
            private int visibleItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LoadMoreGames(firstVisibleItem, visibleItemCount, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;

                // Counts are in rows, not games: the footer appears once the last visible row is
                // within six rows of the end, provided rows exist, requests are not stopped and
                // pages remain.
                if (firstVisibleItem + visibleItemCount >= sortedGames.size() - 6 && sortedGames.size() != 0 && !stopRequests && !loadingMore && pageIndex < pages.size()) {
                    gamesListView.addFooterView(loading_footer);
                    loadingMore = true;
                }

            }
        });


        // Restored state skips the first-load spinner and returns to the saved row.
        if (finishedInitLoad) {
            mInitLoader.setVisibility(View.GONE);
            gamesListView.setSelection(listPos);
        }


        return v;
    }

    /**
     * Called on every scroll state change; starts the next page fetch only when scrolling has
     * stopped within six rows of the end, no fetch is pending, requests are not stopped and pages
     * remain.
     */
    private void LoadMoreGames(int firstVisibleItem, int visibleItemsCount, int scrollState) {
        // holdRequests keeps at most one page fetch running at a time, and it is cleared only
        // after a successful page.
        if (firstVisibleItem + visibleItemsCount >= sortedGames.size() - 6 && !holdRequests && !stopRequests && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pageIndex < pages.size()) {

            fetchGames = new FetchGames();
            fetchGames.execute();
            holdRequests = true;
        }
    }


    /**
     * Caches a row's views; fields its layout lacks stay null, and getView uses those nulls to
     * decide how many games to bind.
     */
    static class ViewHolder {

        TextView game_image_title;
        TextView game_image_cat;
        TextView game_image_title_second;
        TextView game_image_cat_second;
        TextView game_image_title_third;
        TextView game_image_cat_third;
        ImageView game_image_view;
        ImageView game_image_view_second;
        ImageView game_image_view_third;

        Button play_btn;
    }

    /**
     * Backed directly by sortedGames, so each adapter position is a row, not a game.
     */
    private class AllGamesAdapter extends ArrayAdapter<ArrayList<Game>> {

        public AllGamesAdapter(ArrayList<ArrayList<Game>> games) {
            super(getActivity(), 0, games);
        }

        @Override
        public boolean isEnabled(int position) { //whether the item is clickable or not
            return true;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Four types: three row sizes plus the alternate layout for two-game rows.
            return NUM_LIST_TYPES;
        }

        @Override
        public int getItemViewType(int position) {
            // A row of 1, 2 or 3 games gives view type 0, 1 or 2, and a row of 2 at a position
            // divisible by 3 the spare type 3. Recycled views are only reused for rows of that type.
            if (sortedGames.get(position).size() == 2 && position % 3 == 0)
                return LARGEST_ITEMS_COUNT;
            return (sortedGames.get(position).size() - 1);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            final ArrayList<Game> curGames = sortedGames.get(position);
            final int viewType = getItemViewType(position);
            ViewHolder viewHolderItem;
            if (convertView == null) {

                viewHolderItem = new ViewHolder();

                switch (viewType) {
                    case 0:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.games_item_single, parent, false);
                        viewHolderItem.game_image_title = (TextView) convertView.findViewById(R.id.game_image_title);
                        viewHolderItem.game_image_cat = (TextView) convertView.findViewById(R.id.game_image_cat);
                        viewHolderItem.game_image_view = (ImageView) convertView.findViewById(R.id.game_image_view);
                        viewHolderItem.play_btn = (Button) convertView.findViewById(R.id.game_play_btn);
                        break;
                    case 1:
                    case 3:

                        // Types 1 and 3 share this branch. A type-3 row is always at a position
                        // divisible by 3 and gets the alternate layout, while type-1 rows never
                        // are, so recycled views keep the layout their type implies.
                        if (position % 3 == 0) {
                            convertView = getActivity().getLayoutInflater().inflate(R.layout.games_item_two_second, parent, false);
                        } else {
                            convertView = getActivity().getLayoutInflater().inflate(R.layout.games_item_two, parent, false);
                        }

                        viewHolderItem.game_image_title = (TextView) convertView.findViewById(R.id.game_image_title);
                        viewHolderItem.game_image_view = (ImageView) convertView.findViewById(R.id.game_image_view);
                        viewHolderItem.game_image_cat = (TextView) convertView.findViewById(R.id.game_image_cat);
                        viewHolderItem.game_image_title_second = (TextView) convertView.findViewById(R.id.game_image_title_second);
                        viewHolderItem.game_image_view_second = (ImageView) convertView.findViewById(R.id.game_image_view_second);
                        viewHolderItem.game_image_cat_second = (TextView) convertView.findViewById(R.id.game_image_cat_second);
                        break;
                    case 2:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.games_item_three, parent, false);

                        viewHolderItem.game_image_title = (TextView) convertView.findViewById(R.id.game_image_title);
                        viewHolderItem.game_image_view = (ImageView) convertView.findViewById(R.id.game_image_view);
                        viewHolderItem.game_image_cat = (TextView) convertView.findViewById(R.id.game_image_cat);
                        viewHolderItem.game_image_title_second = (TextView) convertView.findViewById(R.id.game_image_title_second);
                        viewHolderItem.game_image_view_second = (ImageView) convertView.findViewById(R.id.game_image_view_second);
                        viewHolderItem.game_image_cat_second = (TextView) convertView.findViewById(R.id.game_image_cat_second);
                        viewHolderItem.game_image_title_third = (TextView) convertView.findViewById(R.id.game_image_title_third);
                        viewHolderItem.game_image_view_third = (ImageView) convertView.findViewById(R.id.game_image_view_third);
                        viewHolderItem.game_image_cat_third = (TextView) convertView.findViewById(R.id.game_image_cat_third);

                        break;
                    default:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.games_item_single, parent, false);

                        viewHolderItem.game_image_title = (TextView) convertView.findViewById(R.id.game_image_title);
                        viewHolderItem.game_image_view = (ImageView) convertView.findViewById(R.id.game_image_view);
                        viewHolderItem.game_image_cat = (TextView) convertView.findViewById(R.id.game_image_cat);
                        viewHolderItem.play_btn = (Button) convertView.findViewById(R.id.game_play_btn);

                        break;
                }

                convertView.setTag(viewHolderItem);
            } else {
                viewHolderItem = (ViewHolder) convertView.getTag();
            }

            // Captured by the tap handlers below, so each image opens the game at POS, POS + 1 or
            // POS + 2 in gamesList. For a row after rows of 1 and 2 games, POS is 3.
            final int POS = getTruePos(position);

            if (viewHolderItem.game_image_view != null) {
                final Game curGame = curGames.get(0);
                String gameBg = curGame.getThumb();
                Picasso.with(getActivity())
                        .load(gameBg)
                        .into(viewHolderItem.game_image_view);

                // Loads a rounded copy of the same image into Picasso's cache without displaying
                // it.
                Picasso.with(getActivity()).load(gameBg).transform(new RoundTransformation()).fetch();

                viewHolderItem.game_image_title.setText(curGame.getName());
                // Shows only the first category; the game's category list must not be empty, or
                // get(0) throws.
                viewHolderItem.game_image_cat.setText(curGame.getCats().get(0));

                final View thumb = viewHolderItem.game_image_view;

                // Only the single-game layout has a play button. It picks the landscape, portrait
                // or general game screen from the game's orientation string and passes the game
                // URL.
                if (viewHolderItem.play_btn != null)
                    viewHolderItem.play_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Game clickGame = gamesList.get(POS);

                            Picasso.with(getActivity()).load(clickGame.getThumb()).fetch();
                            Intent i;
                            // The comparison is case-sensitive; any other value falls through to
                            // GamesActivity.
                            if (clickGame.getOrien().equals("Landscape")) {
                                i = new Intent(v.getContext(), LandGamesActivity.class);
                            } else if (clickGame.getOrien().equals("Portrait")) {
                                i = new Intent(v.getContext(), PortGamesActivity.class);
                            } else {
                                i = new Intent(v.getContext(), GamesActivity.class);
                            }
                            i.putExtra(PortGamesActivity.EXTRA_GAME_URL, clickGame.getUrl());
                            startActivity(i);
                        }
                    });

                // Tapping the image opens the preview screen by game id, with a shared-element
                // transition on this thumbnail named game_thumb.
                viewHolderItem.game_image_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Game clickGame = gamesList.get(POS);

                        Picasso.with(getActivity()).load(clickGame.getThumb()).fetch();
                        Intent i = new Intent(getActivity(), gamePreviewActivity.class);
                        i.putExtra(gamePreviewActivity.EXTRA_ID, clickGame.getId());

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                thumb, "game_thumb");

                        ActivityCompat.startActivity(getActivity(), i, options.toBundle());
                    }
                });

            }


            // Only the two- and three-game layouts have this view; it binds the row's second game,
            // opened at POS + 1.
            if (viewHolderItem.game_image_view_second != null) {

                final Game curGame = curGames.get(1);
                String gameBg = curGame.getThumb();

                Picasso.with(getActivity())
                        .load(gameBg)
                        .into(viewHolderItem.game_image_view_second);


                Picasso.with(getActivity()).load(gameBg).transform(new RoundTransformation()).fetch();

                viewHolderItem.game_image_title_second.setText(curGame.getName());
                viewHolderItem.game_image_cat_second.setText(curGame.getCats().get(0));

                final View thumb = viewHolderItem.game_image_view_second;
                viewHolderItem.game_image_view_second.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Game clickGame = gamesList.get(POS + 1);

                        Picasso.with(getActivity()).load(clickGame.getThumb()).fetch();
                        Intent i = new Intent(getActivity(), gamePreviewActivity.class);
                        i.putExtra(gamePreviewActivity.EXTRA_ID, clickGame.getId());

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                thumb, "game_thumb");

                        ActivityCompat.startActivity(getActivity(), i, options.toBundle());
                    }
                });
            }

            // Only the three-game layout has this view; it binds the row's third game, opened at
            // POS + 2.
            if (viewHolderItem.game_image_view_third != null) {
                final Game curGame = curGames.get(2);
                String gameBg = curGame.getThumb();

                Picasso.with(getActivity())
                        .load(gameBg)
                        .into(viewHolderItem.game_image_view_third);

                Picasso.with(getActivity()).load(gameBg).transform(new RoundTransformation()).fetch();

                viewHolderItem.game_image_title_third.setText(curGame.getName());
                viewHolderItem.game_image_cat_third.setText(curGame.getCats().get(0));

                final View thumb = viewHolderItem.game_image_view_third;
                viewHolderItem.game_image_view_third.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Game clickGame = gamesList.get(POS + 2);

                        Picasso.with(getActivity()).load(clickGame.getThumb()).fetch();
                        Intent i = new Intent(getActivity(), gamePreviewActivity.class);
                        i.putExtra(gamePreviewActivity.EXTRA_ID, clickGame.getId());

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                thumb, "game_thumb");

                        ActivityCompat.startActivity(getActivity(), i, options.toBundle());
                    }
                });
            }


            return convertView;
        }

    }
/**
 * Requests a single game only to learn the total count, then starts page fetching.
 */
private class FetchGamesNumber extends AsyncTask<Void, Void, FamobiAPI> {
    @Override
    protected FamobiAPI doInBackground(Void... params) {
        GamesFetcher nextFetch = new GamesFetcher();
        return nextFetch.ReceiveOneGame();
    }


    @Override
    protected void onPostExecute(FamobiAPI famobiAPI) {
         super.onPostExecute(famobiAPI);

        // A total of -1 marks failure: no pages are added and another count request starts, with
        // no retry limit.
        totalGames = famobiAPI.getTotalGames();
        RandomizeList();

        if (totalGames != -1) {
            new FetchGames().execute();
        } else {
            new FetchGamesNumber().execute();
        }
    }
}


    /**
     * Fetches the page at pageIndex in the shuffled order off the main thread, then applies the
     * result on the main thread.
     */
    private class FetchGames extends AsyncTask<Void, Void, FamobiAPI> {


        @Override
        protected FamobiAPI doInBackground(Void... params) {
            FamobiAPI response;

            // When every page has been fetched, no request is made and a bare response object is
            // returned.
            if (pageIndex == pages.size()) {
                response = new FamobiAPI();
            } else  {
                GamesFetcher nextFetch = new GamesFetcher();
                response = nextFetch.ReceiveFamobiGamesByPage(pages.get(pageIndex));
            }
            return response;

        }


        @Override
        protected void onPostExecute(FamobiAPI response) {
            super.onPostExecute(response);

            // A response reporting zero or fewer games counts as a failure.
            if (response.getTotalGames() <= 0) {
                Log.e(TAG, "Error occured while retrieving games");
                // If the expected number of games is already loaded, requests end here.
                if (gamesList.size() >= totalGames) {
                    stopRequests = true;
                    if (gamesListView != null) {
                        gamesListView.removeFooterView(loading_footer);
                    }

                } else if (reqTimeoutCnt < REQUEST_TIMEOUT_CAP) {
                // Retries up to REQUEST_TIMEOUT_CAP times: with a cap of 2, a page gets three
                // attempts in all before requests stop. holdRequests stays set meanwhile, so
                // scrolling cannot start a parallel fetch.
                new FetchGames().execute();
                reqTimeoutCnt += 1;
            } else {
                // Giving up also clears loadingMore and removes the footer.
                stopRequests = true;
                loadingMore = false;
                if (gamesListView != null) {
                    gamesListView.removeFooterView(loading_footer);
                }
            }
            } else {
                ArrayList<Game> games = response.getRecGames();

            // Shuffles within the page, on top of the shuffled page order.
            Collections.shuffle(games);

            // this is don't have to be executed if we only need to update 'more' games
            if (mInitLoader != null) {
                mInitLoader.setVisibility(View.GONE);
            }

            // Games are appended, then grouped, then the adapter is notified, so rows and flat
            // indexes agree when rows are drawn.
            gamesList.addAll(games);
            SortList();
            UpdateAdapter();

            // From here on, saved state is restored in onCreate instead of fetching again.
            finishedInitLoad = true;

            reqTimeoutCnt = 0;
            // Advances only after success, so a failed page is retried at the same index.
            pageIndex += 1;
            if (gamesListView != null) {
                gamesListView.removeFooterView(loading_footer);
            }

            // Hands this page's games to the GamesLab instance obtained from the activity.
            GamesLab gamesLab = GamesLab.get(getActivity());
            gamesLab.AddAllIfNotExists(games);
            // Clearing both flags lets the next scroll near the end show the footer and start the
            // next page.
            loadingMore = false;
            holdRequests = false;
            fetchGames = null;
            }


           }

    }



}
