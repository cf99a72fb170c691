package com.telralor.game.home.data;

import com.telralor.game.chongnengbase.FileUtil;
import com.telralor.game.chongnengbase.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * One game of home.json: its id, title and icon, and the names of its two data files (the game's
 * data and its config) on the resource host.
 */
public class GameDataItem {
	public String id = "";
	public String title = "";
	public String icon = "";
	public int dataType;
	/**
	 * Null until loadConfig succeeds. A failed load keeps the previous config.
	 */
	JSONObject config;

	/** What the home data offers about its games. */
	public interface DataSource {
		int getDataItemCount();

		GameDataItem getDataItem(int index);

		GameDataItem findDataItem(String gameId);

		void copyDataItems(GameDataItem[] a);

		String getDataItemTitle(String gameId);

		ChannelData getChannelData(String gameId);

		int getChannelFlag(String gameId);

		GameTypeConfig getTypeConfig(String gameId, String game);

		void updateChannel(String channelId, HomeDataManager.DataUpdateListener listener);
	}

	/**
	 * Returns false for an item without an id, but the other fields are overwritten anyway.
	 */
	public boolean parse(JSONObject json) {
		id = JsonFields.getString(json, "id");
		title = JsonFields.getString(json, "title");
		icon = JsonFields.getString(json, "icon");
		dataType = JsonFields.getInt(json, "data_type");
		return id.length() > 0;
	}

	public String getId() {
		return id;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/** Reads the game's config file; false when it is missing or not JSON. */
	public boolean loadConfig(String cfgPath) {
		try {
			config = new JSONObject(readFile(cfgPath));
			return true;
		} catch (IOException | JSONException e) {
			return false;
		}
	}

	/**
	 * For the id "g1", the two files are "g1_cfg.json" and "g1.json".
	 */
	public String getCfgFileName() {
		return id + "_cfg.json";
	}

	public String getJsonFileName() {
		return id + ".json";
	}

	/**
	 * Reads the whole file and decodes it as UTF-8.
	 */
	static String readFile(String path) throws IOException {
		return new String(FileUtil.readAll(new FileInputStream(path)), "UTF-8");
	}
}
