package com.callera.gameon;

/**
 * The game player for games that run in any orientation: the same WebView player as
 * PortGamesActivity, started with the same EXTRA_GAME_URL, with no fixed orientation in the
 * manifest.
 */
public class GamesActivity extends PortGamesActivity {
}
