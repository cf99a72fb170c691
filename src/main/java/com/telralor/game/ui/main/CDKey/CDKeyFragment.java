/*
 * Shows a goods list with one tab per sort order, taken from two parallel arrays of labels and
 * request keys, and fills each row's views from a goods item. Each tab builds its own page with
 * that tab's sort key. Row binding is a static method that takes display flags, so it can be
 * called without an instance; the instance hook passes a fixed flag.
 */
package com.telralor.game.ui.main.CDKey;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.dd.R;
import com.telralor.game.master.cdkey.CDKeyItemPage;
import com.telralor.game.master.game.GameDataSetter;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.ui.goodslist.GoodsListBase;
import com.telralor.game.ui.main.WP.GoodsSortViewFragment;
import com.telralor.game.utils.IntParser;

/**
 * CDKey列表页面
 */
public class CDKeyFragment extends com.telralor.game.ui.main.WP.GoodsSortViewFragment implements GameDataSetter {

    /**
     * Labels and keys pair by index, so both arrays must stay the same length: getTabCount counts
     * labels while createPage indexes keys. For example, tab 2 is titled "单价" and its page sorts
     * by "price".
     */
    private final String[] sortLabels = new String[] {"默认", "信誉", "单价" };
    private final String[] sortKeys = new String[] {"default", "credit", "price" };

    @Override
    public int getTabCount(){
        return sortLabels.length;
    }

    @Override
    public String getTabTitle(int idx){
        // idx must lie in 0..getTabCount()-1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return sortLabels[idx];
    }

    /* 是否有筛选框 */
    @Override
    public boolean hasFilter(){
        // Returning false means this list shows no filter box.
        return false;
    }

    @Override
    public GoodsListBase createPage(Context context, int idx){
        // A new page is built on each call, carrying the sort key at the same index as the tab
        // title.
        return new CDKeyItemPage(sortKeys[idx]);
    }

    /* 绑定服务器数据 */
    @Override
    protected void bindItem(View rowView, GoodsDetail item){
        // This list always shows the area and server.
        bindItemView(rowView, item, SHOW_AREA_SERVER);
    }

    /* 绑定服务器数据，静态函数 */
    static public void bindItemView(View rowView, GoodsDetail item, int infoFlags){
        // The item must be a GoodsItemInfo. A null item leaves the row unbound.
        GoodsDetail.GoodsItemInfo goodsItem = (GoodsDetail.GoodsItemInfo)item;

        if (goodsItem != null) {
            bindRankIcon(rowView,goodsItem);

            TextView titleView = (TextView) rowView.findViewById(R.id.sold_title);
            // Titles are cut to 15 by IntParser.abbreviate.
            titleView.setText(IntParser.abbreviate(goodsItem.getTitle(), 15));

            bindExtraTags(rowView,goodsItem);

            // 价格
            TextView  priceView = (TextView) rowView.findViewById(R.id.sale_price);
            priceView.setText(goodsItem.getPriceText());

            // 附加说明
            String additionalInfo = goodsItem.getAdditionalInfo();
            TextView desView = (TextView) rowView.findViewById(R.id.sold_additionalInfo);
            desView.setText(additionalInfo);

            bindCompensate(rowView,goodsItem);
            // infoFlags is passed on unchanged, so the caller alone decides which server details
            // appear.
            bindServerInfo(rowView,goodsItem,infoFlags);

            // The seller level arrives as a string and is parsed to int before the seller info is bound.
            int sellerLevel = IntParser.toInt(goodsItem.sellerLevel);
            bindSellerInfo(rowView, goodsItem.sellerNickname, sellerLevel);

            TextView qtyView = (TextView) rowView.findViewById(R.id.sold_qty_tv);
            // The sold count is appended to a fixed prefix; a count of 12 shows "已销售12".
            qtyView.setText("已销售" + goodsItem.soldCount);
        }
    }

    /* 是否允许 */
    @Override
    public boolean isAllowed(String identifier){
        // Every identifier is accepted.
        return true;
    }
}
