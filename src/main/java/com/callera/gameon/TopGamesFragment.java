/*
 * Shows the top-games ranking as a page of the main pager by giving GamesDisplayFragment a log
 * tag, a page fetch via GamesFetcher.ReceiveFamobiTopGamesByPage and an ArrayAdapter over the
 * inherited gamesList. Rows number each game by rank and show its first category, description and
 * thumbnail. A tap opens gamePreviewActivity with the game id and uses the thumbnail for a
 * shared-element transition.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TopGamesFragment extends GamesDisplayFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void UpdateAdapter() {
        ((TopGamesAdapter)adapter).notifyDataSetChanged();
    }

    @Override
    protected String TAG() {
        return "TopGamesFragment";
    }

    @Override
    protected FamobiAPI GetGames(int page) {
        // Each call builds a new GamesFetcher and asks it for the given page of top games.
        return new GamesFetcher().ReceiveFamobiTopGamesByPage(page);
    }

    @Override
    protected ListAdapter GetAdapter(Activity a, ArrayList<Game> games) {
        // Backed directly by gamesList, so rows reflect whatever has been added to it once
        // UpdateAdapter notifies the adapter.
        return new TopGamesAdapter(gamesList);
    }

    private class TopGamesAdapter extends ArrayAdapter<Game> {

        public TopGamesAdapter(ArrayList<Game> games) {
            // 0 is passed as the layout resource because getView inflates single_top_game_item
            // itself.
            super(getActivity(), 0, games);
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so ids shift when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder v;

            // Child views are inflated and looked up only for a fresh row; recycled rows reuse the
            // ViewHolder stored in their tag.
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

            // Ranks are one-based: position 0 shows "1. " followed by the name, and position 9
            // shows "10. ".
            v.game_image_title.setText(position + 1 + ". " +curGame.getName());
            // Reads getCats().get(0), so every game needs a non-empty category list.
            v.game_image_cat.setText(curGame.getCats().get(0));
            v.game_image_desc.setText(curGame.getDesc());

            // The click listener is bound again on each call and captures the current position, so
            // a recycled row opens the game it now displays.
            final int POS = position;
            final View thumb = v.game_image_view;

            v.game_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Game clickGame = gamesList.get(POS);

                    // Prefetches the thumbnail into Picasso's cache ahead of the preview screen.
                    Picasso.with(getActivity()).load(clickGame.getThumb()).fetch();

                    Intent i = new Intent(getActivity(), gamePreviewActivity.class);
                    i.putExtra(gamePreviewActivity.EXTRA_ID, clickGame.getId());

                    // Animates the thumbnail into the preview screen's view that carries the
                    // transition name "game_thumb".
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            thumb, "game_thumb");
                    ActivityCompat.startActivity(getActivity(), i, options.toBundle());
                }
            });

            String bgUrl = curGame.getThumb();
            Picasso.with(getActivity()).load(bgUrl).into(v.game_image_view);
            // Prefetches the rounded version too, which is cached under RoundTransformation's key
            // apart from the plain image.
            Picasso.with(getActivity()).load(bgUrl).transform(new RoundTransformation()).fetch();

            return convertView;
        }
    }

    /**
     * Holds a row's child views and is set as that row's tag.
     */
    static class ViewHolder {
        LinearLayout game_container;
        TextView game_image_title;
        ImageView game_image_view;
        TextView game_image_cat;
        TextView game_image_desc;
    }
}
