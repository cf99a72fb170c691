/*
 * Opens HomeGloryFragment inside CommonFragmentActivity for a game key and checks how it builds
 * its tabs. When the server state has sale types for the game, the fragment groups categories
 * under those types. Without them, each category gets its own tab. Without a key, the fragment
 * opens a default game and keeps the search condition hidden. The tests wait for the search
 * condition to become visible because the tabs fill in only after the game's data has loaded.
 */
package com.telralor.game.ui.gametype;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ServerTestBase;
import com.telralor.game.dd.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeGloryTest extends ServerTestBase {

	/**
	 * The fragment class name goes in as an extra, which CommonFragmentActivity uses to create the
	 * fragment. A null game leaves the key extra out, so the fragment falls back to its own
	 * default. The fragment is found afterwards in the content container.
	 */
	private static HomeGloryFragment open(String game) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class);
		intent.putExtra(CommonFragmentActivity.EXTRA_FRAGMENT, HomeGloryFragment.class.getName());
		if (game != null) {
			intent.putExtra(HomeGloryFragment.EXTRA_KEY, game);
		}
		FragmentActivity activity = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
		return (HomeGloryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * Joins the names of one tab's categories with spaces, so two categories give "A B"; trim
	 * removes the trailing space.
	 */
	private static String names(HomeGloryFragment f, int tabId) {
		StringBuilder sb = new StringBuilder();
		for (com.telralor.game.master.game.category.GameCategory c : f.getTabItems(tabId, false)) {
			sb.append(c.name).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void theGamesSaleTypesMakeTheTabsAndTheBoostPanelShows() throws Exception {
		final HomeGloryFragment f = open("glory");
		waitFor(() -> f.getView().findViewById(R.id.search_condition).getVisibility() == View.VISIBLE);
		assertEquals("王者荣耀", text(f.getActivity().getWindow().getDecorView(), R.id.title_text));
		// The server's sale types for this game group its categories into two tabs, a boost tab
		// and an item tab.
		assertEquals(2, f.tabCount);
		assertEquals("排位代练 巅峰赛代打", names(f, HomeGloryFragment.TYPE_BOOST));
		assertEquals("皮肤", names(f, HomeGloryFragment.TYPE_ITEM));

		// The first boost category is selected, drawn in red, and shown with its hot marker.
		TextView category = (TextView) f.getView().findViewById(R.id.category_text);
		assertEquals("排位代练", category.getText().toString());
		assertEquals(Color.parseColor("#E53935"), category.getCurrentTextColor());
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.search_hot_inside_img).getVisibility());
		Spinner start = (Spinner) f.getView().findViewById(R.id.boost_start_rank);
		Spinner target = (Spinner) f.getView().findViewById(R.id.boost_target_rank);
		// Both rank spinners share a list of seven ranks; the start spinner defaults to the first
		// rank and the target spinner to a different one.
		assertEquals(7, start.getAdapter().getCount());
		assertEquals("青铜", start.getSelectedItem());
		assertEquals("王者", target.getSelectedItem());
	}

	@Test
	public void withoutTheServersSaleTypesEveryCategoryShowsInItsOwnTab() throws Exception {
		// Removing the game's sale types from the server state before the fragment opens makes it
		// build one tab per category, which gives four tabs.
		server.state.getJSONObject("game_sale_types").remove("glory");
		final HomeGloryFragment f = open("glory");
		waitFor(() -> f.getView().findViewById(R.id.search_condition).getVisibility() == View.VISIBLE);
		assertEquals(4, f.tabCount);
		assertEquals("点券", names(f, HomeGloryFragment.TYPE_COUPON));
		assertEquals("账号", names(f, HomeGloryFragment.TYPE_ACCOUNT));

		// With no key, the title shows another game and the search condition never becomes
		// visible.
		HomeGloryFragment lol = open(null);
		assertEquals("英雄联盟", text(lol.getActivity().getWindow().getDecorView(), R.id.title_text));
		assertEquals(View.GONE, lol.getView().findViewById(R.id.search_condition).getVisibility());
	}
}
