/*
 * Drives the condition screens that come before a list. Each test loads a game's catalogue, hands
 * a category to a settings fragment and hosts it, then fills or picks the start and target values
 * and taps OK. Refused input shows up as the latest toast, with the same fragment still in
 * R.id.content. Accepted input shows up as the fragment that replaces it and the item ids that
 * fragment was given.
 */
package com.telralor.game.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;

import com.telralor.game.GameApp;
import com.telralor.game.ServerTestBase;
import com.telralor.game.dd.R;
import com.telralor.game.master.game.GameDataSetter;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.ui.main.golden.GoldenFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The condition screens before a list: the golden search's start quantity and the DD ranges. */
public class ConditionSettingsTest extends ServerTestBase {

	/**
	 * The game is loaded first because findCategory looks the category up in the loaded catalogue.
	 * The category is set before host, so the fragment already has it when its view is built.
	 */
	private static <T extends Fragment & GameDataSetter> T open(T f, String game, String category) throws Exception {
		CatalogueTest.loadGame(game);
		GameCategory c = GameApp.getGameManager(null).findCategory(game, category);
		f.setGameCategory(c);
		return host(f);
	}

	/**
	 * Flushes the manager's queued transactions, so a replacement committed by OK is in
	 * R.id.content before it is read. When nothing replaced it, the fragment passed in is what
	 * comes back.
	 */
	private static Fragment top(Fragment f) {
		f.getFragmentManager().executePendingTransactions();
		return f.getFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * A null target leaves the target field untouched, for screens that only take a start value.
	 */
	private static void ok(Fragment f, String start, String target) {
		((EditText) f.getView().findViewById(R.id.start_condition)).setText(start);
		if (target != null) {
			((EditText) f.getView().findViewById(R.id.target_condition)).setText(target);
		}
		f.getView().findViewById(R.id.btn_ok).performClick();
	}

	/** Opens the field's dropdown, picks its entry at that index and returns the field's text. */
	private static String pick(Fragment f, int id, int index) {
		SuperAutoComplete field = (SuperAutoComplete) f.getView().findViewById(id);
		field.performClick();
		// The CompletionInfo's position is what the field commits, so index selects the dropdown
		// entry, and the returned text is that entry's shown name.
		field.onCommitCompletion(new CompletionInfo(index, index, null));
		return field.getText().toString();
	}

	@Test
	public void aStartQuantityOfAtLeastZeroOpensTheGoldenList() throws Exception {
		SearchGoldenSettingFrag f = open(new SearchGoldenSettingFrag(), "wow", "105");
		assertEquals("数量(金):", text(f.getView(), R.id.start_condition_describe));
		// -1 is below zero, so a toast appears and the settings page stays on top.
		ok(f, "-1", null);
		assertEquals("请填写正确的数值", ShadowToast.getTextOfLatestToast());
		assertTrue(top(f) == f);
		ok(f, "5", null);
		GoldenFragment golden = (GoldenFragment) top(f);
		assertEquals("寻宝 起售数量: 5", text(golden.getView(), R.id.simple_page_text));
	}

	@Test
	public void aLevelRangePicksTheGroupedItemsItCoversForTheAdvancedList() throws Exception {
		UserWinPointSettingFrag f = open(new UserWinPointSettingFrag(), "wow", "106");
		assertEquals("当前等级: ", text(f.getView(), R.id.start_condition_describe));
		// Equal bounds, 10 to 10, are refused the same way a negative start is.
		ok(f, "10", "10");
		assertEquals("请填写正确的数值", ShadowToast.getTextOfLatestToast());
		// 5 to 25 covers the grouped items L1 to L3. The list opens only after a load, which is
		// why the test waits for it.
		ok(f, "5", "25");
		waitFor(() -> top(f) instanceof ItemCategoryAdvancedListFragment);
		assertEquals("L1,L2,L3", ((ItemCategoryAdvancedListFragment) top(f)).getItemIds());
	}

	@Test
	public void aRankRangePicksItsItemsAndARangeNothingCoversOpensThePlainList() throws Exception {
		UserWinPointSettingFrag f = open(new UserWinPointSettingFrag(), "lol", "0");
		// the dropdowns list the ranks' names, and a picked one is the field's text
		assertEquals("铂金", pick(f, R.id.start_duanwei, 1));
		// Index 1 of the start ranks and index 3 of the target ranks give a range that covers D2
		// and D3.
		assertEquals("大师", pick(f, R.id.target_duanwei, 3));
		f.getView().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> top(f) instanceof ItemCategoryAdvancedListFragment);
		assertEquals("D2,D3", ((ItemCategoryAdvancedListFragment) top(f)).getItemIds());

		UserWinPointSettingFrag g = open(new UserWinPointSettingFrag(), "wow", "106");
		ok(g, "40", "50");
		waitFor(() -> top(g) instanceof ItemCategoryAdvancedListFragment);
		// 40 to 50 covers no item, so the list still opens but gets an empty id string.
		assertEquals("", ((ItemCategoryAdvancedListFragment) top(g)).getItemIds());

		// a category with no range to set opens its list too
		UserWinPointSettingFrag h = open(new UserWinPointSettingFrag(), "wow", "111");
		// Nothing is filled in, and OK alone opens the list.
		h.getView().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> top(h) instanceof ItemCategoryAdvancedListFragment);
	}
}
