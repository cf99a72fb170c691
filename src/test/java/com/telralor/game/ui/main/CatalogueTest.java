/*
 * Follows CategoryItemDetailActivity from the main page's game tag, through the server picker, to
 * a goods list and then a goods detail. It also checks which fragment each item code opens, and
 * how unsupported, unknown and cancelled cases finish the activity. The helpers load a game's
 * categories and save a picked server on the device, so later opens skip the picker. Activities
 * are built with Robolectric, and each started intent or result is passed on by hand in place of
 * the system.
 */
package com.telralor.game.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.ServerTestBase;
import com.telralor.game.account2.RoleInfo;
import com.telralor.game.dd.R;
import com.telralor.game.master.game.category.CategoryLoader;
import com.telralor.game.ui.main.CDKey.CDKeyFragment;
import com.telralor.game.ui.main.DDTaocan.DDTaocanListFragment;
import com.telralor.game.ui.main.WP.NormalWPResultFragment;
import com.telralor.game.ui.main.bid.BidTaskFragment;
import com.telralor.game.ui.product_discount.DiscountProductsFragment;
import com.telralor.game.ui.user.player.gamerole.GameServerSelectFgt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The category screen: from a game tag of the main page to the screen of each category kind. */
public class CatalogueTest extends ServerTestBase {

	/** The first view under root whose tag or text is that value. */
	static View find(View root, Object value) {
		// Searches depth-first in child order and returns the first view whose tag equals the
		// value or whose text matches it; it returns null when nothing matches, and value must not
		// be null.
		if (value.equals(root.getTag()) || (root instanceof TextView && value.equals(((TextView) root).getText().toString()))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), value);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Fragment content(Activity a) {
		return ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** Loads the game's data file, as the game tag does before it opens the category screen. */
	static void loadGame(String game) throws Exception {
		// The callback sets the flag whatever its ok argument, so a failed load also ends the
		// wait.
		final boolean[] done = {false};
		GameApp.getGameManager(null).loadCategories(game, new CategoryLoader.LoadListener() {
			@Override
			public void onLoaded(String gameId, boolean ok) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
	}

	/**
	 * The game tag and the item code travel as extras; code 0 opens the game's root category list.
	 */
	static CategoryItemDetailActivity open(String game, int code) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryItemDetailActivity.class)
				.putExtra("auction_GameTag", game).putExtra("auction_ItemCode", code);
		return Robolectric.buildActivity(CategoryItemDetailActivity.class, intent).setup().get();
	}

	@Test
	public void aGameTagAsksForTheServerThenReachesAGoodsListAndADetail() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main page fills in its game tags after loading, so the test waits for a view tagged
		// or titled "wow".
		waitFor(() -> main.findViewById(R.id.content) != null && find(main.findViewById(R.id.content), "wow") != null);
		find(main.findViewById(R.id.content), "wow").performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent tag = shadowOf(main).getNextStartedActivity();
		assertEquals(0, tag.getIntExtra("auction_ItemCode", -1));

		// no server of the game yet: the picker comes first
		CategoryItemDetailActivity root = Robolectric.buildActivity(CategoryItemDetailActivity.class, tag).setup().get();
		// With no saved server for the game, the category screen first starts the server picker
		// for a result.
		ShadowActivity.IntentForResult picker = shadowOf(root).getNextStartedActivityForResult();
		assertEquals(GameServerSelectFgt.class.getName(), picker.intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT));
		// The picker is built from the intent the root started, and tapping a server row sets
		// RESULT_OK on it.
		CommonFragmentActivity pick = Robolectric.buildActivity(CommonFragmentActivity.class, picker.intent).setup().get();
		find(pick.findViewById(R.id.content), "一区 银月").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The result is passed back with null data, and that is enough here for the root to go on
		// to its category list.
		shadowOf(root).receiveResult(picker.intent, Activity.RESULT_OK, null);
		root.getSupportFragmentManager().executePendingTransactions();
		assertTrue(content(root) instanceof ItemCategoryListFragment);

