package com.telralor.game.ui.user.seller.sellgoods;

import android.os.Bundle;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.TitlebarActivityRoot;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布商品: the custom-package DD product form (CustomTaoCanProductFragment), sold in the custom DD
 * package of 魔兽世界 (the catalogue gives no category here yet). With the extra "product_id" it
 * edits that product of the seller, loaded from /product/my_products.
 */
public class CreateSellerProductActivity extends TitlebarActivityRoot {
	public static final String EXTRA_PRODUCT_ID = "product_id";

	@Override
	protected void initContent(Bundle savedInstanceState) {
		// After a restore the form fragment is already in R.id.content. Adding it again would
		// stack a second form.
		if (savedInstanceState != null) {
			return;
		}
		final String productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
		// No product id means a new product in the default game and category.
		if (productId == null) {
			show(null);
			return;
		}
		new ApiRequest(ApiRequest.baseUrl + "/product/my_products", 0).send(new ApiRequest.ApiCallback() {
			@Override
			public boolean isActive() {
				return !isFinishing();
			}

			@Override
			public void onResult(Object tag, String url, JSONObject json, boolean ok) {
				// The product is found in the seller's list by exact product_id; the first match
				// is edited.
				JSONArray items = ok ? json.optJSONArray("items") : null;
				for (int i = 0; items != null && i < items.length(); i++) {
					if (items.optJSONObject(i).optString("product_id").equals(productId)) {
						show(items.optJSONObject(i));
						return;
					}
				}
				// A failed load and a product not in the list both end here: a message, then the
				// activity closes.
				ToastUtil.show(CreateSellerProductActivity.this, ApiRequest.getErrorMessage(json, url, "商品不存在"));
				finish();
			}
		});
	}

	/** Opens the form, on the product when one is edited. */
	private void show(JSONObject product) {
		GameCategory category = new GameCategory();
		// An edited product keeps its own game and category. The name and type are the same fixed
		// ones either way.
		category.gameId = product == null ? "wow" : product.optString("game");
		category.categoryId = product == null ? "dd_custom" : product.optString("category");
		category.name = "自定义套餐代练";
		category.categoryType = "dd";
		try {
			category.config.put("showContent", "1").put("showRequire", "1");
		} catch (org.json.JSONException e) {
			// put with a plain key and a string value does not throw, so this is never reached.
			throw new IllegalStateException(e);
		}
		CustomTaoCanProductFragment fragment = new CustomTaoCanProductFragment();
		fragment.category = category;
		fragment.editProduct = product == null ? null : SellProductBaseFragment.EditProduct.parse(product);
		getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
	}
}
