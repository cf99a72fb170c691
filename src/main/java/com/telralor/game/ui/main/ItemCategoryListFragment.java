/*
 * Lists a category's sub-categories as clickable rows in a vertical scroll. The category must be
 * given through setGameCategory before the content view is built, because onCreateContentView
 * reads its name, sub-category ids and game id without a null check. Each row shows the
 * sub-category's name, looked up through the game manager, or the raw id when the lookup finds
 * nothing.
 */
package com.telralor.game.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.dd.R;
import com.telralor.game.master.game.GameDataSetter;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.roots.FragmentRoot;

/** The sub-categories of a category, one a row; a row opens that category's screen. */
public class ItemCategoryListFragment extends FragmentRoot implements GameDataSetter {
	protected GameCategory category;

	@Override
	public Object queryInterface(String name) {
		// The name must match exactly; any other name gives null.
		return name.equals("IGameDataSetter") ? this : null;
	}

	@Override
	public void setGameCategory(GameCategory category) {
		this.category = category;
	}

	@Override
	public boolean isAllowed(String gameTag) {
		// Every game tag is accepted.
		return true;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle(category.name);
		ScrollView scroll = new ScrollView(getActivity());
		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		for (int i = 0; i < category.getSubCategoryCount(); i++) {
			final String id = category.getSubCategoryId(i);
			GameCategory sub = GameApp.getGameManager(null).findCategory(category.gameId, id);
			TextView row = new TextView(getActivity(), null, 0, R.style.Row);
			row.setText(sub == null ? id : sub.name);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CategoryItemDetailActivity.class);
					intent.putExtra("auction_GameTag", category.gameId);
					// The sub-category id is parsed as an int to become the item code, so a
					// non-numeric id throws NumberFormatException when its row is clicked.
					intent.putExtra("auction_ItemCode", Integer.parseInt(id));
					startActivity(intent);
				}
			});
			list.addView(row);
		}
		return scroll;
	}
}
