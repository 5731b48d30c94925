/*
 * Tests the game preview screen, its toolbar menu and the players it starts, using games served by
 * the stub feed. Previews opened by id read games that fillLab loaded into GamesLab first.
 * Previews opened by a link fetch the game unless it is already held, which runTasks counts. Menu
 * state is read as the joined titles of the visible items. Saving is checked through the JSON
 * files written on pause, and newProcess stands in for a restart so favorites must come back from
 * disk.
 */
package com.callera.gameon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GamePreviewActivityTest extends AppTest {
    /**
     * Base of the game addresses in the stub data; each game's path is appended to it.
     */
    private static final String SITE = "https://play.example.com/";

    /**
     * Loads every stub game into GamesLab, so previews by id find their game without a fetch.
     */
    private void fillLab() {
        GamesLab.get(app).AddAllIfNotExists(new GamesFetcher().ReceiveAllFamobiGames().getRecGames());
    }

    private ActivityController<gamePreviewActivity> open(Intent i) {
        // setup takes the activity through create, start and resume; idle then runs work it posted
        // to the main looper.
        ActivityController<gamePreviewActivity> c = Robolectric.buildActivity(gamePreviewActivity.class, i).setup();
        idle();
        return c;
    }

    private ActivityController<gamePreviewActivity> preview(String id) {
        return open(new Intent(app, gamePreviewActivity.class).putExtra(gamePreviewActivity.EXTRA_ID, id));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static Toolbar bar(Activity a) {
        return a.findViewById(R.id.transperent_bar);
    }

    /**
     * Joins the titles of the visible menu items with single spaces, giving "" when none are
     * shown, so a test can compare the whole menu in one assert.
     */
    private static String items(Activity a) {
        Menu m = bar(a).getMenu();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).isVisible()) s.append(m.getItem(i).getTitle()).append(' ');
        }
        return s.toString().trim();
    }

    private static void select(Activity a, int id) {
        // Runs the item's action as a tap on it would, then lets posted work finish.
        bar(a).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static List<String> cats(Activity a) {
        ViewGroup g = a.findViewById(R.id.cats_container);
        List<String> l = new ArrayList<>();
        // Reads the text of each category chip, in layout order.
        for (int i = 0; i < g.getChildCount(); i++) l.add(((TextView) g.getChildAt(i).findViewById(R.id.cat_text_view)).getText().toString());
        return l;
    }

    /**
     * Reads a file from the app's files directory, where the JSON saved on pause is written.
     */
    private String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
    }

    private static void back(Activity a) {
        // A key down followed by a key up, as a hardware back press sends them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test // job 9
    public void previewShowsTheGame() {
        fillLab();
        gamePreviewActivity a = preview("lantern-ninja").get();
        assertEquals("Lantern Ninja", text(a, R.id.game_preview_title));
        assertEquals("Sneak across the rooftops and put out every lantern.", text(a, R.id.game_preview_desc));
        assertEquals("action", text(a, R.id.game_preview_date));
        assertEquals(List.of("action", "jump-and-run", "skill"), cats(a));
        assertEquals("Landscape", text(a, R.id.orientation_value));
        assertEquals(View.VISIBLE, shown(a, R.id.preview_wrapper));
        assertEquals(View.GONE, shown(a, R.id.list_loader));
        assertEquals("Like Share", items(a));
        assertTrue(hits().contains("screen view: Preview page - Lantern Ninja"));
        // A game with no categories gets no chips.
        assertEquals(List.of(), cats(preview("pocket-pup").get()));
    }

    @Test // job 9: unknown id
    public void unknownIdShowsEmptyMessageWhoseBackCloses() {
        gamePreviewActivity a = preview("no-such-game").get();
        assertEquals(View.VISIBLE, shown(a, R.id.empty_msg));
        assertEquals(View.GONE, shown(a, R.id.preview_wrapper));
        // The unknown-id screen shows no menu items at all.
        assertEquals("", items(a));
        a.findViewById(R.id.preview_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test // job 10
    public void likeSwapsMenuAndIsSavedOnPauseThenUnlikeRemovesIt() throws Exception {
        fillLab();
        var c = preview("gumdrop-blast");
        select(c.get(), R.id.like_game);
        Game g = GamesLab.get(app).getGameById("gumdrop-blast");
        assertTrue(FavoriteGames.get(app).isFavorite(g));
        assertEquals("Unlike Share", items(c.get()));
        assertTrue(hits().contains("event: Action / Like"));
        // Pausing saves the favorites. newProcess then drops the singletons, so the second preview
        // must read the like back from favgames.json.
        c.pause();
        assertTrue(file("favgames.json").contains("gumdrop-blast"));
        newProcess();
        fillLab();
        gamePreviewActivity b = preview("gumdrop-blast").get();
        assertEquals("Unlike Share", items(b));
        select(b, R.id.unlike_game);
        assertFalse(FavoriteGames.get(app).isFavorite(g));
        assertEquals("Like Share", items(b));
        assertTrue(hits().contains("event: Action / Unlike"));
    }

    @Test // job 11
    public void shareSendsTheGameUrl() {
        fillLab();
        select(preview("gumdrop-blast").get(), R.id.share_btn);
        Intent s = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, s.getAction());
        // The shared text is SITE followed by the game's path.
        assertEquals(SITE + "gumdrop-blast/A-be7d68", s.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test // job 12: Landscape and Portrait players run end to end, Any is routed
    public void playStartsThePlayerForTheOrientation() {
        fillLab();
        // Landscape and portrait games are run in their players; the game playable in any
        // orientation is only checked for its routing to GamesActivity.
        play("lantern-ninja/A-cb6fd2", LandGamesActivity.class, true);
        play("gumdrop-blast/A-be7d68", PortGamesActivity.class, true);
        play("comet-blast/A-2d0ab9", GamesActivity.class, false);
    }

    private void play(String path, Class<? extends Activity> player, boolean run) {
        // The game id is the part of the path before the slash.
        Game g = GamesLab.get(app).getGameById(path.substring(0, path.indexOf('/')));
        preview(g.getId()).get().findViewById(R.id.game_preview_btn).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(player.getName(), i.getComponent().getClassName());
        // The URL travels under LandGamesActivity's key, whichever player is started.
        assertEquals(SITE + path, i.getStringExtra(LandGamesActivity.EXTRA_GAME_URL));
        if (!run) return;
        var pc = Robolectric.buildActivity(player, i).setup();
        assertEquals(SITE + path, shadowOf((WebView) pc.get().findViewById(R.id.game_web_view)).getLastLoadedUrl());
        assertTrue(hits().contains("screen view: Game page - " + g.getName()));
        // Recreating the player checks that a fresh instance still sets up JavaScript and a
        // WebViewClient.
        Activity p = pc.recreate().get();
        WebView r = p.findViewById(R.id.game_web_view);
        assertTrue(r.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(r).getWebViewClient());
        ShadowWebView w = shadowOf(r);
        // While the WebView can go back, back steps through its history and leaves the player
        // open. Once it cannot, back finishes the player.
        w.setCanGoBack(true);
        back(p);
        assertEquals(1, w.getGoBackInvocations());
        assertFalse(p.isFinishing());
        w.setCanGoBack(false);
        back(p);
        assertTrue(p.isFinishing());
    }

    @Test // job 13 (and 15: gamelab.json saved on pause)
    public void linkFetchesTheGameAndUpStartsMainPage() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "lantern-ninja/A-cb6fd2"));
        // The view intent for a game link must resolve to the preview screen through the manifest.
        assertEquals(gamePreviewActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        var c = open(view);
        gamePreviewActivity a = c.get();
        // The preview stays hidden until the single queued fetch for the linked game ends.
        assertEquals(View.GONE, shown(a, R.id.preview_wrapper));
        assertEquals(1, runTasks());
        assertEquals("Lantern Ninja", text(a, R.id.game_preview_title));
        assertEquals("Like Share", items(a));
        Configuration turned = new Configuration(a.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The screen is turned before up is tapped, so up is checked after a configuration change.
        c.configurationChange(turned);
        for (int i = 0; i < bar(a).getChildCount(); i++) {
            // The toolbar's up button is an ImageButton, so clicking each ImageButton in the
            // toolbar taps up.
            if (bar(a).getChildAt(i) instanceof ImageButton) bar(a).getChildAt(i).performClick();
        }
        Intent up = shadowOf(app).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Pausing writes gamelab.json, which is expected to hold comet-blast, a game other than
        // the linked one.
        c.pause();
        assertTrue(file("gamelab.json").contains("comet-blast"));
    }

    @Test // a held game shows at once with no fetch; an unknown id ends in the empty message
    public void linkToHeldGameNeedsNoFetchAndUnknownLinkShowsEmpty() {
        fillLab();
        gamePreviewActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "gumdrop-blast/A-be7d68"))).get();
        // A held game needs no fetch, so no tasks run.
        assertEquals(0, runTasks());
        assertEquals("Gumdrop Blast", text(a, R.id.game_preview_title));
        assertEquals("Like Share", items(a));
        // A link without the part after the game id still finds the held game.
        assertEquals("Gumdrop Blast", text(open(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "gumdrop-blast"))).get(), R.id.game_preview_title));
        gamePreviewActivity b = open(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "no-such-game/A-000000"))).get();
        // An unknown link still makes one fetch, which ends in the empty message with no menu.
        assertEquals(1, runTasks());
        assertEquals(View.VISIBLE, shown(b, R.id.empty_msg));
        assertEquals(View.GONE, shown(b, R.id.preview_wrapper));
        assertEquals("", items(b));
    }
}
