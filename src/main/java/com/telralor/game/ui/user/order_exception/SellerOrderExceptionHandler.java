package com.telralor.game.ui.user.order_exception;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.net.AdjustPriceRequest;
import com.telralor.game.net.AmountAddRequest;
import com.telralor.game.net.AppConfig;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.main.TitleBar;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.ui.user.player.OrderInfo;

/*
 * 出现异常，卖家处理部分
 * 
 * */

@SuppressLint("ValidFragment")
 public class SellerOrderExceptionHandler extends FragmentRoot {

	/**
	 * Selects which of the two values getParamValue returns.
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
		this.exceptionType = type;
		this.exceptionText = exceptionText;
	}

	@Override
	public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		this.contentView = inflater.inflate(R.layout.order_exception_upload_pic, container, false);

		initTitleBar();

		this.initViews();

		this.bindListeners();

		// The check runs as soon as the view exists, before the user picks a picture.
		this.checkException();

		return this.contentView;
	}

	void initViews() {
		// (1)单号
		TextView tv = (TextView) this.contentView.findViewById(R.id.order_no);
		tv.setText(this.order.orderNo);

		// (2)内容
		tv = (TextView) this.contentView.findViewById(R.id.order_exception);
		tv.setText(this.exceptionText);
		
		this.addPicButton = (ImageView) this.contentView.findViewById(R.id.pic_add);
		this.deletePicButton = (ImageView) this.contentView.findViewById(R.id.pic_del);
		this.picView = (LoadingImageView) this.contentView.findViewById(R.id.pic_view);

		this.addPicButton.setVisibility(View.VISIBLE);
	}

	private void bindListeners() {
		View btnOk = this.contentView.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new UploadOkClickListener(this));
		
		this.addPicButton.setOnClickListener(new AddPictureClickListener(this));
		this.deletePicButton.setOnClickListener(new DeletePictureClickListener(this));
	}

	final void pickPicture() {
		Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
		intent.putExtra("SelectPicLimitKey", 1);
		// 4097 ties this launch to the requestCode test in onActivityResult; change both together.
		// At most one picture is allowed.
		startActivityForResult(intent, 4097);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4097) {
			if (resultCode == Activity.RESULT_OK) {
				// 显示选择的图片.
				String fileUri = data.getStringExtra("SelectPicKey");
				showPicture(fileUri);
			} 
		}
	}
	private void showPicture(String fileUri) {
		if (fileUri != null && fileUri.length() > 0) {
			this.setPicVisible(true);
			this.picView.loadImage(fileUri, false);
		}
	}

	/**
	 * Only hides the picture; picView keeps its old uri, which is why submit also checks
	 * visibility.
	 */
	final void removePicture() {
		this.setPicVisible(false);
	}

	private void setPicVisible(boolean bVisible) {
		if (bVisible) {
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
	public void onCurrentFragmentChanged(int currentFragmentIndex) {
		this.initTitleBar();
	}

	void initTitleBar() {
		TitleBar titleBar = new TitleBar(this.getActivity());
		titleBar.showBackButton();
		titleBar.setTitle("代练异常处理");
		titleBar.setRightButtonVisible(false);
	}

	/**
	 * Maps the exception type to an endpoint and a numeric type code, e.g. TYPE_LACK gives
	 * ".../add_no_ad_ap" and "4". Unlisted types give "" and the bare directory URL.
	 */
	String getParamValue(UploadParam param) {
		String strValue = "";
		String strUrl = AppConfig.ServerConfig.baseUrl + "/mall/index.php/Order_exception/";
		
		if (this.exceptionType == SellerOrderExceptionSelectFrag.TYPE_LOCK) {
			strUrl += "add_login_safe";
			strValue = "2";
		} else if (this.exceptionType == SellerOrderExceptionSelectFrag.TYPE_LACK) {
			strUrl += "add_no_ad_ap";
			strValue = "4";
		} else if (this.exceptionType == SellerOrderExceptionSelectFrag.TYPE_PLAYED) {
			strUrl += "add_buyer_online";
			strValue = "3";
		} else if (this.exceptionType == SellerOrderExceptionSelectFrag.TYPE_MAINTAIN) {
			strUrl += "add_game_weihu";
			strValue = "5";
		}
		
		if (param == UploadParam.UploadParam_Url) {
			return strUrl;
		} else {
			return strValue;
		}
	}
	
	private void checkException() {
		this.showLoading(true, false);

		String strUrl = AppConfig.ServerConfig.baseUrl + "/mall/index.php/Order_exception/check_exception";
		AdjustPriceRequest rq = new AdjustPriceRequest(strUrl, true, 1);
		rq.addParam("orderno", order.orderNo);
		rq.addParam("type", this.getParamValue(UploadParam.UploadParam_Type));
		rq.setResultListener(new CheckExceptionListener(this));
		rq.execute();
	}
	
	// 提交图片
	void submit() {
		// Both checks are needed: a removed picture stays loaded but hidden.
		if (this.picView.getVisibility() != View.VISIBLE || this.picView.getUri().length() == 0) {
			ToastUtil.show(this.getActivity(), "请上传一张图片!");
			return;
		}
		
		final View btnOk = this.contentView.findViewById(R.id.btn_ok);
		// Disabled to stop double submission while uploading.
		btnOk.setEnabled(false);
		
		String strUrl = this.getParamValue(UploadParam.UploadParam_Url);
		AmountAddRequest rq = new AmountAddRequest();
		rq.setUrl(strUrl);
		rq.setCompress(true);
		// 300 * 1024 = 307200 bytes, applied with compression enabled.
		rq.setMaxFileSize(300 * 1024); // 300K
		rq.addParam("orderno", this.order.orderNo);
		rq.addParam("type", this.getParamValue(UploadParam.UploadParam_Type));
		rq.addFile(this.picView.getUri());
		rq.setResultListener(new UploadResultListener(this));
		rq.execute();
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
}
