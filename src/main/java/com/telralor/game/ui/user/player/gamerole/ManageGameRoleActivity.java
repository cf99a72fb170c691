/*
 * Shows the user's game roles as plain text on a simple page. It asks the role manager to load the
 * roles, then walks the game list from the game manager and prints one line per role, with each
 * game handled once and in the list's order. The page shows a loading text until the answer
 * arrives, then shows the error message, the role lines, or a text saying there are no roles.
 */
package com.telralor.game.ui.user.player.gamerole;

import android.os.Bundle;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.account2.RoleInfo;
import com.telralor.game.account2.RoleManager;
import com.telralor.game.home.data.HomeDataManager;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.roots.SimplePage;
import com.telralor.game.roots.TitlebarActivityRoot;

import java.util.List;

/** The user's game roles, game by game; the default role of a game is marked. */
public class ManageGameRoleActivity extends TitlebarActivityRoot {

	@Override
	protected void initContent(Bundle savedInstanceState) {
		final TextView page = SimplePage.show(this, "游戏角色", "加载中...");
		final RoleManager roles = GameApp.getUserManager(this);
		roles.loadRoles(new RequestCallback() {
			@Override
			public boolean isActive() {
				// Reports the callback as inactive once the activity is finishing, so its life is
				// tied to the page.
				return !isFinishing();
			}

			@Override
			public void onResult(Object tag, String msg, boolean ok) {
				StringBuilder text = new StringBuilder();
				HomeDataManager games = GameApp.getGameManager(null).getTagList();
				java.util.HashSet<String> seen = new java.util.HashSet<String>();
				// When ok is false the loop does not run at all, and only the message is shown.
				for (int i = 0; ok && i < games.getDataItemCount(); i++) {
					String game = games.getDataItem(i).getId();
					// A game id that appears twice in the list is printed once, because
					// HashSet.add returns false for the repeat.
					if (!seen.add(game)) {
						continue;
					}
					List<RoleInfo.RoleDetail> gameRoles = roles.getRolesByGame(game);
					for (int k = 0; gameRoles != null && k < gameRoles.size(); k++) {
						RoleInfo.RoleDetail role = gameRoles.get(k);
						text.append(games.getDataItemTitle(game)).append(" ").append(role.roleName).append(" ")
								.append(role.region).append(" ").append(role.server).append(role.isDefault ? " (默认)" : "").append('\n');
					}
				}
				// If ok is false, msg is shown; if no role line was built, 还没有游戏角色 is shown;
				// otherwise the built lines are shown.
				page.setText(!ok ? msg : text.length() == 0 ? "还没有游戏角色" : text);
			}
		});
	}
}
