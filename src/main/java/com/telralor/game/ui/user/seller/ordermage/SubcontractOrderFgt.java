/*
 * Lets a seller pass an order on to another user with a price and two deposits, or cancel an
 * existing pass. canEdit is worked out at creation from the order's subcontract uuid and state,
 * and it decides the title, which fields stay editable and which of the two buttons is shown. In
 * edit mode submitSubcontract checks the account, price and deposits before posting them; in
 * cancel mode cancelSubcontract posts the order number with the detain choice from DepositPanel.
 * Both replies hide the loading view, show a toast, and close the screen when resultCode is 1.
 */
package com.telralor.game.ui.user.seller.ordermage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ui.PriceEdit;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.core.order.deposit.DepositType;
import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.ui.user.seller.sellgoods.DepositPanel;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.util.CheckUtil;
import com.telralor.game.utils.IntParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
外派或取消外派界面
 */
@SuppressLint("ValidFragment")
public class SubcontractOrderFgt extends FragmentRoot {

	/**
	 * Recomputed in onCreateContentView before initTitle and showOrderInfo, which both read it.
	 */
	boolean canEdit = true;
	OrderInfo order = null;
	View rootView = null;

	DepositPanel depositPanel = null;
	/**
	 * Filled in onCreateContentView before showOrderInfo uses them for the field labels and the
	 * validation toasts.
	 */
	String ddsafeDepositLabel = null;
	String completeDepositLabel = null;
	
	public SubcontractOrderFgt(OrderInfo orderInfo) {
		this.order = orderInfo;
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.subcontract_order_fgt, container, false);
		
		// Editing is allowed when there is no subcontract yet or its state is 0 or 3; for example
		// a state of 2 with a uuid opens the screen in cancel mode.
		if (order.subcontractUuid.length() == 0 || order.subcontractState == 0 || order.subcontractState == 3) {
			canEdit = true;
		} else {
			canEdit = false;
		}
		
		// 抵押金
		ddsafeDepositLabel = DepositType.getName(DepositType.DDSAFE) ;
		// Both labels must be set before showOrderInfo, which builds the field captions from them.
		completeDepositLabel = DepositType.getName(DepositType.COMPLETE);
		
		initTitle();
		showOrderInfo();
		
