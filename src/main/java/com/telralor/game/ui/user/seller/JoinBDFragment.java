/*
 * A static simple page with the 参加BD title and one fixed line of text.
 */
package com.telralor.game.ui.user.seller;

import com.telralor.game.roots.SimplePage;

/** 参加BD. */
public class JoinBDFragment extends SimplePage {
	public JoinBDFragment() {
		super("参加BD", "参加商家推广计划");
	}
}
