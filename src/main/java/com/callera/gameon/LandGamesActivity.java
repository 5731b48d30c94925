/*
 * Shows one game page full screen in a WebView. The URL arrives in the EXTRA_GAME_URL intent extra
 * and is used twice: once to look up the game's name through GamesLab for the analytics screen
 * name, then to load the page. JavaScript, DOM storage and the app cache are turned on, and a
 * progress bar stays visible until the first resource loads. The WebView's history goes into the
 * instance state Bundle and is restored on recreation. The back key steps back through that
 * history before leaving the activity, and immersive full screen is reapplied whenever the window
 * gets focus.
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

public class LandGamesActivity extends Activity {

    /**
     * Callers must put the game URL under this key. Without it gameUrl is null.
     */
    public static final String EXTRA_GAME_URL = "com.example.firmware.gamesonline.GamesActivity.EXTRA_GAME_URL";
    private WebView gameWebView;
    private String gameUrl;
    private ProgressBar gameLoader;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.games_fragment);


        gameUrl = getIntent().getStringExtra(EXTRA_GAME_URL);

        // Obtain the shared Tracker instance.
        GameOnApplication application = (GameOnApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Set screen name.
        mTracker.setScreenName("Game page - " + GamesLab.get(this).getNameByUrl(gameUrl));

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());



        gameLoader = (ProgressBar) findViewById(R.id.game_loader);
        // SRC_IN keeps the spinner's shape and fills it with this opaque colour.
        gameLoader.getIndeterminateDrawable().setColorFilter(0xFF9B59B6, PorterDuff.Mode.SRC_IN);
        gameWebView = (WebView) findViewById(R.id.game_web_view);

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
                // onLoadResource fires for each resource the page requests. The loader is
                // therefore hidden when the first one starts, not when the page finishes.
                gameLoader.setVisibility(View.GONE);
            }
        });


        // On recreation the saved WebView state is restored instead of loading the start URL
        // again, so the user's web history survives.
        if(savedInstanceState!=null){
            gameWebView.restoreState(savedInstanceState);
        }else {
            gameWebView.loadUrl(gameUrl);
        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags need API 19 (KITKAT). They are set again on every focus gain,
        // because the system can clear hidden-bar flags while the window is unfocused.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the WebView state here is what lets onCreate call restoreState.
        gameWebView.saveState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the WebView to release its resources once the activity is gone.
        gameWebView.destroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first steps through the game page's own history. Only when there is nothing to go
        // back to does the activity handle the key normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && gameWebView.canGoBack())
        {
            gameWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode,event);
    }
}
