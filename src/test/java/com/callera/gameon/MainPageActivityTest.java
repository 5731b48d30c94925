package com.callera.gameon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainPageActivityTest extends AppTest {

    private ActivityController<MainPageActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainPageActivity> c = Robolectric.buildActivity(MainPageActivity.class, launcher).setup();
        runTasks();
        return c;
    }

    @Test
    public void startShowsToolbarTabsAndDrawer() {
        MainPageActivity a = launch().get();
        assertEquals("GameOn", ((Toolbar) a.findViewById(R.id.app_bar)).getTitle());
        SlidingTabLayout tabs = a.findViewById(R.id.sliding_tabs);
        assertEquals("ALL GAMES", ((TextView) ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getText());
        ViewPager pager = a.findViewById(R.id.main_pager);
        assertEquals(3, pager.getAdapter().getCount());
        ListView drawer = a.findViewById(R.id.left_drawer);
        assertEquals(23, drawer.getAdapter().getCount());
        ListView list = a.findViewById(android.R.id.list);
        System.out.println(texts(list, R.id.game_image_title));
        System.out.println(hits());
    }
}
