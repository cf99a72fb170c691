package com.telralor.game.master.games;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.home.data.AdDataManager;
import com.telralor.game.home.data.ChannelData;
import com.telralor.game.home.data.GameTypeConfig;
import com.telralor.game.home.data.HomeDataManager;
import com.telralor.game.home.data.MallMessageManager;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.master.game.category.CategoryList;
import com.telralor.game.master.game.category.CategoryLoader;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.gamedata.category.GameProfile;
import com.telralor.game.net.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game catalogue of the app: the home data (game tags, ads) and the site messages, loaded
 * once, and what each game is called; the data file of a game (its sale types and goods
 * categories) is loaded when a screen first needs it.
 */
public class GameManager {
	public enum GameType {
		EnGameType_Pc, EnGameType_Mobile
	}

	public abstract static class LoadListener {
		public abstract boolean isActive();

		public abstract void onLoaded(boolean ok);

		public abstract void onNoticesLoaded();
	}

	private final HomeDataManager homeData = new HomeDataManager();
	/**
	 * Set only by finish, so it stays false after a failed home load.
	 */
	private boolean loaded;

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Loads the home data, then its ads, and reports; the site messages follow and are reported
	 * apart. Ads that fail to load leave the home page without them.
	 */
	public void load(GameType type, final LoadListener listener) {
		homeData.loadHomeData(new HomeDataManager.UpdateFlagCallback() {
			@Override
			public boolean isReady() {
				return listener.isActive();
			}

			@Override
			public void onFlagChanged(boolean ok) {
				AdDataManager ads = homeData.getAdManager();
				// Without ads, the load finishes at once. A failed home load reports false and
				// requests no messages.
				if (!ok || ads == null) {
					finish(ok, listener);
					return;
				}
				ads.loadAds(new RequestCallback() {
					@Override
					public boolean isActive() {
						return listener.isActive();
					}

					@Override
					public void onResult(Object tag, String body, boolean adsOk) {
						// Reports success whatever the ads answer, because the home data has
						// already loaded.
						finish(true, listener);
					}
				});
			}
		});
	}

	private void finish(boolean ok, final LoadListener listener) {
		// Set before the listener runs, so isLoaded is already current inside onLoaded.
		loaded = ok;
		listener.onLoaded(ok);
		if (ok) {
			// Messages are requested only after a successful load. onNoticesLoaded is skipped if
			// the listener is no longer active by then.
			MallMessageManager.getInstance().requestAll(new MallMessageManager.DoneCallback() {
				@Override
				public void onDone() {
					if (listener.isActive()) {
						listener.onNoticesLoaded();
					}
				}
			});
		}
	}

	/** The game tags of the home page (and its ads). */
	public HomeDataManager getTagList() {
		return homeData;
	}

	/** The regions of a game from its channel data (see ChannelData.getRegions); null until loaded. */
	public JSONArray getRegions(String gameId) {
		ChannelData data = homeData.getChannelData(gameId);
		return data == null ? null : data.getRegions();
	}

	/** The game's title from the home data, or its id when the home data does not know it. */
	public String getGameName(String gameId) {
		String title = homeData.getDataItemTitle(gameId);
		// An empty title falls back to the id, so a game the home data does not know shows as its
		// id.
		return title.length() > 0 ? title : gameId;
	}

	/** A game as its data file describes it. */
	public static class GameInfo {
		public String id = "";
		public String name = "";
		/** 1: a page (PC) game, which picks its server from a server list; else a mobile game. */
		public int gameType;
		/**
		 * Starts as an empty object so the getters work on a bare GameInfo. getGameInfo replaces
		 * it with the channel's data.
		 */
		private JSONObject data = new JSONObject();

		public String getName() {
			return name;
		}

		/** Where the grouped items (ranks, levels) of the game are listed. */
		public String getUrl(String server) {
			// server is not used. With no items_url and the id "g1", this gives baseUrl +
			// "/dd/list_items?game=g1".
			return ApiRequest.baseUrl + JsonFields.getString(data, "items_url", "/dd/list_items") + "?game=" + id;
		}

		public boolean hasCamp() {
			// Only a camp value of 1 turns this on.
			return JsonFields.getInt(data, "camp") == 1;
		}

		/** Where the extra order fields of a sale type are read from. */
		public String getBuyInfoUrl(String typeKey) {
			JSONArray types = data.optJSONArray("types");
			for (int i = 0; types != null && i < types.length(); i++) {
				JSONObject t = types.optJSONObject(i);
				if (typeKey.equals(JsonFields.getString(t, "type_key"))) {
					return ApiRequest.baseUrl + JsonFields.getString(t, "buy_info");
				}
			}
			return "";
		}
	}

	/** The game from its loaded data file, or null before it is loaded. */
	public GameInfo getGameInfo(String gameId) {
		ChannelData channel = homeData.getChannelData(gameId);
		if (channel == null) {
			return null;
		}
		GameInfo info = new GameInfo();
		info.id = gameId;
		// The channel's JSON object is used directly, not copied.
		info.data = channel.getData();
		// The name in the data file takes precedence over the home title.
		info.name = JsonFields.getString(info.data, "name", getGameName(gameId));
		info.gameType = JsonFields.getInt(info.data, "game_type", 0);
		return info;
	}

	/** The game's profile (its rank names) from its data file; empty before it is loaded. */
	public GameProfile getProfile(String gameId) {
		ChannelData channel = homeData.getChannelData(gameId);
		// A game with no channel yet gets a profile with no ranks.
		return new GameProfile(channel == null ? null : channel.getData().optJSONArray("duanwei"));
	}

	/** The game's goods categories, or null before its data file is loaded. */
	public CategoryList getCategories(String gameId) {
		ChannelData channel = homeData.getChannelData(gameId);
		return channel == null ? null : channel.getCategories();
	}

	/** Loads the game's data file (once) and tells the listener. */
	public void loadCategories(final String gameId, final CategoryLoader.LoadListener listener) {
		// The listener receives the gameId that was asked for, not the channelId that the update
		// reports.
		homeData.updateChannel(gameId, new HomeDataManager.DataUpdateListener() {
			@Override
			public boolean isActive() {
				return listener.isActive();
			}

			@Override
			public void onDataChanged(String channelId, boolean succ) {
				listener.onLoaded(gameId, succ);
			}
		});
	}

	/**
	 * Null when the game's data is not loaded or the category id is unknown.
	 */
	public GameCategory findCategory(String gameId, String category) {
		CategoryList list = getCategories(gameId);
		return list == null ? null : list.getCategory(category);
	}

	public GameTypeConfig getTypeConfig(String gameId, String typeKey) {
		return homeData.getTypeConfig(gameId, typeKey);
	}
}
