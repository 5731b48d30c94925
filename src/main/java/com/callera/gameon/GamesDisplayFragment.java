/*
 * Base of the ranked and new games lists: asks the subclass's GetGames for pages in order from 0,
 * adds each page to gamesList and GamesLab, loads the next page when scrolling settles near the
 * end, retries a failed page at most twice and keeps the list across rotation. Subclasses supply
 * the fetch call and the row adapter, which must wrap gamesList.
 */
package com.callera.gameon;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public abstract class GamesDisplayFragment extends Fragment {

    private static final String SAVED_LIST = "GamesDisplayFragment.SAVED_LIST";
    private static final String SAVED_POS = "GamesDisplayFragment.SAVED_POS";
    private static final String SAVED_HASH = "GamesDisplayFragment.SAVED_HASH";

    private static final int REQUEST_TIMEOUT_CAP = 2;

    protected ArrayList<Game> gamesList;
    protected ListAdapter adapter;
    private ListView gamesListView;
    private View loading_footer;
    private ProgressBar mInitLoader;
    private boolean loadingMore = false;
    private boolean holdRequests = false;
    private boolean stopRequests = false;
    private boolean finishedInitLoad = false;
    private int reqTimeoutCnt = 0;
    private int pageIndex = 0;
    private int listPos = 0;

    protected abstract String TAG();

    protected abstract FamobiAPI GetGames(int page);

    protected abstract void UpdateAdapter();

    protected abstract ListAdapter GetAdapter(Activity a, ArrayList<Game> games);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // SAVED_HASH holds finishedInitLoad, so a state saved before the first page arrived
            // reads false here, and the fragment starts over from page 0 with an empty list.
            finishedInitLoad = savedInstanceState.getBoolean(SAVED_HASH);
        }

        // The saved list and position are read only when the first page had loaded, so a restored
        // fragment makes no request until the user scrolls near the end.
        if (finishedInitLoad) {
            gamesList = savedInstanceState.getParcelableArrayList(SAVED_LIST);
            listPos = savedInstanceState.getInt(SAVED_POS);
            // pages come in order and full but the last, so the loaded games tell the next page
            pageIndex = (gamesList.size() + GamesFetcher.PAGE_SIZE - 1) / GamesFetcher.PAGE_SIZE;
        } else {
            gamesList = new ArrayList<Game>();
            // holdRequests blocks LoadMoreGames until this first request ends, so an idle scroll
            // event during the first load cannot start a second request.
            holdRequests = true;
            new FetchGames().execute();
        }

        // The adapter must wrap this same gamesList object, because FetchGames adds games to it
        // and then only calls UpdateAdapter.
        adapter = GetAdapter(getActivity(), gamesList);
        // One footer view is inflated per fragment and reused; it is added and removed from the
        // list as loads start and end.
        loading_footer = getActivity().getLayoutInflater().inflate(R.layout.image_spinner, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_view_fragment, container, false);

        mInitLoader = (ProgressBar) v.findViewById(R.id.list_loader);
        // Tints the first-load spinner's drawable with a fixed colour; SRC_IN keeps the drawable's
        // own shape.
        mInitLoader.getIndeterminateDrawable().setColorFilter(0xFF9B59B6, PorterDuff.Mode.SRC_IN);
        gamesListView = (ListView) v.findViewById(android.R.id.list);
        // Friction 1.5 times the default makes flings stop sooner.
        gamesListView.setFriction(ViewConfiguration.getScrollFriction() * 1.5f);

        // as in MainPageFragment, a footer in place before setAdapter lets it be added later
        gamesListView.addFooterView(loading_footer);
        gamesListView.setAdapter(adapter);
        // Removing the footer right away keeps it hidden until onScroll adds it near the end.
        gamesListView.removeFooterView(loading_footer);

        gamesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Kept from the last onScroll call, because onScrollStateChanged is not given
            // positions.
            private int firstVisibleItem;
            private int visibleItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The fetch starts only on a state change, so a page is asked for once scrolling
                // settles, not on every scrolled frame.
                LoadMoreGames(firstVisibleItem, visibleItemCount, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;

                // Shows the footer as soon as the last visible row is within six rows of the end.
                // For example, with 22 games, rows 7 to 16 visible gives 7 + 10 = 17 >= 16. The
                // size check keeps the footer off during the first load, and loadingMore stops it
                // from being added twice.
                if (firstVisibleItem + visibleItemCount >= gamesList.size() - 6 && gamesList.size() != 0 && !stopRequests && !loadingMore) {
                    gamesListView.addFooterView(loading_footer);
                    loadingMore = true;
                }
            }
        });

        // On a restored fragment the spinner is hidden and the list returns to the saved first
        // visible row.
        if (finishedInitLoad) {
            mInitLoader.setVisibility(View.GONE);
            gamesListView.setSelection(listPos);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_HASH, finishedInitLoad);
        outState.putParcelableArrayList(SAVED_LIST, gamesList);
        if (gamesListView != null) {
            // gamesListView is null when the view was never created, and the position then falls
            // back to 0.
            outState.putInt(SAVED_POS, gamesListView.getFirstVisiblePosition());
        } else {
            outState.putInt(SAVED_POS, 0);
        }
    }

    /**
     * Uses the same six-row window as the footer. holdRequests stays true through retries and is
     * cleared only after a page succeeds, so at most one FetchGames runs at a time.
     */
    private void LoadMoreGames(int firstVisibleItem, int visibleItemsCount, int scrollState) {
        // one page request at a time, only when the list is idle near its end
        if (firstVisibleItem + visibleItemsCount >= gamesList.size() - 6 && !holdRequests && !stopRequests && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            holdRequests = true;
            new FetchGames().execute();
        }
    }

    /**
     * Clearing loadingMore lets onScroll add the footer again before the next page loads.
     */
    private void RemoveFooter() {
        loadingMore = false;
        if (gamesListView != null) {
            gamesListView.removeFooterView(loading_footer);
        }
    }

    private class FetchGames extends AsyncTask<Void, Void, FamobiAPI> {

        @Override
        protected FamobiAPI doInBackground(Void... params) {
            // pageIndex changes only in onPostExecute, so a retry asks for the same page and each
            // success moves to the next page.
            return GetGames(pageIndex);
        }

        @Override
        protected void onPostExecute(FamobiAPI response) {
            super.onPostExecute(response);

            // A total of -1 is GamesFetcher's sign that the request or its parsing failed.
            if (response.getTotalGames() == -1) {
                Log.e(TAG(), "Error occured while retrieving games");
                // With a cap of 2, the first and second failures each retry, and the third stops
                // all requests. For example, the counter goes 0, 1, 2 and then the fragment stops.
                // Any success resets the counter.
                if (reqTimeoutCnt < REQUEST_TIMEOUT_CAP) {
                    reqTimeoutCnt += 1;
                    new FetchGames().execute();
                } else {
                    stopRequests = true;
                    RemoveFooter();
                }
                return;
            }

            ArrayList<Game> games = response.getRecGames();
            // New games are appended to the list the adapter wraps, and UpdateAdapter makes the
            // list show them.
            gamesList.addAll(games);
            UpdateAdapter();
            // Also hands the page to GamesLab through AddAllIfNotExists.
            GamesLab.get(getActivity()).AddAllIfNotExists(games);

            if (mInitLoader != null) {
                mInitLoader.setVisibility(View.GONE);
            }
            // Once a page has arrived, a later save restores this list instead of fetching again.
            finishedInitLoad = true;
            reqTimeoutCnt = 0;
            pageIndex += 1;
            // every game of the total is in, so there is no page left to ask for
            if (gamesList.size() >= response.getTotalGames()) {
                // For example, with a total of 50, the list grows to 22, then 44, then 50, and the
                // third page stops further requests.
                stopRequests = true;
            }
            RemoveFooter();
            // holdRequests is cleared last, after the footer is gone, so the next idle scroll near
            // the end can ask for the new pageIndex.
            holdRequests = false;
        }
    }
}
