/*
 * Full-screen activity that plays a web game by loading the URL passed in EXTRA_GAME_URL into a
 * WebView. onCreate reports a screen view named after the game, configures the WebView, and either
 * loads the URL or restores saved history. onSaveInstanceState stores that history for the
 * restore. The back key steps back through the page history before falling back to the default
 * behaviour, and the WebView is destroyed along with the activity.
 */
package com.callera.gameon;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PortGamesActivity extends Activity {

    private WebView gameWebView;
    private String gameUrl;
    private ProgressBar gameLoader;
    private Tracker mTracker;

    /**
     * Key of the intent extra that callers must use to pass the game URL.
     */
    public static final String EXTRA_GAME_URL = "com.example.firmware.gamesonline.GamesActivity.EXTRA_GAME_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.games_fragment);

        gameUrl = getIntent().getStringExtra(EXTRA_GAME_URL);

        GameOnApplication application = (GameOnApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // The screen name uses the game's name, looked up from its URL through GamesLab.
        mTracker.setScreenName("Game page - " + GamesLab.get(this).getNameByUrl(gameUrl));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        gameLoader = (ProgressBar)findViewById(R.id.game_loader);
        // SRC_IN keeps the spinner drawable's shape and replaces its colour with the fixed colour
        // given.
        gameLoader.getIndeterminateDrawable().setColorFilter(0xFF9B59B6, PorterDuff.Mode.SRC_IN);
        gameWebView = (WebView)findViewById(R.id.game_web_view);

        // JavaScript, DOM storage and the app cache are turned on for the game page's scripts and
        // local data.
        gameWebView.getSettings().setJavaScriptEnabled(true);
        gameWebView.getSettings().setDomStorageEnabled(true);
        gameWebView.getSettings().setAppCacheEnabled(true);
        gameWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Runs for every resource the page loads, so the spinner is hidden when the first
                // one starts; later calls only set GONE again.
                gameLoader.setVisibility(View.GONE);
            }
        });

        // On recreation the saved WebView history is restored instead of loading again.
        if (savedInstanceState != null) {
            gameWebView.restoreState(savedInstanceState);
        } else {
            gameWebView.loadUrl(gameUrl);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Applied again each time the window regains focus; immersive sticky mode needs API 19, so
        // older devices keep their normal system bars, while these flags hide both bars and lay
        // content out as if they were absent.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the WebView's back/forward history into the same bundle that onCreate restores
        // from.
        gameWebView.saveState(outState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        gameWebView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean curResult = false;

        // Back moves inside the game page while it has history and consumes the key by returning
        // true; only with no history left does the activity's default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && gameWebView.canGoBack()) {
            gameWebView.goBack();
            curResult = true;
        }else{
            curResult = super.onKeyDown(keyCode, event);
        }

        return curResult;
    }
}
