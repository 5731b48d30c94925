/*
 * Hosts a three-tab pager of game lists and reports each visible tab as an analytics screen view.
 * onCreateView builds a ViewPager whose FragmentPagerAdapter serves three child fragments created
 * up front. It binds SlidingTabLayout to the pager to draw the tab strip and listens for page
 * changes. The selected position is kept in currentTab so onResume can send the screen view again
 * for whichever tab was showing. tabs supplies both the tab titles and the analytics names,
 * indexed by pager position.
 */
package com.callera.gameon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainPagerFragment extends Fragment {

    SlidingTabLayout tabLayout;
    ViewPager mainPager;
    MainPageFragment mainPageFrag;
    NewGamesFragment newGamesFragment;
    TopGamesFragment topGamesFrag;
    /**
     * Indexed by pager position, so its order must match the cases in getItem and its length must
     * cover getCount.
     */
    private String[] tabs =  {"ALL GAMES","TOP GAMES","NEW GAMES"};
    /**
     * Written by onPageSelected and read by onResume; starts at 0, the first page the pager shows.
     */
    private int currentTab = 0;
    Tracker mTracker;
    View fragView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameOnApplication application = (GameOnApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // The first screen view names tab 0, since that is the page shown before any selection.
        mTracker.setScreenName("Main Page - " + tabs[0]);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragView = inflater.inflate(R.layout.mainpager_layout, container, false);
        mainPager = (ViewPager) fragView.findViewById(R.id.main_pager);
        // With three pages a limit of 2 keeps every page alive: from page 0 pages 1 and 2 are
        // retained, and from page 2 pages 0 and 1, so swiping never tears down a tab's list.
        mainPager.setOffscreenPageLimit(2);
        mainPageFrag = new MainPageFragment();
        topGamesFrag = new TopGamesFragment();
        newGamesFragment = new NewGamesFragment();

        // The child manager nests the page fragments inside this fragment, so they are owned by it
        // rather than by the activity.
        FragmentManager fm = getChildFragmentManager();
        mainPager.setAdapter(new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int i) {

                Fragment curFrag = null;

                switch (i){
                    case 0:
                        curFrag = mainPageFrag;
                        break;
                    case 1:
                        curFrag = topGamesFrag;
                        break;
                    case 2:
                        curFrag = newGamesFragment;
                        break;
                    default:
                        break;
                }


                return curFrag;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }
        });

        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting position 1, for example, reports "Main Page - TOP GAMES" and records 1
                // for onResume.
                mTracker.setScreenName("Main Page - " + tabs[position]);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabLayout = (SlidingTabLayout) fragView.findViewById(R.id.sliding_tabs);
        tabLayout.setTextSelector(R.color.tab_selector);
        tabLayout.setViewPager(mainPager);
        // Every tab gets a white indicator whatever its position.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
        {
            @Override
            public int getIndicatorColor(int position)
            {
                return Color.WHITE;
            }

        });

        return fragView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the activity title to the app name each time this page is resumed.
        getActivity().setTitle(getResources().getString(R.string.app_name));

        mTracker.setScreenName("Main Page - " + tabs[currentTab]);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
