package com.telralor.game.ui.goodslist.condition;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.telralor.game.dd.R;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.roots.FragmentRoot;

/**
 * The conditions of a boosting (代练) category: the rank to start from and the rank to reach, from
 * the category's setting "ranks" (a comma list, lowest first).
 */
public class BoostConditionView extends SearchConditionView {
	private final FragmentRoot root;
	private final GameCategory category;

	public BoostConditionView(FragmentRoot root, GameCategory category) {
		this.root = root;
		this.category = category;
	}

	@Override
	protected View createView(LayoutInflater inflater, LinearLayout parent) {
		View view = inflater.inflate(R.layout.boost_condition, parent, false);
		// An empty setting gives one empty entry, not none, so both spinners still hold one row.
		String[] ranks = category.getConfig("ranks", "").split(",");
		Spinner start = (Spinner) view.findViewById(R.id.boost_start_rank);
		Spinner target = (Spinner) view.findViewById(R.id.boost_target_rank);
		start.setAdapter(new ArrayAdapter<String>(root.getActivity(), android.R.layout.simple_spinner_item, ranks));
		target.setAdapter(new ArrayAdapter<String>(root.getActivity(), android.R.layout.simple_spinner_item, ranks));
		// The target starts at the highest rank: with "a,b,c" that is index 2.
		target.setSelection(ranks.length - 1);
		return view;
	}
}
