/*
 * Shows a preview screen for one game, reached either with a game id extra from inside the app or
 * with a data URI that carries the id. onCreate binds the views and looks the game up in GamesLab.
 * It then calls updateUI at once, or, for a URI whose game is not cached, runs FetchGames in the
 * background and calls updateUI from onPostExecute. updateUI fills the views and routes the play
 * button by orientation. The like, unlike and share items are toggled both by onPrepareOptionsMenu
 * and, through the cached menu field, by updateUI and the item handlers. onPause writes favorites,
 * and also the games cache when opened from a URI.
 */
package com.callera.gameon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class gamePreviewActivity extends AppCompatActivity {

    /**
     * Key of the game id extra, read in onCreate only when the intent has no data URI.
     */
    public static final String EXTRA_ID = "gamePreviewActivity.EXTRA_ID";
    private String gameID;
    private Game curGame;
    private TextView gameTitle;
    private TextView gameDesc;
    private TextView gameDate;
    private Context ctx;
    private ImageView gameBackground;
    private ImageView gameImage;
    private FrameLayout gamePlayBtn;
    /**
     * Cleared by any configuration change; up navigation finishes with a shared transition only
     * while this is still true, and without one after.
     */
    private boolean toAnimate = true;
    private Tracker mTracker;
    private LinearLayout emptyMsg;
    private Button preview_back;
    private GridLayout gl;
    private ViewGroup animateView;
    /**
     * True when launched with a data URI; up then starts MainPageActivity, back skips the
     * slide-out, and onPause also saves GamesLab.
     */
    private boolean urlIntent = false;
    /**
     * Set only when the game had to be downloaded; updateUI then shows the share and like or
     * unlike items itself, because the menu was prepared before the game existed.
     */
    private boolean serverRec = false;
    private ScrollView gamePreviewLayout;
    /**
     * Filled in onPrepareOptionsMenu; updateUI and the like and unlike handlers read it, so they
     * rely on the menu having been prepared first.
     */
    private Menu menu;
    private ProgressBar pb;
    private ImageView orienIcon, share;
    /**
     * Clearing toAnimate here means up navigation after a rotation or similar change no longer calls
     * supportFinishAfterTransition.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        toAnimate = false;
    }

    /**
     * Sends a screen view each time the activity returns to the foreground, but only once a game
     * has been resolved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (curGame != null) {
            mTracker.setScreenName("Preview page - " + curGame.getName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
    /**
     * Called either directly from onCreate or after the download finishes; in both paths it ends
     * by hiding the loading spinner.
     */
    private void updateUI(){
        if (curGame == null) {
            gamePreviewLayout.setVisibility(View.GONE);
            preview_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            emptyMsg.setVisibility(View.VISIBLE);
        }else{
            // Without the download, onResume sends the screen view once the activity shows.
            if (serverRec) {
                mTracker.setScreenName("Preview page - " + curGame.getName());
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            Picasso.with(this)
                    .load(curGame.getBg())
                    .placeholder(R.color.action_bar_color)
                    .into(gameBackground);
            Picasso.with(this)
                    .load(curGame.getThumb())
                    .transform(new RoundTransformation())
                    .into(gameImage);

            // Only Landscape and Any change the icon and label; any other value leaves the
            // layout's own icon and label text.
            if (curGame.getOrien().equals("Landscape")) {
                orienIcon.setImageDrawable(getResources().getDrawable(R.drawable.landscape_icon));
                TextView LabelText = (TextView) findViewById(R.id.orientation_value);
                LabelText.setText("Landscape");
            } else if (curGame.getOrien().equals("Any")) {
                orienIcon.setImageDrawable(getResources().getDrawable(R.drawable.any_orien));
                TextView LabelText = (TextView) findViewById(R.id.orientation_value);
                LabelText.setText("Any");
            }
            // In the download path the menu was prepared while serverRec was already true, so
            // onPrepareOptionsMenu skipped the like and unlike toggling and the right items are
            // shown here.
            if (serverRec) {
                menu.findItem(R.id.share_btn).setVisible(true);
                if (FavoriteGames.get(ctx).isFavorite(curGame)) {
                    menu.findItem(R.id.unlike_game).setVisible(true);
                } else {
                    menu.findItem(R.id.like_game).setVisible(true);
                }
            }
            gameTitle.setText(curGame.getName());
            gameDesc.setText(curGame.getDesc());
            ArrayList<String> catArr = curGame.getCats();
            // The first category goes into the gameDate view, so the category list must hold at
            // least one entry or get(0) throws.
            gameDate.setText(catArr.get(0));
            // With more than one category, every category is also shown as its own item in the grid.
            if (catArr.size() > 1) {
                View v;
                TextView catTextView;
                // For categories Action and Puzzle the label shows Action and the grid gets both
                // items, so the first category appears twice.
                for (String cat : catArr) {
                    v = getLayoutInflater().inflate(R.layout.cat_item, null);
                    catTextView = (TextView) v.findViewById(R.id.cat_text_view);
                    catTextView.setText(cat);
                    gl.addView(v);
                }
            }

            // Landscape opens LandGamesActivity, Portrait opens PortGamesActivity, and anything
            // else, including Any, opens GamesActivity; each receives the game URL under the same
            // extra key.
            gamePlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i;
                    if (curGame.getOrien().equals("Landscape")) {
                        i = new Intent(ctx, LandGamesActivity.class);
                    } else if (curGame.getOrien().equals("Portrait")) {
                        i = new Intent(ctx, PortGamesActivity.class);
                    } else {
                        i = new Intent(ctx, GamesActivity.class);
                    }
                    i.putExtra(PortGamesActivity.EXTRA_GAME_URL, curGame.getUrl());
                    startActivity(i);
                }
            });
            gamePreviewLayout.setVisibility(View.VISIBLE);
        }
        pb.setVisibility(View.GONE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_preview);
        ctx = this;
        GameOnApplication application = (GameOnApplication) getApplication();
        mTracker = application.getDefaultTracker();
        Toolbar tb = (Toolbar) findViewById(R.id.transperent_bar);
        tb.setTitle("");
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        Uri data = intent.getData();
        pb = (ProgressBar) findViewById(R.id.list_loader);
        // Tints the indeterminate spinner drawable with a fixed opaque colour.
        pb.getIndeterminateDrawable().setColorFilter(0xFF9B59B6, PorterDuff.Mode.SRC_IN);
        gamePreviewLayout = (ScrollView) findViewById(R.id.preview_wrapper);
        emptyMsg = (LinearLayout) findViewById(R.id.empty_msg);
        animateView =  (ViewGroup) findViewById(R.id.game_info_wrapper);
        preview_back = (Button) findViewById(R.id.preview_back);
        gameTitle = (TextView) findViewById(R.id.game_preview_title);
        gameDesc = (TextView) findViewById(R.id.game_preview_desc);
        orienIcon = (ImageView) findViewById(R.id.orientation_icon);
        gameDate = (TextView) findViewById(R.id.game_preview_date);
        gamePlayBtn = (FrameLayout) findViewById(R.id.game_preview_btn);
        gameBackground = (ImageView) findViewById(R.id.game_preview_background);
        gameImage = (ImageView) findViewById(R.id.game_preview_image);
        gl = (GridLayout) findViewById(R.id.cats_container);
        // A data URI means the screen was opened from a link, so the content stays hidden until
        // the game is resolved.
        if (data != null) {
            urlIntent = true;
            gamePreviewLayout.setVisibility(View.GONE);
            String gameUrl = data.toString();
            // The id is the text between the first "com/" and the first "/A"; for a URI string
            // ending in "com/xyz/Abc" gameID becomes "xyz". If "/A" is missing, it runs to the end.
            int endIdx = gameUrl.indexOf("/A");
            int startIdx = gameUrl.indexOf("com/");
            if (endIdx < 0)
                endIdx = gameUrl.length();
            gameID = gameUrl.substring(startIdx + "com/".length(), endIdx);
            curGame = GamesLab.get(ctx).getGameById(gameID);
            if (curGame != null) {
                updateUI();
            }else{
                // Set before the task starts so that the menu preparation and updateUI both see
                // the download path.
                serverRec = true;
                new FetchGames().execute();
            }
        } else
        {
            // A missing or unknown id leaves curGame null, and updateUI then shows the empty
            // message.
            String curGameId = intent.getStringExtra(EXTRA_ID);
            curGame = GamesLab.get(this).getGameById(curGameId);
            updateUI();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // From a link there is no app screen underneath, so MainPageActivity is started in a
            // new task before this one finishes.
            case android.R.id.home:
                if (urlIntent) {
                    Intent i = new Intent(ctx, MainPageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                if (toAnimate) {
                    supportFinishAfterTransition();
                } else {
                    finish();
                }
                break;
            case R.id.share_btn:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the game URL as plain text through ACTION_SEND.
                sendIntent.putExtra(Intent.EXTRA_TEXT, curGame.getUrl());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            // Favorites change in memory here; they are written to storage in onPause. The two
            // items are then swapped so that only the opposite action shows.
            case R.id.like_game:
                FavoriteGames.get(ctx).addFavorite(curGame);
                Toast.makeText(ctx, "Added to favorites", Toast.LENGTH_SHORT).show();
                menu.findItem(R.id.like_game).setVisible(false);
                menu.findItem(R.id.unlike_game).setVisible(true);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Like")
                        .build());
                return false;
            case R.id.unlike_game:
                FavoriteGames.get(ctx).removeFavorite(curGame);
                Toast.makeText(ctx, "Removed from favorites", Toast.LENGTH_SHORT).show();
                menu.findItem(R.id.like_game).setVisible(true);
                menu.findItem(R.id.unlike_game).setVisible(false);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Unlike")
                        .build());
                return false;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With no game resolved, all three game actions are hidden.
        if (curGame == null) {
            menu.findItem(R.id.like_game).setVisible(false);
            menu.findItem(R.id.unlike_game).setVisible(false);
            menu.findItem(R.id.share_btn).setVisible(false);
        }
        // Outside the download path, whichever of like or unlike does not match the current
        // favorite state is hidden; in the download path updateUI sets them later.
        else if (!serverRec) {
            if (FavoriteGames.get(ctx).isFavorite(curGame)) {
                menu.findItem(R.id.like_game).setVisible(false);
            } else {
                menu.findItem(R.id.unlike_game).setVisible(false);
            }
        }
        // Cache the menu so we can access it later
        this.menu = menu;
        return true;
    }

    /**
     * Downloads the full catalogue off the main thread and then looks up gameID again among the
     * merged results.
     */
    private class FetchGames extends AsyncTask<Void, Void, FamobiAPI> {
        @Override
        protected FamobiAPI doInBackground(Void... params) {
            return new GamesFetcher().ReceiveAllFamobiGames();
        }

        @Override
        protected void onPostExecute(FamobiAPI response) {
            super.onPostExecute(response);
            // A negative total skips updateUI, so the spinner stays visible and the content stays
            // hidden. If the game is still missing after the merge, updateUI shows the empty
            // message.
            if (response.getTotalGames() >= 0) {
                GamesLab.get(ctx).AddAllIfNotExists(response.getRecGames());
                curGame = GamesLab.get(ctx).getGameById(gameID);
                updateUI();
            }
        }
    }
    /**
     * Inside the app, the info panel slides out over 600 ms while the activity finishes with a
     * transition; super.onBackPressed runs in every case.
     */
    @Override
    public void onBackPressed() {
        if (!urlIntent) {
            Animation slide = AnimationUtils.loadAnimation(ctx, R.anim.abc_slide_out_bottom);
            slide.setDuration(600);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                     // A one-millisecond zero-distance translation returns the panel to its
                     // resting place once the slide ends.
                     Animation resetAnimation = new TranslateAnimation(0f, 0f, 0f, 0f);
                    resetAnimation.setDuration(1);
                    animateView.startAnimation(resetAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animateView.startAnimation(slide);
            supportFinishAfterTransition();
        }
        super.onBackPressed();
    }
    /**
     * Favorites are saved on every pause. GamesLab is saved only for link launches, the only path
     * where FetchGames may have added games to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FavoriteGames.get(ctx).SaveGames();
        if (urlIntent) {
            GamesLab.get(ctx).SaveGames();
        }
    }
}
