/*
 * Builds one screen whose single button makes a picture file and uploads it. The upload carries
 * the order number and a deliver flag, both read from the hosting activity's intent. A result code
 * of 1 ends the activity with RESULT_OK. Any other code leaves the screen open and shows a toast.
 */
package com.telralor.game.ui.main.snapshot;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.core.AmountAddRequest;
import com.telralor.game.dd.R;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;

/**
 * Takes a photo of a trade ("OrderNoKey") and uploads it as evidence; with "DeliverKey" the upload
 * also confirms the delivery. The camera is a device: the photo comes from the picture stand-in.
 */
public class SnapshotFragment extends FragmentRoot {

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.picture_select, container, false);
		ActionBarHelper bar = new ActionBarHelper(getActivity());
		bar.init();
		bar.setTitle("拍照留证");
		((TextView) root.findViewById(R.id.picture_take)).setText("拍照并上传");
		root.findViewById(R.id.picture_take).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		return root;
	}

	/**
	 * The request is built and sent anew on each button press, so every press uploads a newly made
	 * picture file.
	 */
	private void upload() {
		AmountAddRequest request = new AmountAddRequest();
		request.setUrl(ApiRequest.baseUrl + "/mall/index.php/order/upload_snapshot");
		request.setCompress(true);
		// Sets the request's file size limit to 300 * 1024 = 307200 bytes, with compression
		// switched on just above.
		request.setMaxFileSize(300 * 1024);
		request.addParam("orderno", getActivity().getIntent().getStringExtra("OrderNoKey"));
		// The flag travels as the string "1" or "0", and a missing extra counts as false, so it is
		// sent as "0".
		request.addParam("deliver", getActivity().getIntent().getBooleanExtra("DeliverKey", false) ? "1" : "0");
		request.addFile(PictureSelectFragment.makePicture(getActivity()));
		// The loading view goes up before sending and is hidden first thing in the callback,
		// whatever the result.
		showLoading(true, false);
		request.setCallback(new HttpClient.ResultCallback() {
			@Override
			public void onResult(int resultCode, String message) {
				hideLoading();
				// Only result code 1 counts as success, and the caller then gets RESULT_OK with no
				// data.
				if (resultCode == 1) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				} else {
					// An empty server message falls back to a generic upload-failed text, and the
					// screen stays open for another try.
					ToastUtil.show(getActivity(), message.length() > 0 ? message : "上传失败");
				}
			}
		});
		request.send();
	}
}
