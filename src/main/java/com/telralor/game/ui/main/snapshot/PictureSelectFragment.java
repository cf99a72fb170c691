package com.telralor.game.ui.main.snapshot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks a picture ("SelectPicLimitKey" pictures at most) and answers with its file path
 * ("SelectPicKey"). The camera and the gallery are devices: this is a plain stand-in that hands
 * back a picture file it makes.
 */
public class PictureSelectFragment extends FragmentRoot {
	public static final String KEY_LIMIT = "SelectPicLimitKey";
	public static final String KEY_PICTURE = "SelectPicKey";

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.picture_select, container, false);
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle("选择图片");
		root.findViewById(R.id.picture_take).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result must be set before finish, or the caller would not receive the path.
				getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(KEY_PICTURE, makePicture(getActivity())));
				getActivity().finish();
			}
		});
		return root;
	}

	/** A picture file standing in for a photo; its path. */
	static String makePicture(Activity activity) {
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.rgb(0x90, 0xa4, 0xae));
		// The millisecond timestamp keeps calls made at different times from overwriting each
		// other's files.
		File file = new File(activity.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			return "";
		}
		return file.getAbsolutePath();
	}
}
