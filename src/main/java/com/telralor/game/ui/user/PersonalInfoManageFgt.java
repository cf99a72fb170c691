/*
 * A fixed page asking for nickname, QQ and real-name details.
 */
package com.telralor.game.ui.user;

import com.telralor.game.roots.SimplePage;

/** 个人资料. */
public class PersonalInfoManageFgt extends SimplePage {
	public PersonalInfoManageFgt() {
		super("个人资料", "完善昵称、QQ和实名认证信息");
	}
}
