/*
 * Lets the buyer dispute one exception record as invalid by typing a reason and sending it along
 * with the record's id. OrderExceptionHistory creates the fragment and sets the id through
 * setExceptionId before opening it. The submit button reads the reason and posts both fields, and
 * ReportResultListener closes the screen on a success code. A text watcher keeps a running count
 * of the typed characters under the input.
 */
package com.telralor.game.ui.user.order_exception;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.user.PersonalInfoManageFgt;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

public class ReportInvalidException extends FragmentRoot {
	private static final Logger LOG = Logger.getLogger(PersonalInfoManageFgt.class);

	public void setExceptionId(String exceptionId) {
		this.exceptionId = exceptionId;
		
	}

	public ReportInvalidException() {
		super(LOG);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.contentView = inflater.inflate(R.layout.report_exception_invalid, null);
		this.initTitleBar();
		this.initViews();
		return contentView;
	}
	
	@Override
	public void onRefresh(int currentFragmentIndex) {
		this.initTitleBar();
	}
	
	void initTitleBar() {
		ActionBarHelper titleBar = new ActionBarHelper(getActivity());
		titleBar.setTitle("无效的异常");
		titleBar.showBackButton();
		// This screen has no right-hand action, so the button is hidden.
		titleBar.setRightButtonVisible(false);
	}
	
	private void initViews() {
		final TextView tipView = (TextView)this.contentView.findViewById(R.id.input_tip);
		final EditText inputView = (EditText)this.contentView.findViewById(R.id.feeback_info);
		// The watcher is attached before any typing, so the count tracks every edit from the
		// start.
		inputView.addTextChangedListener(new ReasonTextWatcher(this, inputView, tipView));
		Button feedbackBtn = (Button) contentView.findViewById(R.id.feedback_btn);
		feedbackBtn.setOnClickListener(new FeedbackClickListener(this));
	}
	
	/**
	 * An empty reason is refused locally with a toast and nothing is sent; any non-empty text,
	 * even spaces, goes through.
	 */
	void submitReport() {
		EditText reasonInput = (EditText) contentView.findViewById(R.id.feeback_info);
		String reason = reasonInput.getText().toString();
		if (0 == reason.length()) {
			ToastUtil.show(this.getActivity(), "请填写原因");
			return;
		}
		
		String url = ApiRequest.baseUrl + "/mall/index.php/Order_exception/report";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// exceptionId comes from setExceptionId; the caller only opens this screen for a record
		// with a non-empty id.
		params.add(new BasicNameValuePair("exception_id", exceptionId));
		params.add(new BasicNameValuePair("reason", (null == reason ? "" : reason)));
		GameApp.getHttpClient(this.getActivity()).post(url, params, true, new ReportResultListener(this));
	}

	// 数据
	String exceptionId;

	View contentView;

	/** The tip under the input counts what was typed. */
	static class ReasonTextWatcher implements TextWatcher {
		private final TextView tip;

		ReasonTextWatcher(ReportInvalidException fgt, EditText input, TextView tip) {
			this.tip = tip;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Counts the characters in the whole field, e.g. typing "abc" shows "已输入3字".
			tip.setText("已输入" + s.length() + "字");
		}
	}

	static class FeedbackClickListener implements View.OnClickListener {
		private final ReportInvalidException fgt;

		FeedbackClickListener(ReportInvalidException fgt) {
			this.fgt = fgt;
		}

		@Override
		public void onClick(View v) {
			fgt.submitReport();
		}
	}

	static class ReportResultListener implements HttpClient.ResultCallback {
		private final ReportInvalidException fgt;

		ReportResultListener(ReportInvalidException fgt) {
			this.fgt = fgt;
		}

		@Override
		public void onResult(int resultCode, String message) {
			// A reply that arrives after the fragment is no longer active is dropped, so neither
			// the toast nor the back navigation runs against a detached screen.
			if (!fgt.isActive()) {
				return;
			}
			// Code 1 is success: the server's message is shown if it has one, else a default, and
			// the screen goes back; any other code shows the server message and stays open so the
			// reason can be edited.
			if (resultCode == 1) {
				ToastUtil.show(fgt.getActivity(), message.length() > 0 ? message : "举报已提交");
				fgt.getActivity().onBackPressed();
			} else {
				ToastUtil.show(fgt.getActivity(), message);
			}
		}
	}
}
