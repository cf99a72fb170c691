/*
 * Lets a seller hand an order to one member of their studio. On creation the screen asks the
 * server for the studio's members, and only when the reply arrives are the members parsed, the
 * order number and current handler shown, and the member picker and button wired. Each picker row
 * is built from a member's nickname and account text. distributeOrder takes the text after the
 * last space of the picked row and matches it against each member's userId. The matched member's
 * uuid is posted with the order number, and a successful reply closes the screen with a back
 * press.
 */
package com.telralor.game.ui.user.seller.ordermage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.ui.user.seller.saleensure.StudioMageFgt;
import com.telralor.game.ui.user.seller.saleensure.StudioMageFgt.StudioMember;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.master.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
分配给工作室成员
*/
@SuppressLint("ValidFragment")
public class DistributeOrderToStudioMemberFgt extends FragmentRoot {

	/**
	 * Order passed in through the constructor; only its orderNo and dealPersonName are read here.
	 */
	OrderInfo order = null;
	View rootView = null;
	/**
	 * Filled only by parseMemberList, which clears it first, and read by showOrderInfo and
	 * distributeOrder.
	 */
	ArrayList<StudioMember> members = new ArrayList<StudioMageFgt.StudioMember>();
	/**
	 * Stays null until showOrderInfo finds at least one member; the button that leads to
	 * distributeOrder is wired in that same branch.
	 */
	SuperAutoComplete studioMemberInput = null;
	
	/**
	 * The order is passed straight into the constructor instead of through arguments, which is why
	 * the ValidFragment lint check is suppressed on the class.
	 */
	public DistributeOrderToStudioMemberFgt(OrderInfo orderInfo) {
		this.order = orderInfo;
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.distribute_order_to_studiomember_fgt, container, false);
		
		initTitle();
		// The request is asynchronous, so showOrderInfo runs later from the reply, not here.
		loadMemberList();
		