		// a sub-category opens its own screen, now without asking for the server
		find(content(root).getView(), "金币").performClick();
		// The sub-category's started intent builds a new category screen, which goes straight to
		// its content without starting the picker.
		CategoryItemDetailActivity gold = Robolectric.buildActivity(CategoryItemDetailActivity.class,
				shadowOf(root).getNextStartedActivity()).setup().get();
		gold.getSupportFragmentManager().executePendingTransactions();
		final NormalWPResultFragment list = (NormalWPResultFragment) content(gold);
		// Waiting until the first page holds three goods makes sure the server's list has arrived
		// before a row is built.
		waitFor(() -> list.getPageItemCount(0) == 3);
		final android.widget.ListView rows = ((com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView) list
				.getView().findViewById(R.id.equpitems_lv)).getRefreshableView();
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("银月 金币 1000金", text(row, R.id.sold_title));
		row.performClick();
		gold.getSupportFragmentManager().executePendingTransactions();
		assertTrue(content(gold) instanceof GoodsDetailFragment);
		// gold goods show their exchange ratio, and these goods their discount tiers
		waitFor(() -> find(content(gold).getView(), "1元=100金") != null && find(content(gold).getView(), "满额优惠") != null);
	}

	/** The user has picked a server of the game on this device. */
	static void pickServer(String game) {
		// Saving a role with a region and a server for the game is what lets later opens skip the
		// picker.
		RoleInfo.RoleDetail role = GameApp.getUserManager(null).getOrCreateRole(game, true);
		role.region = "一区";
		role.server = "银月";
		GameApp.getUserManager(null).addLocalRole(game, role);
	}

	@Test
	public void eachCategoryKindOpensItsScreenAndUnknownOrUnsupportedOnesClose() throws Exception {
		loadGame("wow");
		pickServer("wow");
		// Each pair is an item code and the fragment class it must open; every open builds a new
		// activity.
		Object[][] kinds = { { 101, NormalWPResultFragment.class }, { 103, CDKeyFragment.class },
				{ 104, BidTaskFragment.class }, { 105, SearchGoldenSettingFrag.class }, { 106, UserWinPointSettingFrag.class },
				{ 107, ItemCategoryAdvancedListFragment.class }, { 109, DiscountProductsFragment.class },
				{ 110, DDTaocanListFragment.class } };
		for (Object[] kind : kinds) {
			CategoryItemDetailActivity a = open("wow", (Integer) kind[0]);
			a.getSupportFragmentManager().executePendingTransactions();
			// The class is compared exactly, so a subclass of the expected fragment would fail.
			assertEquals(kind[1], content(a).getClass());
		}
		// a rank game's random range sets its ranks first
		for (String game : new String[] { "lol", "glory" }) {
			loadGame(game);
			pickServer(game);
			// For these two games, code 0 opens UserWinPointSettingFrag instead of the category
			// list.
			CategoryItemDetailActivity rank = open(game, 0);
			rank.getSupportFragmentManager().executePendingTransactions();
			assertEquals(UserWinPointSettingFrag.class, content(rank).getClass());
		}

		// Code 108 is known but not supported, and code 999 is unknown; each shows its own toast
		// and finishes the activity without showing a fragment.
		CategoryItemDetailActivity unsupported = open("wow", 108);
		assertEquals("抱歉，当前版本不支持该功能，请升级应用!", ShadowToast.getTextOfLatestToast());
		assertTrue(unsupported.isFinishing());
		CategoryItemDetailActivity unknown = open("wow", 999);
		assertEquals("游戏类别不存在: wow/999!", ShadowToast.getTextOfLatestToast());
		assertTrue(unknown.isFinishing());
	}

	@Test
	public void leavingTheServerPickerWithoutAServerClosesTheCategory() throws Exception {
		loadGame("wow");
		// No server is picked before this open, so the activity starts the picker; a cancelled
		// result then finishes the activity.
		CategoryItemDetailActivity a = open("wow", 101);
		ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(picker);
		shadowOf(a).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}
}
