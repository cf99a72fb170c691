/*
 * Shows one full-screen loading dialog with a message text. The dialog is kept in a single static
 * field, so show first cancels any dialog already open and dismiss cancels the current one. Both
 * work on Android views and so belong on the UI thread.
 */
package com.telralor.game.chongnengbase;

import android.app.Dialog;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.dd.R;

public class LoadingDialog {

	public static final String LOADING_TEXT = "加载中...";
	private static Dialog dialog;
	
	public static void show(Context context, String tips) {
		dismiss();
		try {
			dialog = new Dialog(context, R.style.myDialog);
			dialog.setContentView(R.layout.loading_fullscreen);
			RelativeLayout dialogLayout = (RelativeLayout)dialog.findViewById(R.id.dialog);
			TextView txtMessage = (TextView)dialog.findViewById(R.id.message); 
			txtMessage.setText(tips);
			// An alpha of 120 out of 255 makes the layout background partly see-through.
			dialogLayout.getBackground().setAlpha(120);
			
			dialog.setCancelable(true);	
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dismiss() {
		if(dialog != null)dialog.cancel();
	}
}
