package com.callera.gameon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callera.gameon.feed.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** Starts the feed server from stubs/ for each test and runs the app's AsyncTasks on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected FeedServer feed;
    protected Application app;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    @Before
    public void startFeed() throws Exception {
        feed = FeedServer.start(0);
        System.setProperty(GamesFetcher.FEED_PROPERTY, feed.url());
        app = RuntimeEnvironment.getApplication();
        newProcess();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    /** Drops the app's singletons, which outlive a test in Robolectric's sandbox, as a new process would. */
    protected static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {GamesLab.class, FavoriteGames.class, CatFlags.class}) {
            Field inst = c.getDeclaredField("inst");
            inst.setAccessible(true);
            inst.set(null, null);
        }
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    /** Runs the queued background work and what it posts, until none is left; returns the count. */
    protected int runTasks() {
        int ran = 0;
        idle();
        while (!tasks.isEmpty() && ran < 30) {
            tasks.poll().run();
            ran++;
            idle();
        }
        return ran;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the views with this id in each row the list's adapter makes. */
    protected static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && row.findViewById(id) != null) {
                texts.add(((TextView) row.findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    protected static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            hits.add(item.msg);
        }
        return hits;
    }
}
