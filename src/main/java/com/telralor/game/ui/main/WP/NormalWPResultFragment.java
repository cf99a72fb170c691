/*
 * Default result list with three sort tabs, each page a simple search for the fragment's keyword
 * ordered by the tab's key. Rows are filled by bindNormalItem, which shows area and server info
 * here; it is public and static and takes the category and flags as arguments rather than reading
 * fragment state.
 */
package com.telralor.game.ui.main.WP;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.dd.R;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.ui.goodslist.GoodsListBase;
import com.telralor.game.master.search.SimpleSearchRequest;
import com.telralor.game.utils.IntParser;

public class NormalWPResultFragment extends GoodsSortViewFragment {

	/**
	 * Titles and keys pair by index; tabKeys is protected so subclasses can build their own pages
	 * from the same keys.
	 */
	protected final String[] tabTitles = new String[] { "综合", "信誉", "价格" };
	protected final String[] tabKeys = new String[] { "default", "credit", "price" };

	@Override
	public boolean isAllowed(String keyword) {
		return true;
	}

	@Override
	public int getTabCount() {
		return tabTitles.length;
	}

	@Override
	public String getTabTitle(int index) {
		return tabTitles[index];
	}

	@Override
	public boolean hasFilter() {
		return false;
	}

	@Override
	public GoodsListBase createPage(Context ctx, int which) {
		SimpleSearchRequest page = new SimpleSearchRequest(tabKeys[which]);
		// The keyword is read only when the page is created, so setKeyword must come before
		// setupPages.
		page.setKeyword(this.getKeyword());
		return page;
	}

	@Override
	public void setPageActive(GoodsListBase page, boolean bActive) {
		page.load(bActive);
	}

	@Override
	protected void bindItem(View view, GoodsDetail detail) {
		bindNormalItem(view, detail, dataSource, SHOW_AREA_SERVER);
	}

	static public void bindNormalItem(View view, GoodsDetail detail,
			GameCategory category, int infoFlags) {
		// A null detail leaves the row unbound; any non-null detail must be a GoodsItemInfo for
		// the cast to succeed.
		GoodsDetail.GoodsItemInfo item = (GoodsDetail.GoodsItemInfo) detail;
		if (item == null) {
			return;
		}
		bindRankIcon(view, item);

		TextView textView = (TextView) view.findViewById(R.id.sold_title);
		textView.setText(IntParser.abbreviate(item.getTitle(), 15));

		// 二级标题，显示等级、库存或数量
		textView = (TextView) view.findViewById(R.id.sold_sub_title);
		// A level that parses above 0 wins, then stock when the category shows it, else quantity;
		// itemLevel "12" gives "12级".
		if (IntParser.toInt(item.itemLevel) > 0) {
			textView.setText(item.itemLevel + "级");
		} else if (category != null && category.showStock()) {
			textView.setText(String.format("库存%s%s", item.stock, item.unitName));
		} else {
			textView.setText(String.format("数量%s%s", item.quantity, item.unitName));
		}

		bindExtraTags(view, item);

		textView = (TextView) view.findViewById(R.id.sale_price);
		textView.setText(item.getPriceText());

		String unitDesc = item.getUnitDesc();
		// With no unit description the unit view is cleared, so a recycled row drops its old
		// text.
		if (unitDesc.length() > 0) {
			textView = (TextView) view.findViewById(R.id.sold_unit_qty);
			textView.setText("/" + unitDesc);
		} else {
			((TextView) view.findViewById(R.id.sold_unit_qty)).setText("");
		}

		textView = (TextView) view.findViewById(R.id.sold_additionalInfo);
		textView.setText(item.getAdditionalInfo());

		bindCompensate(view, item);

		bindServerInfo(view, item, infoFlags);

		int level = IntParser.toInt(item.sellerLevel);
		bindSellerInfo(view, item.sellerNickname, level);

		textView = (TextView) view.findViewById(R.id.sold_qty_tv);
		if (IntParser.toInt(item.soldCount) > 0) {
			// Example: 8 sold with unit name X shows "已销售8X"; with no unit name the count follows
			// the "已销售数量" label instead.
			if (item.unitName.length() > 0) {
				textView.setText("已销售" + item.soldCount + item.unitName);
			} else {
				textView.setText("已销售数量" + item.soldCount);
			}
		} else {
			textView.setText("正在努力中...");
		}
	}

}
