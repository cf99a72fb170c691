/*
 * A fixed page naming the account, reminder and about sections.
 */
package com.telralor.game.ui.user;

import com.telralor.game.roots.SimplePage;

/** 设置. */
public class PersonalSetFgt extends SimplePage {
	public PersonalSetFgt() {
		super("设置", "账号与安全、消息提醒、关于我们");
	}
}
