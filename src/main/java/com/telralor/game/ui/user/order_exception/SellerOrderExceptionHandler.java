/*
 * Lets the seller file one kind of exception against an order, with one picture as evidence and
 * any extra fields that kind needs. Before the view is created, the caller sets the order, the
 * kind and its label, and optionally the extra fields. Creation fills the screen, builds an input
 * for each editable field, and at once asks the server through check_exception whether this kind
 * may be filed, closing the screen if it may not. The picture is picked in a separate activity and
 * comes back through onActivityResult. submit uploads it with the order number, the type code and
 * the field values to the endpoint that getParamValue chooses.
 */
package com.telralor.game.ui.user.order_exception;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.core.AdjustPriceRequest;
import com.telralor.game.core.AmountAddRequest;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.buy.ExternalInfoList;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.data.order.OrderInfo;

import java.util.ArrayList;

/*
 * 出现异常，卖家处理部分
 * 
 * */

@SuppressLint("ValidFragment")
 public class SellerOrderExceptionHandler extends FragmentRoot {

	/**
	 * Selects which of its two results getParamValue returns.
	 */
	enum UploadParam {	// 上传时参数
		UploadParam_Url,
		UploadParam_Type;
	}
	
	public void setOrder(OrderInfo order) {
		this.order = order;
	}
	
	// 异常信息
	public void setExceptionInfo(int type, String exceptionText) {
		// type is matched in getParamValue against the TYPE_ constants of
		// SellerOrderExceptionSelectFrag and the literals 9 and 8; the text is only displayed.
		this.exceptionType = type;
		this.exceptionText = exceptionText;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		this.contentView = inflater.inflate(R.layout.order_exception_upload_pic, container, false);

		initTitleBar();

		this.initViews();

		this.bindListeners();

		// Must run after initViews, because addItemParams reads the itemEdits that showItems
		// builds; run earlier, an editable field would index an empty list.
		this.checkException();

		return this.contentView;
	}

	void initViews() {
		// (1)单号
		TextView tv = (TextView) this.contentView.findViewById(R.id.order_no);
		// order must already be set; it is read without a null check.
		tv.setText(this.order.orderNo);

		// (2)内容
		tv = (TextView) this.contentView.findViewById(R.id.order_exception);
		tv.setText(this.exceptionText);
		
		this.addPicButton = (ImageView) this.contentView.findViewById(R.id.pic_add);
		this.deletePicButton = (ImageView) this.contentView.findViewById(R.id.pic_del);
		this.picView = (LoadingImageView) this.contentView.findViewById(R.id.pic_view);

		this.addPicButton.setVisibility(View.VISIBLE);
		this.showItems();
	}

	private void bindListeners() {
		View okButton = this.contentView.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new UploadOkClickListener(this));
		
		this.addPicButton.setOnClickListener(new AddPictureClickListener(this));
		this.deletePicButton.setOnClickListener(new DeletePictureClickListener(this));
	}

	final void pickPicture() {
		Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
		// The picker is limited to one picture, and 4097 is the request code that onActivityResult
		// matches.
		intent.putExtra("SelectPicLimitKey", 1);
		startActivityForResult(intent, 4097);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for this request code is read; a cancel leaves the current
		// picture untouched.
		if (requestCode == 4097) {
			if (resultCode == Activity.RESULT_OK) {
				// 显示选择的图片.
				String fileUri = data.getStringExtra("SelectPicKey");
				showPicture(fileUri);
			} 
		}
	}
	private void showPicture(String fileUri) {
		// A null or empty path leaves the screen as it was.
		if (fileUri != null && fileUri.length() > 0) {
			this.setPicVisible(true);
			this.picView.showImage(fileUri, false);
		}
	}

	/**
	 * Only hides the picture; the view may still hold the old path, which is why submit checks
	 * visibility as well.
	 */
	final void removePicture() {
		this.setPicVisible(false);
	}

	private void setPicVisible(boolean visible) {
		// The add button and the picture with its delete button are never shown together: one pair
		// is visible and the other gone.
		if (visible) {
			this.addPicButton.setVisibility(View.GONE);
			this.deletePicButton.setVisibility(View.VISIBLE);
			this.picView.setVisibility(View.VISIBLE);
		} else {
			this.addPicButton.setVisibility(View.VISIBLE);
			this.deletePicButton.setVisibility(View.GONE);
			this.picView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh(int currentFragmentIndex) {
		this.initTitleBar();
	}

	void initTitleBar() {
		ActionBarHelper titleBar = new ActionBarHelper(this.getActivity());
		titleBar.showBackButton();
		titleBar.setTitle("代练异常处理");
		titleBar.setRightButtonVisible(false);
	}

	/**
	 * Maps the exception type to an endpoint and a numeric type code, e.g. TYPE_LACK gives
	 * ".../add_no_ad_ap" and "4". The other version's server codes 9 and 8 map to themselves.
	 */
	String getParamValue(UploadParam param) {
		// Both results come from one chain, so the type code always matches the endpoint; an
		// unmatched kind gives the bare base URL and an empty type code.
		String typeCode = "";
		String url = ApiRequest.baseUrl + "/mall/index.php/Order_exception/";
		
		if (this.exceptionType == SellerOrderExceptionSelectFrag.TYPE_LOCK) {
			url += "add_login_safe";
			typeCode = "2";
		} else if (this.exceptionType == SellerOrderExceptionSelectFrag.TYPE_LACK) {
			url += "add_no_ad_ap";
			typeCode = "4";
		} else if (this.exceptionType == SellerOrderExceptionSelectFrag.TYPE_PLAYED) {
			url += "add_buyer_online";
			typeCode = "3";
		} else if (this.exceptionType == SellerOrderExceptionSelectFrag.TYPE_MAINTAIN) {
			url += "add_game_weihu";
			typeCode = "5";
		} else if (this.exceptionType == 9 || this.exceptionType == SellerOrderExceptionSelectFrag.TYPE_ADD_PRICE) {
			url += "add_chajia";
			typeCode = "9";
		} else if (this.exceptionType == 8) {
			url += "add_time";
			typeCode = "8";
		} else if (this.exceptionType == SellerOrderExceptionSelectFrag.TYPE_ACCOUNT_ERROR) {
			url += "add_password_error";
			typeCode = "1";
		}
		
		if (param == UploadParam.UploadParam_Url) {
			return url;
		} else {
			return typeCode;
		}
	}
	
	private void checkException() {
		// The loading dialog stays up until CheckExceptionListener answers.
		this.showLoading(true, false);

		String url = ApiRequest.baseUrl + "/mall/index.php/Order_exception/check_exception";
		AdjustPriceRequest request = new AdjustPriceRequest(url, true, 1);
		request.addParam("orderno", order.orderNo);
		// Sends the same type code and field values that submit sends later.
		request.addParam("type", this.getParamValue(UploadParam.UploadParam_Type));
		this.addItemParams(request);
		request.setCallback(this, new CheckExceptionListener(this));
		request.send();
	}
	
	// 提交图片
	void submit() {
		// A picture counts only when it is both visible and has a path, so one removed through
		// removePicture is not sent even if the view still holds its path.
		if (this.picView.getVisibility() != View.VISIBLE || this.picView.getUri().length() == 0) {
			ToastUtil.show(this.getActivity(), "请上传一张图片!");
			return;
		}
		
		final View okButton = this.contentView.findViewById(R.id.btn_ok);
		// Disabled to block repeat submits; UploadResultListener enables it again on any result.
		okButton.setEnabled(false);
		
		String url = this.getParamValue(UploadParam.UploadParam_Url);
		AmountAddRequest request = new AmountAddRequest();
		request.setUrl(url);
		request.setCompress(true);
		// Compression is on and files are capped at 300 * 1024 = 307200 bytes.
		request.setMaxFileSize(300 * 1024); // 300K
		request.addParam("orderno", this.order.orderNo);
		request.addParam("type", this.getParamValue(UploadParam.UploadParam_Type));
		request.addFile(this.picView.getUri());
		this.addItemParams(request);
		request.setCallback(this, new UploadResultListener(this));
		request.send();
	}

	///////////////////////////////////////////////////////////////
	// 变量

	// 请求参数
	OrderInfo order;
	int exceptionType;
	String exceptionText;
	
	// 界面元素
	View contentView;
	ImageView addPicButton;
	ImageView deletePicButton;
	LoadingImageView picView;

	/** The extra fields of the exception (e.g. the price to add); the editable ones get an input. */
	public void setItems(ArrayList<ExternalInfoList.ExternalInfoItem> items) {
		this.items = items;
	}

	private void showItems() {
		LinearLayout box = (LinearLayout) this.contentView.findViewById(R.id.exception_items);
		// Only editable fields get a row, in list order, and itemEdits keeps their inputs in that
		// same order so addItemParams can pair them back.
		this.itemEdits.clear();
		for (ExternalInfoList.ExternalInfoItem item : this.items) {
			if (!item.editable) {
				continue;
			}
			View row = LayoutInflater.from(getActivity()).inflate(R.layout.order_exception_item_edit, box, false);
			((TextView) row.findViewById(R.id.item_title)).setText(item.title);
			EditText valueEdit = (EditText) row.findViewById(R.id.item_value);
			valueEdit.setText(item.value);
			// Fields of type "int" get a numeric keyboard; every other type keeps the layout's
			// default.
			if ("int".equals(item.type)) {
				valueEdit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
			}
			box.addView(row);
			this.itemEdits.add(valueEdit);
		}
	}

	/** Sends each field as key=value, the editable ones with what was typed. */
	private void addItemParams(AdjustPriceRequest request) {
		// editIndex advances only on editable items, e.g. for items [A editable, B fixed, C
		// editable], A takes itemEdits[0], B sends its own value and C takes itemEdits[1]; a null
		// value is sent as "".
		int editIndex = 0;
		for (ExternalInfoList.ExternalInfoItem item : this.items) {
			if (item.editable) {
				item.value = this.itemEdits.get(editIndex++).getText().toString();
			}
			request.addParam(item.key, item.value == null ? "" : item.value);
		}
	}

	ArrayList<ExternalInfoList.ExternalInfoItem> items = new ArrayList<ExternalInfoList.ExternalInfoItem>();
	ArrayList<EditText> itemEdits = new ArrayList<EditText>();

	static class UploadOkClickListener implements View.OnClickListener {
		private final SellerOrderExceptionHandler fgt;

		UploadOkClickListener(SellerOrderExceptionHandler fgt) {
			this.fgt = fgt;
		}

		@Override
		public void onClick(View v) {
			fgt.submit();
		}
	}

	static class AddPictureClickListener implements View.OnClickListener {
		private final SellerOrderExceptionHandler fgt;

		AddPictureClickListener(SellerOrderExceptionHandler fgt) {
			this.fgt = fgt;
		}

		@Override
		public void onClick(View v) {
			fgt.pickPicture();
		}
	}

	static class DeletePictureClickListener implements View.OnClickListener {
		private final SellerOrderExceptionHandler fgt;

		DeletePictureClickListener(SellerOrderExceptionHandler fgt) {
			this.fgt = fgt;
		}

		@Override
		public void onClick(View v) {
			fgt.removePicture();
		}
	}

	/** The server refuses a kind that cannot be reported now; the screen then closes. */
	static class CheckExceptionListener implements HttpClient.ResultCallback {
		private final SellerOrderExceptionHandler fgt;

		CheckExceptionListener(SellerOrderExceptionHandler fgt) {
			this.fgt = fgt;
		}

		@Override
		public void onResult(int resultCode, String message) {
			// The dialog is hidden on every result; on success the screen simply stays open for
			// the upload.
			fgt.showLoading(false, false);
			if (resultCode != 1) {
				ToastUtil.show(fgt.getActivity(), message);
				fgt.getActivity().onBackPressed();
			}
		}
	}

	static class UploadResultListener implements HttpClient.ResultCallback {
		private final SellerOrderExceptionHandler fgt;

		UploadResultListener(SellerOrderExceptionHandler fgt) {
			this.fgt = fgt;
		}

		@Override
		public void onResult(int resultCode, String message) {
			// Enabled again on every result so a failed upload can be retried.
			fgt.contentView.findViewById(R.id.btn_ok).setEnabled(true);
			// Code 1 is success: the server's message or a default is shown and the screen goes
			// back; any other code shows the message and keeps the picture for another try.
			if (resultCode == 1) {
				ToastUtil.show(fgt.getActivity(), message.length() > 0 ? message : "提交成功");
				fgt.getActivity().onBackPressed();
			} else {
				ToastUtil.show(fgt.getActivity(), message);
			}
		}
	}
}