		return rootView;
	}
	
	void showOrderInfo() {
		
        TextView orderNo = (TextView) rootView.findViewById(R.id.order_no);
        orderNo.setText(order.orderNo);
        TextView income = (TextView) rootView.findViewById(R.id.order_income);
        income.setText(order.sellerIncome + "元");
        
        TextView desDDSafeDeposit = (TextView) rootView.findViewById(R.id.subcontract_ddsafe_deposit_des);
        desDDSafeDeposit.setText(ddsafeDepositLabel + "(元)：");
        TextView desCompleteDeposit = (TextView) rootView.findViewById(R.id.subcontract_complete_deposit_des);
        desCompleteDeposit.setText(completeDepositLabel + "(元)：");

        depositPanel = new DepositPanel();
        ViewGroup depositLayout = (ViewGroup) rootView.findViewById(R.id.detain_subcontract_deposit_ll);
        depositPanel.bind(depositLayout, depositLayout, null);

		Button btnSubcontract = (Button) rootView.findViewById(R.id.subcontract_btn);
		Button btnCancelSubcontract = (Button) rootView.findViewById(R.id.cancel_subcontract_btn);
		// Detain starts off and is switched on below only for an existing subcontract in state 2.
		depositPanel.setDetain(false);
		
		// An existing subcontract prefills the account, price and deposits from the order.
		if (order.subcontractUuid.length() > 0) {
			TextView accountId = (TextView) rootView.findViewById(R.id.subcontract_accid_et);
			accountId.setText(order.subcontractUserId);
			if (!canEdit) {
				accountId.setEnabled(false);
			}
			
	        TextView price = (TextView) rootView.findViewById(R.id.subcontract_price_et);
	        price.setText(IntParser.format(order.subcontractIncome, false));
	        // The price field is always locked for an existing subcontract, while account and
	        // deposits are locked only in cancel mode.
	        price.setEnabled(false);
	        
	        TextView ddsafeDeposit = (TextView) rootView.findViewById(R.id.subcontract_ddsafe_deposit_et);
	        ddsafeDeposit.setText(IntParser.format(order.subcontractDepositDdSafe, false));
	        
	        TextView completeDeposit = (TextView) rootView.findViewById(R.id.subcontract_complete_deposit_et);
	        completeDeposit.setText(IntParser.format(order.subcontractDepositComplete, false));

			if (!canEdit) {
		        ddsafeDeposit.setEnabled(false);
		        completeDeposit.setEnabled(false);
			}
	        
			if (order.subcontractState == 2) {
				depositPanel.setDetain(true);
			}

		}

		// 外派
		btnSubcontract.setOnClickListener(new SubcontractConfirmListener(this));

		// 取消
		btnCancelSubcontract.setOnClickListener(new CancelSubcontractListener(this));

		// Exactly one of the two buttons is visible: outsource in edit mode, cancel otherwise.
		btnSubcontract.setVisibility(canEdit ? View.VISIBLE : View.GONE);
		btnCancelSubcontract.setVisibility(canEdit ? View.GONE : View.VISIBLE);

	}

	@Override
	public void onRefresh(int mode) {
		
		initTitle();
	}
	
	void initTitle() {
		ActionBarHelper titleBar = new ActionBarHelper(getActivity());
		titleBar.showBackButton();
		// The title follows canEdit, so it must be computed before this runs.
		if (canEdit) {
			titleBar.setTitle("外派给其他用户");
		} else {
			titleBar.setTitle("取消外派");
		}
		titleBar.setRightButtonVisible(false);
	}
	
	// 提交外派
	void submitSubcontract() {
		
		String accountId = ((EditText)rootView.findViewById(R.id.subcontract_accid_et)).getText().toString();
    	// The account is checked by CheckUtil before anything else.
    	if (!CheckUtil.isValidAccount(accountId)) {
    		ToastUtil.show(getActivity(),"账号输入有误！");
    		return ;
    	}
    	
    	// Handing the order to the signed-in user's own account is refused.
    	if (GameApp.getUserManager(getActivity()).getUserInfo().accountName.equals(accountId)) {
    		ToastUtil.show(getActivity(), "不能外派给自己！");
    		return ;
    	}

		String subcontractIncome = ((PriceEdit)rootView.findViewById(R.id.subcontract_price_et)).getText().toString();
		String ddsafeDeposit = ((PriceEdit)rootView.findViewById(R.id.subcontract_ddsafe_deposit_et)).getText().toString();
		String completeDeposit = ((PriceEdit)rootView.findViewById(R.id.subcontract_complete_deposit_et)).getText().toString();
		
		// An empty price or a value of zero or less is refused.
		if (subcontractIncome.isEmpty() || Double.valueOf(subcontractIncome) <= 0) {
			ToastUtil.show(getActivity(),"外派价格有误！");
	    		return ;
		}
		
		// With a seller income of 50 an entered price of "60" is refused.
		if (Double.valueOf(subcontractIncome) > order.sellerIncome) {
			ToastUtil.show(getActivity(),"外派价格不能大于，实际所得！");
	    		return ;
		}
		
		// Deposits may be zero; only negative values are refused.
		if (IntParser.toDouble(ddsafeDeposit) < 0) {
			ToastUtil.show(getActivity(),ddsafeDepositLabel + "有误！");
    		return ;
		}
		
		if (IntParser.toDouble(completeDeposit) < 0) {
			ToastUtil.show(getActivity(),completeDepositLabel + "有误！");
    		return ;
		}

		showLoading(true, false);
		
        String url = ApiRequest.baseUrl + "/mall/index.php/studioMage/subcontract_order2";
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("orderno", order.orderNo));
        params.add(new BasicNameValuePair("buyer_uuid", order.buyerUuid));
        params.add(new BasicNameValuePair("subcontractuserid", accountId));
        // The price goes as typed, while both deposits are reformatted by IntParser.format.
        params.add(new BasicNameValuePair("subcontract_income", subcontractIncome));
        params.add(new BasicNameValuePair("subcontract_deposit_ddsafe", IntParser.format(ddsafeDeposit, false)));
        params.add(new BasicNameValuePair("subcontract_deposit_complete", IntParser.format(completeDeposit, false)));
        
        GameApp.getHttpClient(getActivity()).post(url, params, true, new SubcontractResultCallback(this));
	}
	
	// 取消外派
	final void cancelSubcontract() {
		
		showLoading(true, false);

		// The detain choice comes from the panel, which showOrderInfo switched on for state 2.
		boolean detainSubcontract = depositPanel.isDetain();
        String url = ApiRequest.baseUrl + "/mall/index.php/order/cancel_subcontract_order";
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("orderno", order.orderNo));
        params.add(new BasicNameValuePair("detain_subcontract", detainSubcontract?"1":"0"));
        
        GameApp.getHttpClient(getActivity()).post(url, params, true, new CancelSubcontractResultCallback(this));
		
	}
	

	static class SubcontractConfirmListener implements View.OnClickListener {
		private final SubcontractOrderFgt fgt;

		SubcontractConfirmListener(SubcontractOrderFgt fgt) {
			this.fgt = fgt;
		}

		public void onClick(View v) {
			fgt.submitSubcontract();
		}
	}

	static class CancelSubcontractListener implements View.OnClickListener {
		private final SubcontractOrderFgt fgt;

		CancelSubcontractListener(SubcontractOrderFgt fgt) {
			this.fgt = fgt;
		}

		public void onClick(View v) {
			fgt.cancelSubcontract();
		}
	}

	static class SubcontractResultCallback implements HttpClient.ResultCallback {
		private final SubcontractOrderFgt fgt;

		SubcontractResultCallback(SubcontractOrderFgt fgt) {
			this.fgt = fgt;
		}

		/**
		 * On success shows the fixed outsourced text and closes; on failure shows the server
		 * message as is.
		 */
		public void onResult(int resultCode, String message) {
			fgt.hideLoading();
			ToastUtil.show(fgt.getActivity(), resultCode == 1 ? "已外派" : message);
			if (resultCode == 1) {
				fgt.getActivity().onBackPressed();
			}
		}
	}

	static class CancelSubcontractResultCallback implements HttpClient.ResultCallback {
		private final SubcontractOrderFgt fgt;

		CancelSubcontractResultCallback(SubcontractOrderFgt fgt) {
			this.fgt = fgt;
		}

		/**
		 * On success shows the cancelled text and closes; on failure shows the server message as
		 * is.
		 */
		public void onResult(int resultCode, String message) {
			fgt.hideLoading();
			ToastUtil.show(fgt.getActivity(), resultCode == 1 ? "已取消外派" : message);
			if (resultCode == 1) {
				fgt.getActivity().onBackPressed();
			}
		}
	}
}