		return rootView;
	}
	
	void showOrderInfo() {
		
        TextView orderNo = (TextView) rootView.findViewById(R.id.order_no);
        orderNo.setText(order.orderNo);
        
        TextView distributed = (TextView) rootView.findViewById(R.id.order_deal_personal);
        // A null or empty handler name shows the not-yet-assigned placeholder instead.
        if (order.dealPersonName != null && !order.dealPersonName.isEmpty()) {
        	distributed.setText(order.dealPersonName);
        } else {
        	distributed.setText("还未分派");
        }
        
        int memberCount = members.size();
        // With no members the screen shows a toast and wires neither the picker nor the distribute
        // button.
        if (memberCount <= 0) {
        	ToastUtil.show(getActivity(),"工作室中没有员工，请先添加！");
        } else {
        	String[] items = new String[memberCount];
        	for (int i = 0;i < memberCount;++i) {
        		StudioMember member = members.get(i);
        		// A member with nickname "A" and account text "B" gives the row "A   B", with
        		// three spaces between.
        		items[i] = member.nickname + "   " + member.getAccountText();
        	}
        	
        	studioMemberInput = (SuperAutoComplete) rootView.findViewById(R.id.studio_member_accid);
        	studioMemberInput.setShowAllListAlways(true);
        	studioMemberInput.setItems(items, null);
        	// Preselecting the first row means the input already holds a member when the screen
        	// opens.
        	studioMemberInput.setText(items[0]);
        	
        	// The watcher is added after the first row is set, so that initial text does not pass
        	// through it.
        	studioMemberInput.addTextChangedListener(new MemberInputWatcher(this));

    		// 分配给员工
    		Button btnDistribute = (Button) rootView.findViewById(R.id.distribute_btn);
    		btnDistribute.setOnClickListener(new DistributeClickListener(this));
        }
        
	}
	
	/*
	加载员工列表
	 */
	void loadMemberList() {

		// Both branches of MemberListCallback hide this loading view again.
		showLoading(true, false);

        String url = ApiRequest.baseUrl + "/mall/index.php/mallvip/studio_member_list";
        
        GameApp.getHttpClient(getActivity()).request(url, null, null, true, new MemberListCallback(this));
	}
	
	// 解析加载到的员工列表
	void parseMemberList(String data) {

		try {		
			// Clearing first keeps a repeated load from adding the same members twice.
			members.clear();

			JSONObject response = new JSONObject(data);
			// When the reply is not a success the list stays empty, and showOrderInfo below then
			// shows the empty-studio toast.
			if (ApiRequest.isSuccess(response)) {
				JSONArray items = response.getJSONArray("items");
				int itemCount = items.length();
				for (int i = 0;i < itemCount;++i) {
					JSONObject memberJson = items.getJSONObject(i);
					// Only entries whose state is 2 become members; all others never reach the
					// picker.
					if (JsonFields.getInt(memberJson, "state") == 2) {
						StudioMember member = new StudioMember();
						member.uuid = JsonFields.getString(memberJson, "uuid");
						member.userId = JsonFields.getString(memberJson, "userid");
						member.studioUuid = JsonFields.getString(memberJson, "studio_uuid");
						member.nickname = JsonFields.getString(memberJson, "nickname");
						member.studioName = JsonFields.getString(memberJson, "studio_name");
						member.webName = JsonFields.getString(memberJson, "webname");

						members.add(member);
					}
				}
			}
			// Runs for both successful and unsuccessful replies, since it sits after the success
			// check.
			showOrderInfo();
			
		} catch (JSONException e) {
			// A malformed reply leaves the screen without order info and without a picker, and
			// says the list failed to load.
			e.printStackTrace();
			ToastUtil.show(getActivity(), "员工列表加载失败");
		}
		
	}
	
	void initTitle() {
		ActionBarHelper titleBar = new ActionBarHelper(getActivity());
		titleBar.showBackButton();
		titleBar.setTitle("分派给工作室员工");
		titleBar.setRightButtonVisible(false);
	}
	
	@Override
	public void onRefresh(int mode) {
		// A refresh only rebuilds the title bar; the member list is not requested again.
		initTitle();
	}
	
	// 分配给员工
	void distributeOrder() {
		
		String selected = studioMemberInput.getText().toString();
		// For "Tom   1001" the last space is found and the substring after it is "1001"; with no
		// space lastIndexOf gives -1, so the whole text is used.
		int posSpace = selected.lastIndexOf(' ');
		String userid = selected.substring(posSpace + 1);
		
		StudioMember member = null;
		int memberCount = members.size();
		for (int i = 0;i < memberCount;++i) {
			StudioMember candidate = members.get(i);
			if (candidate.userId.equals(userid)) {
				member = candidate;
				break;
			}
		}
		
		// When no member's userId matches, the method returns without a message and without
		// sending anything.
		if (member == null) {
			return ;
		}
			
		showLoading(true, false);
		
        String url = ApiRequest.baseUrl + "/mall/index.php/studioMage/distribute_order";
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("orderno", order.orderNo));
        params.add(new BasicNameValuePair("memberuuid", member.uuid));
        
        // The reply is handled by DistributeOrderCallback, which hides the loading view shown just
        // above.
        GameApp.getHttpClient(getActivity()).post(url, params, true, new DistributeOrderCallback(this));
	}
	

	/**
	 * Enables the distribute button only while the picker text is non-empty.
	 */
	static class MemberInputWatcher implements android.text.TextWatcher {
		private final DistributeOrderToStudioMemberFgt fgt;

		MemberInputWatcher(DistributeOrderToStudioMemberFgt fgt) {
			this.fgt = fgt;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(android.text.Editable s) {
			fgt.rootView.findViewById(R.id.distribute_btn).setEnabled(s.length() > 0);
		}
	}

	static class DistributeClickListener implements View.OnClickListener {
		private final DistributeOrderToStudioMemberFgt fgt;

		DistributeClickListener(DistributeOrderToStudioMemberFgt fgt) {
			this.fgt = fgt;
		}

		public void onClick(View v) {
			fgt.distributeOrder();
		}
	}

	static class MemberListCallback implements HttpClient.StringCallback {
		private final DistributeOrderToStudioMemberFgt fgt;

		MemberListCallback(DistributeOrderToStudioMemberFgt fgt) {
			this.fgt = fgt;
		}

		public void onSuccess(String body) {
			fgt.hideLoading();
			fgt.parseMemberList(body);
		}

		public void onFailure(int code, String err) {
			fgt.hideLoading();
			ToastUtil.show(fgt.getActivity(), "员工列表加载失败");
		}
	}

	/**
	 * A resultCode of 1 counts as success; any other code shows the server message, or a default
	 * when that message is empty.
	 */
	static class DistributeOrderCallback implements HttpClient.ResultCallback {
		private final DistributeOrderToStudioMemberFgt fgt;

		DistributeOrderCallback(DistributeOrderToStudioMemberFgt fgt) {
			this.fgt = fgt;
		}

		public void onResult(int resultCode, String message) {
			fgt.hideLoading();
			if (resultCode == 1) {
				ToastUtil.show(fgt.getActivity(), "分派成功");
				// A successful distribution leaves this screen through the activity's back
				// handling.
				fgt.getActivity().onBackPressed();
			} else {
				ToastUtil.show(fgt.getActivity(), message.length() > 0 ? message : "分派失败");
			}
		}
	}
}
