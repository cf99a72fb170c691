/*
 * A fixed page showing the messages title and a no-new-messages text.
 */
package com.telralor.game.ui.user;

import com.telralor.game.roots.SimplePage;

/** 我的消息. */
public class PersonalMsgFgt extends SimplePage {
	public PersonalMsgFgt() {
		super("我的消息", "暂无新消息");
	}
}
