package com.telralor.game.ui.user.seller.saleensure;

import com.telralor.game.roots.SimplePage;

/** The members of the user's studio. */
public class StudioMageFgt extends SimplePage {

	/** One studio member. */
	public static class StudioMember {
		public String uuid = "";
		public String userId = "";
		public String studioUuid = "";
		public String nickname = "";
		public String studioName = "";
		public String webName = "";

		/** The member's account, as the pickers show it last. */
		public String getAccountText() {
			// Only the user id; nickname and the other names are left out.
			return userId;
		}
	}

	public StudioMageFgt() {
		super("工作室管理", "管理工作室员工");
	}
}
