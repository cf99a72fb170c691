/*
 * A fixed page showing the customer service contact text and working hours.
 */
package com.telralor.game.ui.user;

import com.telralor.game.roots.SimplePage;

/** 联系我们. */
public class ContactUsFgt extends SimplePage {
	public ContactUsFgt() {
		super("联系我们", "客服QQ：800012345，工作时间 9:00-19:00");
	}
}
