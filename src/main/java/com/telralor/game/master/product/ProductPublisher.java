/*
 * Each setter writes one or two form fields into a shared list, and publish posts that whole list.
 * Setters can be called in any order before publish; setting a product id turns the request into
 * an edit, which changes both the toast texts and the fallback failure message. The loading
 * overlay appears only when the fragment is a FragmentRoot.
 */
package com.telralor.game.master.product;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;

import org.json.JSONObject;

/**
 * Publishes a DD product, or saves an edit of one (with its product id), for a sell form:
 * POST /product/publish_dd_product. On success the form's activity closes with RESULT_OK; a refusal
 * is shown and the form stays.
 */
public class ProductPublisher {
	private final Fragment fragment;
	private final NamePairsList params = new NamePairsList();

	public ProductPublisher(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setCategory(GameCategory category) {
		params.put("game", category.gameId);
		params.put("category", category.categoryId);
		params.put("category_type", category.categoryType);
	}

	public void setQuantity(String quantity) {
		params.put("quantity", quantity);
	}

	public void setUnitCount(String unitCount) {
		params.put("unit_count", unitCount);
	}

	public void setPrice(String price) {
		params.put("price", price);
	}

	public void setNeedTime(String needTime) {
		params.put("need_time", needTime);
	}

	public void setTimeUnit(String unit) {
		params.put("time_unit", unit);
	}

	public void setMeasure(int measure) {
		params.put("measure", String.valueOf(measure));
	}

	public void setSaleMode(String mode) {
		params.put("sale_mode", mode);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setEquipLevel(String level) {
		params.put("zblevel", level);
	}

	public void setRegion(String region) {
		params.put("region", region);
	}

	public void setServer(String server) {
		params.put("server", server);
	}

	public void setCamp(String camp) {
		params.put("camp", camp);
	}

	public void setTaocan(GameCategory.Taocan taocan) {
		// Both the id and the name of the Taocan are sent.
		params.put("taocan_id", taocan.id);
		params.put("taocan_name", taocan.name);
	}

	public void setProductId(String productId) {
		params.put("product_id", productId);
	}

	public void setContent(String content) {
		params.put("content", content);
	}

	public void setRequire(String require) {
		params.put("require", require);
	}

	public void setAcceptTime(String start, String end) {
		params.put("accept_start", start);
		params.put("accept_end", end);
	}

	public void setPrimaryOption(boolean on) {
		// Booleans travel as "1" or "0"; setSecondaryOption does the same.
		params.put("safe_insurance", on ? "1" : "0");
	}

	public void setSecondaryOption(boolean on) {
		params.put("deposit_complete", on ? "1" : "0");
	}

	/** Sends the product; true when the request went out. */
	public boolean publish() {
		// Edit mode depends only on whether a "product_id" entry was set before this call.
		final boolean edit = params.get("product_id") != null;
		final FragmentRoot root = fragment instanceof FragmentRoot ? (FragmentRoot) fragment : null;
		if (root != null) {
			root.showLoading(true, false);
		}
		new ApiRequest(ApiRequest.baseUrl + "/product/publish_dd_product", 1).post(params, new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				// Reports the callback inactive once the fragment is detached or has no activity,
				// since onResult uses that activity.
				return fragment.isAdded() && fragment.getActivity() != null;
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				if (root != null) {
					root.hideLoading();
				}
				Activity activity = fragment.getActivity();
				if (!ok) {
					// getErrorMessage supplies the text, with the mode's failure text as fallback;
					// the activity is left open.
					ToastUtil.show(activity, ApiRequest.getErrorMessage(json, url, edit ? "修改失败" : "发布失败"));
					return;
				}
				ToastUtil.show(activity, edit ? "修改成功" : "发布成功");
				// RESULT_OK is set before finish so the screen that started this form receives it.
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		});
		// True on every path; the outcome arrives later in onResult.
		return true;
	}
}
