/*
 * Fills one main-page block with a tag from the game manager's tag list: a title view, then the
 * tag's game ids laid out four to a horizontal row with equal widths, padded with blank cells so a
 * short last row keeps the same cell width. Clicking a game shows the fragment's loading overlay
 * and asks the game manager to load that game's categories. On success it starts
 * CategoryItemDetailActivity at item code 0. setFragment must be called before bind, because bind
 * inflates every view with the fragment's activity.
 */
package com.telralor.game.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.dd.R;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.home.data.HomeDataManager;
import com.telralor.game.master.game.category.CategoryLoader;
import com.telralor.game.roots.FragmentRoot;

import java.util.ArrayList;

/** One game-tag block of the main page: the tag's title and its games, four to a row. */
public class GameTagHolder {
	public enum TagType {
		GamesTagType_Hot, GamesTagType_Other
	}

	private FragmentRoot fragment;
	/**
	 * Defaults to Other; only Hot changes anything, turning the title red (0xffe53935).
	 */
	private TagType tagType = TagType.GamesTagType_Other;

	public void setFragment(FragmentRoot fragment) {
		this.fragment = fragment;
	}

	public void setTagType(TagType tagType) {
		this.tagType = tagType;
	}

	/** Fills the block viewId of root with the tag at tagIndex; hides it when there is none. */
	public void bind(View root, int viewId, int tagIndex) {
		LinearLayout block = (LinearLayout) root.findViewById(viewId);
		// Clearing first lets bind run again on the same block without doubling the title and
		// rows.
		block.removeAllViews();
		HomeDataManager tags = GameApp.getGameManager(null).getTagList();
		HomeDataManager.GameCategory tag = tags.getCategory(tagIndex);
		// A missing tag, or one with no id list, hides the whole block rather than showing a bare
		// title.
		if (tag == null || tag.getGameIds() == null) {
			block.setVisibility(View.GONE);
			return;
		}
		block.setVisibility(View.VISIBLE);
		TextView title = (TextView) View.inflate(fragment.getActivity(), R.layout.game_tag_title, null);
		title.setText(tag.getTitle());
		if (tagType == TagType.GamesTagType_Hot) {
			title.setTextColor(0xffe53935);
		}
		block.addView(title);
		ArrayList<String> ids = tag.getGameIds();
		LinearLayout row = null;
		for (int i = 0; i < ids.size(); i++) {
			// A new row starts at each index divisible by four: ten ids start rows at 0, 4 and 8.
			if (i % 4 == 0) {
				row = new LinearLayout(fragment.getActivity());
				block.addView(row);
			}
			TextView game = (TextView) View.inflate(fragment.getActivity(), R.layout.game_tag_item, null);
			game.setText(tags.getDataItemTitle(ids.get(i)));
			// The id is kept as the view's tag so the one shared openGame listener can tell which
			// game was clicked.
			game.setTag(ids.get(i));
			game.setOnClickListener(openGame);
			// Width 0 with weight 1 splits each row into equal quarters, whatever the text length.
			row.addView(game, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// Pads the last row. With 10 ids, 10 % 4 is 2, so cells 2 and 3 get blank views. A count
		// that is a multiple of four, zero included, adds no padding, so an empty list touches no
		// row.
		for (int i = ids.size() % 4; i != 0 && i < 4; i++) {
			row.addView(new View(fragment.getActivity()), new LinearLayout.LayoutParams(0, 1, 1));
		}
	}

	/**
	 * A game opens its catalogue: the game's data file is loaded (once), then the category screen
	 * starts on the game's root category (code 0).
	 */
	private final View.OnClickListener openGame = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String gameId = (String) v.getTag();
			fragment.showLoading(true, false);
			GameApp.getGameManager(null).loadCategories(gameId, new CategoryLoader.LoadListener() {
				@Override
				public boolean isActive() {
					// Tells the loader whether the fragment is still active.
					return fragment.isActive();
				}

				@Override
				public void onLoaded(String game, boolean ok) {
					fragment.hideLoading();
					// Loading can report ok and still leave no categories for the game; both cases
					// end in the failure toast.
					if (!ok || GameApp.getGameManager(null).getCategories(game) == null) {
						ToastUtil.show(fragment.getActivity(), "游戏数据加载失败");
						return;
					}
					Intent intent = new Intent(fragment.getActivity(), CategoryItemDetailActivity.class);
					intent.putExtra("auction_GameTag", game);
					intent.putExtra("auction_ItemCode", 0);
					fragment.startActivity(intent);
				}
			});
		}
	};
}
