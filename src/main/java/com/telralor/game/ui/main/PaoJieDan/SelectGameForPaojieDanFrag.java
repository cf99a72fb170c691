/*
 * A game picker whose heading depends on the Mode_Key argument, which is 0 when there are no
 * arguments. The SimplePage content is put at the top of the select_game_jiedan layout, and the
 * three game rows are matched by position to the codes in GAMES. In mode 0 the rows are shown, and
 * a click opens JieDanGoodsTabView in a CommonFragmentActivity with the row's game as "game". In
 * any other mode the rows are hidden.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.dd.R;
import com.telralor.game.roots.SimplePage;

/**
 * Picks the game whose jobs to take (Mode_Key 0) or to hand out (1). Taking jobs opens the job
 * tabs of the game (JieDanGoodsTabView, extra "game"; League of Legends is the empty game).
 */
public class SelectGameForPaojieDanFrag extends SimplePage {
	private static final int[] ROWS = {R.id.jiedan_game_lol, R.id.jiedan_game_glory, R.id.jiedan_game_wow};
	/**
	 * Must stay in step with ROWS: the row at index i sends GAMES[i].
	 */
	private static final String[] GAMES = {"", "glory", "wow"};

	public SelectGameForPaojieDanFrag() {
		super("选择游戏", "");
	}

	@Override
	protected String getText() {
		return getMode() == 0 ? "选择要接单的游戏" : "选择要抛单的游戏";
	}

	private int getMode() {
		return getArguments() == null ? 0 : getArguments().getInt("Mode_Key", 0);
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup page = (ViewGroup) inflater.inflate(R.layout.select_game_jiedan, container, false);
		page.addView(super.onCreateContentView(inflater, page, savedInstanceState), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		for (int i = 0; i < ROWS.length; i++) {
			final String game = GAMES[i];
			View row = page.findViewById(ROWS[i]);
			row.setVisibility(getMode() == 0 ? View.VISIBLE : View.GONE);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = CommonFragmentActivity.createIntent(getActivity(), JieDanGoodsTabView.class.getName());
					intent.putExtra("game", game);
					startActivity(intent);
				}
			});
		}
		return page;
	}
}
