/*
 * Takes the game tag from the hosting activity's intent and the regions from the game manager. It
 * builds the list once when the view is made, with one row per server of each region, labelled
 * with the region name and the server. A tap writes that region and server onto the game's role
 * and closes the screen.
 */
package com.telralor.game.ui.user.player.gamerole;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.account2.RoleInfo;
import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks the region and server of a game (extra KEY_GAME_TAG) from the game's data file; the pick
 * becomes the user's role of the game on this device and the screen answers RESULT_OK.
 */
public class GameServerSelectFgt extends FragmentRoot {
	public static final String KEY_GAME_TAG = "GameServerSelect_GameTag";

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final String game = getActivity().getIntent().getStringExtra(KEY_GAME_TAG);
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle("选择区服");
		bar.showBackButton();
		// A ScrollView takes one child, so all rows go into the vertical list.
		ScrollView scroll = new ScrollView(getActivity());
		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		// Null regions leave the list empty; each entry must be a JSON object, because its servers
		// are read without a null check.
		JSONArray regions = GameApp.getGameManager(null).getRegions(game);
		for (int i = 0; regions != null && i < regions.length(); i++) {
			// final so each row's listener keeps its own region and server.
			final JSONObject region = regions.optJSONObject(i);
			JSONArray servers = region.optJSONArray("servers");
			for (int j = 0; servers != null && j < servers.length(); j++) {
				final String server = servers.optString(j);
				TextView row = new TextView(getActivity(), null, 0, R.style.Row);
				row.setText(region.optString("name") + " " + server);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The role is fetched or made for the game, given the picked region and
						// server, and handed to addLocalRole before the activity closes.
						RoleInfo.RoleDetail role = GameApp.getUserManager(null).getOrCreateRole(game, true);
						role.region = region.optString("name");
						role.server = server;
						GameApp.getUserManager(null).addLocalRole(game, role);
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}
				});
				list.addView(row);
			}
		}
		return scroll;
	}
}
