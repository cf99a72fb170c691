package com.telralor.game.ui.main;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.game.GameDataSetter;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.search.condition.ListDataHelper;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.roots.SimplePage;
import com.telralor.game.util.FragmentNavigator;

/**
 * The goods of a category as a table, narrowed by the user's conditions and, when opened with
 * them, by chosen item ids: the plainest screen that opens, showing what it was given.
 */
public class ItemCategoryAdvancedListFragment extends SimplePage implements GameDataSetter {
	private GameCategory category;
	private NamePairsList conditionParams = new NamePairsList();
	/**
	 * Empty until openWithItems sets it.
	 */
	private String itemIds = "";
	private int itemCount;

	public ItemCategoryAdvancedListFragment() {
		super("商品列表", "");
	}

	@Override
	public Object queryInterface(String name) {
		// Only IGameDataSetter is answered; any other name gives null.
		return name.equals("IGameDataSetter") ? this : null;
	}

	@Override
	public void setGameCategory(GameCategory category) {
		this.category = category;
	}

	@Override
	public boolean isAllowed(String gameTag) {
		// Every game is allowed.
		return true;
	}

	public void setConditionParams(NamePairsList params) {
		conditionParams = params;
	}

	public String getItemIds() {
		return itemIds;
	}

	/** Opens the list over from, narrowed to the items ids (count of them). */
	public static void openWithItems(GameCategory category, ListDataHelper conditions, FragmentRoot from, String ids,
			int count, NamePairsList params, boolean flag) {
		ItemCategoryAdvancedListFragment fragment = new ItemCategoryAdvancedListFragment();
		fragment.setGameCategory(category);
		fragment.setConditionParams(params);
		fragment.itemIds = ids;
		fragment.itemCount = count;
		FragmentNavigator.open(from, fragment, 0, false);
	}

	@Override
	protected String getText() {
		// A null category leaves the first line empty. Each condition adds a "name: value" line,
		// with a missing value shown as "".
		StringBuilder text = new StringBuilder(category == null ? "" : category.name);
		for (int i = 0; i < conditionParams.size(); i++) {
			text.append("\n").append(conditionParams.getName(i)).append(": ").append(conditionParams.getValue(i, ""));
		}
		// The chosen ids are shown only for a positive count, as given. Count 2 and "101,102" show
		// "已选2项: 101,102".
		if (itemCount > 0) {
			text.append("\n已选").append(itemCount).append("项: ").append(itemIds);
		}
		return text.toString();
	}
}
