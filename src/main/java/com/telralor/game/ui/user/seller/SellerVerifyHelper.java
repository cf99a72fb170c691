/*
 * Checks the user's real-name verification before a seller action. A verified user goes straight
 * to onVerified(true); any other user sees a confirm dialog that offers to open the personal info
 * page.
 */
package com.telralor.game.ui.user.seller;

import android.support.v4.app.Fragment;
import android.view.View;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.ui.common.ConfirmDialog;
import com.telralor.game.ui.user.PersonalInfoManageFgt;

/** Seller verification: a verified user passes at once; others are asked to verify first. */
public class SellerVerifyHelper {
	public interface SellerVerifyListener {
		void onVerified(boolean passed);

		void onCanceled(boolean passed);
	}

	public static boolean isVerified() {
		return GameApp.getUserManager(null).getUserInfo().isVerified();
	}

	/**
	 * The anchor is only passed on to show the dialog. Confirming opens PersonalInfoManageFgt and
	 * reports onVerified(false), because the user is not verified yet. Cancelling reports
	 * onCanceled(false).
	 */
	public static void showVerifyDialog(final Fragment fragment, View anchor, final SellerVerifyListener listener) {
		if (isVerified()) {
			listener.onVerified(true);
			return;
		}
		new ConfirmDialog(fragment.getActivity(), "您还没有完成实名认证, 现在去认证?", new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				CommonFragmentActivity.startFragment(fragment.getActivity(), PersonalInfoManageFgt.class.getName());
				listener.onVerified(false);
			}

			@Override
			public void onCancel() {
				listener.onCanceled(false);
			}
		}).show(anchor);
	}
}
