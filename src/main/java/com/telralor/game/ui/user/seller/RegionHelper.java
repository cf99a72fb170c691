package com.telralor.game.ui.user.seller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.home.data.HomeDataManager;
import com.telralor.game.ui.goodslist.GoodsListListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The regions and servers of a game for a seller's form, from the game's channel data: loads them,
 * lets the region and server rows pick from them, and tells whether a region is one of them.
 */
public class RegionHelper {
	/**
	 * Starts empty so the pickers and hasRegion work before or without a load. Each entry is an
	 * object with "name" and a "servers" array.
	 */
	private JSONArray regions = new JSONArray();

	/** The seller the regions are picked for; the regions do not depend on it. */
	public void setUserId(String userId) {
	}

	/** Loads the game's channel data, then tells the listener (sender: this helper). */
	public void loadRegions(final GoodsListListener listener, final String gameId) {
		GameApp.getGameManager(null).getTagList().updateChannel(gameId, new HomeDataManager.DataUpdateListener() {
			@Override
			public boolean isActive() {
				return listener.isActive();
			}

			@Override
			public void onDataChanged(String channelId, boolean succ) {
				JSONArray loaded = GameApp.getGameManager(null).getRegions(gameId);
				// A null lookup keeps the regions from before. The listener still hears succ.
				if (loaded != null) {
					regions = loaded;
				}
				listener.onLoaded(RegionHelper.this, succ);
			}
		});
	}

	/** A tap on the region row picks a region (and clears the server); one on the server row picks its server. */
	public void bindViews(View root, int regionId, int serverId) {
		final TextView region = (TextView) root.findViewById(regionId);
		final TextView server = (TextView) root.findViewById(serverId);
		region.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> names = new ArrayList<String>();
				for (int i = 0; i < regions.length(); i++) {
					names.add(regions.optJSONObject(i).optString("name"));
				}
				// Picking a region empties the server row, since servers belong to one region.
				pick(region, names, server);
			}
		});
		server.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The servers come from the region now shown in the row, matched by exact name. If
				// no region matches, the user is asked to pick a region first.
				JSONObject found = find(region.getText().toString());
				if (found == null) {
					ToastUtil.show(v.getContext(), "请先选择大区");
					return;
				}
				ArrayList<String> names = new ArrayList<String>();
				JSONArray servers = found.optJSONArray("servers");
				for (int i = 0; servers != null && i < servers.length(); i++) {
					names.add(servers.optString(i));
				}
				// Nothing is cleared after picking a server.
				pick(server, names, null);
			}
		});
	}

	public boolean hasRegion(String name) {
		return find(name) != null;
	}

	private JSONObject find(String name) {
		for (int i = 0; i < regions.length(); i++) {
			// The first region with this exact name is the one returned.
			if (regions.optJSONObject(i).optString("name").equals(name)) {
				return regions.optJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * cleared is the view emptied after a pick, or null for none.
	 */
	private static void pick(final TextView target, final ArrayList<String> names, final TextView cleared) {
		new AlertDialog.Builder(target.getContext()).setItems(names.toArray(new String[0]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						target.setText(names.get(which));
						if (cleared != null) {
							cleared.setText("");
						}
					}
				}).show();
	}
}
