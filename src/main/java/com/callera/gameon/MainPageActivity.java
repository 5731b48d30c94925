/*
 * Runs the main screen: a toolbar with a search action, a navigation drawer of categories and a
 * content frame. The frame shows MainPagerFragment for home or a CategoryFragment for a chosen
 * category. Drawer clicks go to selectItem, which swaps fragments and records the checked row in
 * currentItemPos. The move from home to a category is tagged MAIN_FRAG_TAG on the back stack, so
 * home comes back by popping to that tag. currentItemPos and an open search query are saved across
 * recreation; the query waits in initSearch until onCreateOptionsMenu has built the SearchView.
 * onStop writes the games cache to disk through GamesLab.
 */
package com.callera.gameon;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MainPageActivity extends AppCompatActivity {

    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * This is a drawer ListView position, and the header view counts as row 0. So position 1 is
     * catList[0] (Home), position 2 is catList[1] (Share), and catList index = position - 1.
     */
    int currentItemPos = NAV_HOME_POS;
    private static final String MAIN_FRAG_TAG = "MAIN_FRAG_TAG";
    private static final String SAVE_POS = "MainPageActivity.POS";
    private static final String SAVE_QUERY = "MainPageActivity.QUERY";

    FragmentManager fm;

    LinearLayout catFrame;

    private String appName;

    Toolbar appBar;

    private static final int NAV_LOGO_POS = 0;
    private static final int NAV_HOME_POS = 1;
    private static final int NAV_SHARE_POS = 2;

    private static final String GOOGLE_PLAY_LINK = "https://play.google.com/store/apps/details?id=com.callera.gameon";

    private ArrayList<CategoryItem> catList;

    SearchView searchView;

    private MenuItem mSearchItem;

    private static final String TAG = "MainPageActivity";

    /**
     * Holds a restored search query from onCreate until the menu exists, because
     * onCreateOptionsMenu runs after onCreate.
     */
    private String initSearch = null;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_game,menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
// Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // A maximum width lets the expanded search field take the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        mSearchItem = menu.findItem(R.id.search);

        // Setting custom icon

        ImageView searchIcon = (ImageView)searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.ic_action_search);

        // The restored query is applied once and then cleared, so a later menu rebuild does not
        // reopen the search.
        if(initSearch!=null){
            mSearchItem.expandActionView();
            searchView.setQuery(initSearch,false);
            initSearch = null;
        }

        return true;
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page_layout);

        appBar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(appBar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        catFrame = (LinearLayout) findViewById(R.id.content_frame);
        appName = getResources().getString(R.string.app_name);

        // The order matters: index + 1 is the drawer position. Home must stay at index 0 and Share
        // at index 1 to match NAV_HOME_POS and NAV_SHARE_POS, and the adapter draws a divider at
        // index 2 (Favorites). The second argument names a drawable and the third is the parameter
        // passed to CategoryFragment.getInstance.
        catList = new ArrayList<CategoryItem>();

        // 0
        catList.add(new CategoryItem("Home", "home", ""));
        // 1
        catList.add(new CategoryItem("Share the App", "ic_launch_black_24dp", ""));
        catList.add(new CategoryItem("Favorites", "fav_icon", CategoryFragment.FAVORITE_EXTRA));
        catList.add(new CategoryItem("Match 3", "match_3", "match-3"));
        catList.add(new CategoryItem("Arcade", "arcade", "arcade"));
        catList.add(new CategoryItem("Sports", "sports", "sports"));
        catList.add(new CategoryItem("Jump And Run", "jump_and_run", "jump-and-run"));
        catList.add(new CategoryItem("Bubble Shooter", "bubble", "bubble-shooter"));
        catList.add(new CategoryItem("Girls", "girls", "girls"));
        catList.add(new CategoryItem("Puzzle", "puzzle", "puzzle"));
        catList.add(new CategoryItem("Cards", "cards", "cards"));
        catList.add(new CategoryItem("Skill", "skill", "skill"));
        catList.add(new CategoryItem("Cars", "cars", "cars"));
        catList.add(new CategoryItem("Action", "action", "action"));
        catList.add(new CategoryItem("Mahjong", "mahjong", "mahjong"));
        catList.add(new CategoryItem("Racing", "racing", "racing"));
        catList.add(new CategoryItem("Make Up", "makeup", "make-up"));
        catList.add(new CategoryItem("Quiz", "quiz", "quiz"));
        catList.add(new CategoryItem("Tamagotchi", "tamagotchi", "tamagotchi"));
        catList.add(new CategoryItem("Management", "management", "management"));
        catList.add(new CategoryItem("Cooking", "cooking", "cooking"));
        catList.add(new CategoryItem("Breakout", "breakout", "breakout"));

        fm = getSupportFragmentManager();

        // On a fresh start the home fragment is added. On recreation the FragmentManager restores
        // the existing fragments itself, so only the title and the query are restored here.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, new MainPagerFragment()).commit();

        } else {

            currentItemPos = savedInstanceState.getInt(SAVE_POS);
            if (currentItemPos != NAV_HOME_POS) {

                // For example, a saved position of 5 gives catList[4], and the title becomes
                // "Arcade".
                appBar.setTitle(catList.get(currentItemPos - 1).getName());
                setTitle(catList.get(currentItemPos - 1).getName());

            }

            // searchView is not available in the moment
            initSearch = savedInstanceState.getString(SAVE_QUERY);


        }


        // Drawer implementation
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        //Setting header here

        View header = getLayoutInflater().inflate(R.layout.drawer_header, null);

        // The header takes position 0 in click callbacks, which shifts each catList row down by
        // one.
        mDrawerList.addHeaderView(header);

        mDrawerList.setAdapter(new GameOnDrawerAdapter(catList, this));
        mDrawerList.setItemChecked(NAV_HOME_POS, true);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // The toggle ties the toolbar's drawer icon to opening and closing mDrawerLayout.
        // syncState in onPostCreate and onConfigurationChanged keep the icon in step.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, appBar, R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {

                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_POS, currentItemPos);

        // searchView is null until the menu is created. The query is kept only while the search
        // field is expanded, not iconified.
        if (searchView != null){

            String searchText = searchView.getQuery().toString();
            if(!searchView.isIconified()){
                outState.putString(SAVE_QUERY,searchText);
            }

        }

    }

    /**
     * Handles each drawer row by case. Share re-checks the previous row and opens a send chooser
     * with the store link. The header only re-checks the previous row. Otherwise the content is
     * swapped: home to a category pushes a MAIN_FRAG_TAG entry; category to home pops through that
     * tag inclusively, or replaces the frame when the back stack is empty; category to category
     * pushes an untagged entry above the tagged one.
     */
    private void selectItem(int position) {

        if (position == NAV_SHARE_POS) {

            // Share does not change the current screen, so the check goes back to the row the user
            // was on.
            mDrawerList.setItemChecked(currentItemPos, true);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, GOOGLE_PLAY_LINK);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);


        } else if (position == NAV_LOGO_POS) {
            mDrawerList.setItemChecked(currentItemPos, true);

        } else {

            Fragment transferFrag;
            if (currentItemPos == NAV_HOME_POS) { //home

                if (position != NAV_HOME_POS) {
                    transferFrag = CategoryFragment.getInstance(catList.get(position - 1).getApiParam());
                    fm.beginTransaction().replace(R.id.content_frame, transferFrag).addToBackStack(MAIN_FRAG_TAG).commit();
                }

            } else {
                if (position == NAV_HOME_POS) {
                    if (fm.getBackStackEntryCount() > 0)
                        fm.popBackStackImmediate(MAIN_FRAG_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    else
                        fm.beginTransaction().replace(R.id.content_frame, new MainPagerFragment()).commit();

                } else {
                    transferFrag = CategoryFragment.getInstance(catList.get(position - 1).getApiParam());
                    // An untagged entry still sits above the MAIN_FRAG_TAG entry, so a later pop
                    // to that tag also removes it.
                    fm.beginTransaction().replace(R.id.content_frame, transferFrag).addToBackStack(null).commit();

                }
            }


            // currentItemPos is updated only for real screen changes. onSaveInstanceState and the
            // share and header branches depend on it.
            currentItemPos = position;
            mDrawerList.setItemChecked(position, true);

            if (position == NAV_HOME_POS) {
                appBar.setTitle(appName);
            } else {

                appBar.setTitle(catList.get(position - 1).getName());
            }
            mDrawerLayout.closeDrawers();

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mDrawerToggle.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes taps on the drawer icon. Every other item is also reported as
        // handled.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return true;

    }


    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            selectItem(position);
        }

    }

    /**
     * Draws catList rows for the drawer. Its positions do not include the header, so here position
     * 2 is catList[2] (Favorites).
     */
    private class GameOnDrawerAdapter extends ArrayAdapter<CategoryItem> {

        private static final int NORMAL_CAT_TYPE = 1;
        private static final int FAVORITE_CAT_TYPE = 0;

        private float THUMB_OPACITY = 0.7f;

        private ArrayList<CategoryItem> drawerList;
        private Activity ctx;


        public GameOnDrawerAdapter(ArrayList<CategoryItem> items, Activity ctx) {
            super(ctx, 0, items);
            this.ctx = ctx;
            drawerList = items;

        }

        /**
         * Two view types keep the Favorites row, with its divider, from being recycled into normal
         * rows. The adapter only sets the divider visible; it never hides it.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 2)
                return FAVORITE_CAT_TYPE;
            return NORMAL_CAT_TYPE;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            if (convertView == null)
                convertView = ctx.getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);


            TextView drawerTitle = (TextView) convertView.findViewById(R.id.drawer_list_title);
            ImageView drawerThumb = (ImageView) convertView.findViewById(R.id.drawer_list_thumb);
            View divider = convertView.findViewById(R.id.divider);

            if (getItemViewType(position) == FAVORITE_CAT_TYPE) {
                divider.setVisibility(View.VISIBLE);
            }

            drawerTitle.setText(drawerList.get(position).getName());

            // The thumb string is looked up as a drawable name at run time. For example, "arcade"
            // resolves to R.drawable.arcade, and a name with no drawable gives id 0.
            int resourceId = ctx.getResources().getIdentifier(drawerList.get(position).getThumb(), "drawable", ctx.getPackageName());
            drawerThumb.setImageDrawable(getResources().getDrawable(resourceId));
            drawerThumb.setAlpha(THUMB_OPACITY);


            return convertView;
        }


    }

    @Override
    protected  void onResume(){

        super.onResume();

        // searchView and mSearchItem are both set in onCreateOptionsMenu. The null check skips the
        // collapse before the menu exists.
        if (searchView != null){
            mSearchItem.collapseActionView();
        }

    }

    @Override
    public void onBackPressed() {

        // Any back stack means a category is showing. Back returns straight to home, not one
        // category at a time, and the drawer check and currentItemPos are reset to Home.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(MAIN_FRAG_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            mDrawerList.setItemChecked(NAV_HOME_POS, true);
            currentItemPos = NAV_HOME_POS;
            mDrawerLayout.closeDrawers();
            return;


        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected  void  onStop(){

        super.onStop();
        // Saving on every stop means games added while this screen was open are written to
        // gamelab.json before the process can be killed.
        GamesLab.get(MainPageActivity.this).SaveGames();

    }

}
