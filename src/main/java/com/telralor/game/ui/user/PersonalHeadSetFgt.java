/*
 * A fixed page that asks the user to choose an avatar.
 */
package com.telralor.game.ui.user;

import com.telralor.game.roots.SimplePage;

/** 设置头像. */
public class PersonalHeadSetFgt extends SimplePage {
	public PersonalHeadSetFgt() {
		super("设置头像", "选择一个头像");
	}
}
