package com.telralor.game.master.region;

import com.telralor.game.GameApp;
import com.telralor.game.account2.RoleInfo;

/** The region and server of a role as one text. */
public class RegionUtil {

	public static String getRegionText(RoleInfo role) {
		if (role == null) {
			return "";
		}
		String region = role.region == null ? "" : role.region;
		String server = role.server == null ? "" : role.server;
		// Trimming drops the space when either part is empty: region "A" with no server gives "A".
		// No role gives an empty text.
		return (region + " " + server).trim();
	}

	/** The game, region and server of goods as one text. */
	public static String getRegionText(String gameId, String regionId, String serverId) {
		String text = GameApp.getGameManager(null).getGameName(gameId);
		text += regionId == null || regionId.isEmpty() ? "" : " " + regionId;
		return text + (serverId == null || serverId.isEmpty() ? "" : " " + serverId);
	}
}
