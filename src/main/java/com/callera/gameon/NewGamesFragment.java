/*
 * Shows the newest-games list as one page of the main pager by supplying GamesDisplayFragment with
 * three pieces: a log tag, a fetch of a numbered page through
 * GamesFetcher.ReceiveFamobiGamesByPage, and an ArrayAdapter bound to the inherited gamesList.
 * Each row shows the title, first category, description and thumbnail. Tapping a row starts
 * gamePreviewActivity with the game's id and animates the thumbnail as a shared element.
 */
package com.callera.gameon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewGamesFragment extends GamesDisplayFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String TAG() {
        return "NewGamesFragment";
    }

    @Override
    protected FamobiAPI GetGames(int page) {
        // A fresh GamesFetcher is created for every request, and the page number is passed through
        // unchanged.
        return new GamesFetcher().ReceiveFamobiGamesByPage(page);
    }

    @Override
    protected void UpdateAdapter() {
        ((NewGamesAdapter)adapter).notifyDataSetChanged();
    }

    @Override
    protected ListAdapter GetAdapter(Activity a, ArrayList<Game> games) {
        // The adapter wraps the inherited gamesList itself, so games added to that list show up
        // once UpdateAdapter calls notifyDataSetChanged.
        return new NewGamesAdapter(gamesList);
    }

    private class NewGamesAdapter extends ArrayAdapter<Game> {

        public NewGamesAdapter(ArrayList<Game> games) {
            // The resource id is 0 because getView inflates its own row layout, so ArrayAdapter
            // never builds views from a resource.
            super(getActivity(), 0, games);
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder v;

            // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
            // only once, and a reused view gets its holder back from that tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.single_top_game_item, parent, false);
                v = new ViewHolder();

                v.game_container = (LinearLayout)convertView.findViewById(R.id.top_game_container);
                v.game_image_title = (TextView)convertView.findViewById(R.id.game_item_top_title);
                v.game_image_view = (ImageView) convertView.findViewById(R.id.game_top_image_view);
                v.game_image_cat = (TextView)convertView.findViewById(R.id.game_image_cat);
                v.game_image_desc = (TextView)convertView.findViewById(R.id.game_image_desc);

                convertView.setTag(v);
            } else {
                v = (ViewHolder) convertView.getTag();
            }

            Game curGame = gamesList.get(position);

            v.game_image_title.setText(curGame.getName());
            // Only the first category is shown, so each game must have at least one category.
            v.game_image_cat.setText(curGame.getCats().get(0));
            v.game_image_desc.setText(curGame.getDesc());

            // These are final copies for the listener below, which is replaced on every bind, so a
            // recycled row always opens the game now at its position.
            final int POS = position;
            final View thumb = v.game_image_view;

            v.game_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Game clickGame = gamesList.get(POS);

                    // Warms Picasso's cache with the thumbnail before the preview screen opens.
                    Picasso.with(getActivity()).load(clickGame.getThumb()).fetch();

                    Intent i = new Intent(getActivity(), gamePreviewActivity.class);
                    i.putExtra(gamePreviewActivity.EXTRA_ID, clickGame.getId());

                    // The thumbnail is the shared element under the name "game_thumb", which the
                    // preview screen's matching view must carry for the transition to connect.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            thumb, "game_thumb");
                    ActivityCompat.startActivity(getActivity(), i, options.toBundle());
                }
            });

            String bgUrl = curGame.getThumb();
            Picasso.with(getActivity()).load(bgUrl).into(v.game_image_view);
            // Also caches a rounded-corner variant; RoundTransformation's key keeps it as a
            // separate cache entry from the plain image loaded just above.
            Picasso.with(getActivity()).load(bgUrl).transform(new RoundTransformation()).fetch();

            return convertView;
        }
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        LinearLayout game_container;
        TextView game_image_title;
        ImageView game_image_view;
        TextView game_image_cat;
        TextView game_image_desc;
        Button play_btn;
    }
}
