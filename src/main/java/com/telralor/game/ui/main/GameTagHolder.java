package com.telralor.game.ui.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.dd.R;
import com.telralor.game.home.data.HomeDataManager;
import com.telralor.game.roots.FragmentRoot;

import java.util.ArrayList;

/** One game-tag block of the main page: the tag's title and its games, four to a row. */
public class GameTagHolder {
	public enum TagType {
		GamesTagType_Hot, GamesTagType_Other
	}

	private FragmentRoot fragment;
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
		block.removeAllViews();
		HomeDataManager tags = GameApp.getGameManager(null).getTagList();
		HomeDataManager.GameCategory tag = tags.getCategory(tagIndex);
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
			if (i % 4 == 0) {
				row = new LinearLayout(fragment.getActivity());
				block.addView(row);
			}
			TextView game = (TextView) View.inflate(fragment.getActivity(), R.layout.game_tag_item, null);
			game.setText(tags.getDataItemTitle(ids.get(i)));
			game.setTag(ids.get(i));
			row.addView(game, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		for (int i = ids.size() % 4; i != 0 && i < 4; i++) {
			row.addView(new View(fragment.getActivity()), new LinearLayout.LayoutParams(0, 1, 1));
		}
	}
}
