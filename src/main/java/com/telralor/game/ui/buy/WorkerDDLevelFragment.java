package com.telralor.game.ui.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.util.ExternalInfo;
import com.telralor.game.utils.IntParser;
import com.telralor.game.dd.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.data.goods.GoodsBase;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists worker levels fetched from the server; setGoods, setLevelListener and
 * setPrice must be called before the view is created, since the request and the click handlers
 * read those fields.
 */
public class WorkerDDLevelFragment extends FragmentRoot {

	/** Takes the level picked: its title, level, price and the worker's two deposits. */
	public interface LevelListener {
		void selectLevel(String title, int level, float amount, int ddsafe, int ddcomplete, Object extra);
	}

	GoodsBase goodsInfo;
	ArrayList<ExternalInfo>	levels = new ArrayList<ExternalInfo>();
	View rootView;
	LevelListener levelListener;
	float price = 0;

	public void setGoods(GoodsBase info) {
		this.goodsInfo = info;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
				@Nullable Bundle savedInstanceState) {
		// The level request starts here, so goodsInfo must already be set or the parameter reads
		// throw.
		rootView = inflater.inflate(R.layout.worker_dd_level, null);
		this.initTitleBar();
	    loadLevelDesc();
		
		return rootView;
	}
	
	private void initTitleBar() {
		ActionBarHelper  titlebar = new ActionBarHelper(this.getActivity());
		titlebar.init();
		titlebar.setTitle("选择打手等级");
		// The title bar is shown (hiding it would leave it hidden on the page below); onRefresh
		// repeats this each time the screen shows again.
		titlebar.setVisible(true);
	}
	
	@Override
	public void onRefresh(int state) {
		this.initTitleBar();

	}

	private void loadLevelDesc() {
    	// price is sent as it stands when the view is created, so setPrice has to come first; the
    	// default is 0.
    	String url = ApiRequest.baseUrl + "/PlacingOrder/get_worker_level_desc";
    	ApiRequest api = new ApiRequest(url, 0);
    	api.addParam("dbno", goodsInfo.dbno);
    	api.addParam("price", IntParser.format(price, false));
    	api.addParam("ddsafe", goodsInfo.ddSafe);
    	api.addParam("ddcomplete", goodsInfo.ddComplete);
    	api.send(new ApiRequest.ApiCallback() {

			@Override
			public void onResult(Object tag, String response,
								   JSONObject json, boolean isOk) {
				if (!isOk) {
	            	
	        		ToastUtil.show(getActivity(), "数据错误");
				} else {
					// On success the list is parsed and its rows replace those shown, so a second
					// response does not add a duplicate set.
					parseLevels(json);
					addLevelViews();
				}			
			}

			@Override
			public boolean isActive() {
				return WorkerDDLevelFragment.this.isActive();
			}
		});
	}
	
	/**
	 * Replaces the level list; a parse error stops the loop and keeps the entries read so far.
	 */
	private void parseLevels(JSONObject json) {
		levels.clear();
		try {
			JSONArray arr = (JSONArray)json.get("items");
			int cnt = arr.length();
			int i = 0;
			while (i < cnt) {
				JSONObject item = (JSONObject)arr.get(i);
				ExternalInfo externalInfo = new ExternalInfo();
				externalInfo.parse(item);
				levels.add(externalInfo);
				i++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void addLevelViews() {
		int cnt = this.levels.size();
		// An empty list leaves the container as laid out.
		if (cnt == 0) return;
		
		int[] iconarr = {R.drawable.worker_dd_level1, R.drawable.worker_dd_level2, R.drawable.worker_dd_level3};
		LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
		LinearLayout viewLevel = (LinearLayout)rootView.findViewById(R.id.worker_level_content);
		viewLevel.removeAllViews();
		int i = 0;
		while (i < cnt) {
			final ExternalInfo levelInfo = this.levels.get(i);
			View view = inflater.inflate(R.layout.worker_dd_level_one_item, null);
			
			ImageView ivlevel = (ImageView)view.findViewById(R.id.bk);
			// The three icons repeat in order, so the fourth level shows the first icon again.
			ivlevel.setImageResource(iconarr[i % iconarr.length]);
			
			TextView tvTitle = (TextView)view.findViewById(R.id.main_title);
			final String title = levelInfo.getString("main_title", "");
			tvTitle.setText(title);
			
			TextView tvSubTitle = (TextView)view.findViewById(R.id.sub_title);
			tvSubTitle.setText(levelInfo.getString("sub_title", ""));
			
			TextView tvContent = (TextView)view.findViewById(R.id.content1);
			tvContent.setText(levelInfo.getString("content1", ""));
			
			tvContent = (TextView)view.findViewById(R.id.content2);
			tvContent.setText(levelInfo.getString("content2", ""));

			final String amount =  levelInfo.getString("amount", "");
			TextView tvAmount = (TextView)view.findViewById(R.id.amount);
			// The layout text of the amount view is used as a format pattern with the amount as
			// its argument.
			String str = String.format(tvAmount.getText().toString(), levelInfo.getString("amount", ""));
			tvAmount.setText(str);
			
			final int ddsafe = IntParser.toInt(levelInfo.getString("worker_ddsafe", ""));
			final int ddcomplete = IntParser.toInt(levelInfo.getString("worker_ddcomplete", ""));
			final int level = IntParser.toInt(levelInfo.getString("level", ""));
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hands the chosen level back to the buy screen and then closes this one; a
					// null levelListener would throw here.
					levelListener.selectLevel(title, level, IntParser.toFloat(amount), ddsafe, ddcomplete, null);
					getActivity().onBackPressed();
				}
			});
			viewLevel.addView(view);
			i++;
		}
	}

	public void setLevelListener(LevelListener levelListener) {
		this.levelListener = levelListener;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
