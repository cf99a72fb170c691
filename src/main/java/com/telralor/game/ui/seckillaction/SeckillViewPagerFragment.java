/*
 * Shows a grid of products for one page, either flash-sale items (type 1) or group-buy items (type
 * 2), and opens a detail page when one is tapped. setType stores the mode, onCreateContentView
 * builds the title bar and grid, and setDisplayTime starts loadProducts. loadProducts requests the
 * list endpoint for the mode, and its callback refills the shared products list and notifies the
 * adapter. ProductAdapter and the click listener read that same list and the type field by
 * position. setPageInfo touches the grid, so it must run after the view exists.
 */
package com.telralor.game.ui.seckillaction;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.utils.IntParser;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.dd.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.ui.main.ActionBarHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeckillViewPagerFragment extends SeckillPageBase {
    private LayoutInflater inflater;
    /**
     * Selects both the endpoint and the cell block: 1 gives the flash-sale list, and 2 gives the
     * group-buy list.
     */
    private int type;
    private SeckillFragment.PageInfo pageParams = null;

    private GridView gridView = null;
    private ProductAdapter adapter;
    private ArrayList<SeckillProduct> products = new ArrayList<>();
    /**
     * Set by setDisplayTime; refresh reloads only when this is non-empty.
     */
    private String displayTime = "";
    /**
     * Set true when a request is sent and false when its callback runs, whether it succeeded or
     * not. refresh checks it so it does not start a second request while one is pending.
     */
    boolean loading = false;

    /**
     * Reads the fragment's products list and type directly. getItem returns null and getItemId
     * returns 0, so the click listener indexes products itself.
     */
    class ProductAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled cells keep earlier state, and the bindings only ever set VISIBLE, never hide.
         * So a block left visible by an earlier bind stays visible.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_seckill_goodsdata, null);
                viewholder = new ViewHolder();
                viewholder.buyGroupLayout = (LinearLayout) convertView.findViewById(R.id.ll_buyGroup);
                viewholder.seckillLayout = (LinearLayout) convertView.findViewById(R.id.ll_seckill);
                viewholder.buyGroupPriceText = (TextView) convertView.findViewById(R.id.tv_buyGroupPrice);
                viewholder.buyGroupDisPriceText = (TextView) convertView.findViewById(R.id.tv_buyGroupDisPrice);
                viewholder.buyGroupPersonsText = (TextView) convertView.findViewById(R.id.tv_buyGroupPersons);
                viewholder.regionText = (TextView) convertView.findViewById(R.id.tv_seckillRegion);
                viewholder.titleText = (TextView) convertView.findViewById(R.id.tv_seckillTitle);
                viewholder.ratioText = (TextView) convertView.findViewById(R.id.tv_seckillRatio);
                viewholder.salesText = (TextView) convertView.findViewById(R.id.tv_seckillProductSales);
                viewholder.typeIconText = (TextView) convertView.findViewById(R.id.tv_saleTypeIcon);
                viewholder.taobaoPriceText = (TextView) convertView.findViewById(R.id.tv_taobao_price);
                viewholder.priceIntegerText = (TextView) convertView.findViewById(R.id.price_integer);
                viewholder.priceDecimalText = (TextView) convertView.findViewById(R.id.price_decimal);
                viewholder.pictureImage = (ImageView) convertView.findViewById(R.id.img_goodspicture_show);
                // The holder is stored as the tag so a recycled cell skips the findViewById
                // lookups.
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // 给原价划上删除线
            viewholder.taobaoPriceText.getPaint().setAntiAlias(true);
            // setFlags replaces every paint flag, so ANTI_ALIAS_FLAG is passed again with the
            // strike-through flag; otherwise the setAntiAlias call above would be lost.
            viewholder.taobaoPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            SeckillProduct product = products.get(position);
            viewholder.taobaoPriceText.setText("¥" + IntParser.format(product.originalPrice, false));
            setPriceText(product.unitPrice, viewholder.priceIntegerText, viewholder.priceDecimalText);
            viewholder.regionText.setText(product.sellerRegion + product.sellerServer);
            viewholder.titleText.setText(product.title);
            viewholder.ratioText.setText("1元 = " + product.equivPrice + product.unitName);
            viewholder.salesText.setText("剩" + product.stock + "份");
            // Any other saleType keeps the badge text and background from the product this
            // recycled cell showed before.
            if (0 == product.saleType) {
                viewholder.typeIconText.setBackgroundResource(R.drawable.tv_shape_bg_seckill_jb);
                viewholder.typeIconText.setText("金币");
            } else if (1 == product.saleType) {
                viewholder.typeIconText.setBackgroundResource(R.drawable.tv_shape_bg_seckill_dd);
                viewholder.typeIconText.setText("代练");
            }
            // urlImage must be non-null here, or length() throws. An empty URL skips loading and
            // clears the picture a recycled cell may still hold.
            if (product.urlImage.length() > 0){
                ImageLoader.load(product.urlImage,viewholder.pictureImage,true);
            } else {
                viewholder.pictureImage.setTag(null);
                viewholder.pictureImage.setImageDrawable(null);
            }
            // type is the same for every cell of this fragment, so one page only ever shows one of
            // the two blocks.
            if (1 == type) {
                viewholder.seckillLayout.setVisibility(View.VISIBLE);
            } else if (2 == type) {
                viewholder.buyGroupLayout.setVisibility(View.VISIBLE);
                viewholder.buyGroupDisPriceText.getPaint().setAntiAlias(true);
                viewholder.buyGroupDisPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                viewholder.buyGroupPriceText.setText("¥ " + product.unitPrice);
                viewholder.buyGroupDisPriceText.setText("¥ " + product.originalPrice);
                String allpersons = product.tuangouNeedUserCnt;
                String personsdone = product.tuangouUserCnt;
                // Both counts must be integer text, or parseInt throws here. For example, need "5"
                // and joined "3" give 2, which is shown as "剩余2人开团"; equal counts give the
                // full-group message in the dark colour. A joined count above need gives a
                // negative number, which takes the else branch.
                int needPersons = Integer.parseInt(allpersons);
                int joinedPersons = Integer.parseInt(personsdone);
                int restPersonNums = needPersons - joinedPersons;
                if (0 == restPersonNums) {
                    viewholder.buyGroupPersonsText.setText("已满足开团人数!");
                    viewholder.buyGroupPersonsText.setTextColor(getResources().getColor(R.color.text_dark));
                } else {
                    viewholder.buyGroupPersonsText.setText("剩余" + restPersonNums + "人开团");
                    viewholder.buyGroupPersonsText.setTextColor(0xffa4aaba);
                }

            }

            return convertView;
        }
    }
    public class ViewHolder {
        private LinearLayout buyGroupLayout;
        private TextView buyGroupPriceText;
        private TextView buyGroupDisPriceText;
        private TextView buyGroupPersonsText;
        private LinearLayout seckillLayout;
        private TextView regionText;
        private TextView titleText;
        private TextView ratioText;
        private TextView salesText;
        private TextView typeIconText;
        private ImageView pictureImage;
        private TextView taobaoPriceText;
        private TextView priceIntegerText;
        private TextView priceDecimalText;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.fragment_seckill_view_pager, null);
        initTitleBar();
        initViews(v);
        return v;
    }

    /**
     * Picks the endpoint from type and sends display_time only for flash-sale pages. For any type
     * other than 1 or 2, the URL stays empty.
     */
    private void loadProducts(String display_time) {
        loading = true;
        String url = "";
        if (type == 1) {
            url = String.format("%s/Huodong/list_miaosha_products", ApiRequest.baseUrl);
        } else if (type == 2) {
            url = String.format("%s/Huodong/list_tuangou_products", ApiRequest.baseUrl);
        }
        ApiRequest req = new ApiRequest(url, 0);
        // display_time must be non-null, because length() is called on it.
        if (type == 1 && display_time.length() > 0) {
            req.addParam("display_time", display_time);
        }
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return SeckillViewPagerFragment.this.isActive();
            }

            @Override
            public void onResult(Object sender, String action, JSONObject result, boolean succeed) {
                // The flag and the list are reset before success is checked, so a failed request
                // leaves the grid empty.
                loading = false;
                products.clear();
                if (succeed) {
                    try {
                        // A missing "items" key makes get throw JSONException. The catch below
                        // then prints it, and the list keeps whatever products were parsed before
                        // the throw.
                        JSONArray prd_list = (JSONArray) result.get("items");
                        // An empty array notifies and returns early, which shows the same empty
                        // grid as falling through.
                        if (prd_list == null || prd_list.length() <= 0) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        for (int i = 0; i < prd_list.length(); i++) {
                            JSONObject json = prd_list.getJSONObject(i);
                            SeckillProduct product = new SeckillProduct();
                            product.parseJson(json);
                            products.add(product);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every path except the early return above, which already notified.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews(View parent) {
        gridView = (GridView) parent.findViewById(R.id.gridviewSeckillProduct);
        adapter = new ProductAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list whose size getCount reports, so the two stay
                // aligned while products is unchanged.
                SeckillProduct product = products.get(position);
                SeckillGoodsDetailFragment fragment = new SeckillGoodsDetailFragment();
                fragment.setProduct(product);
                fragment.setPageInfo(pageParams);
                fragment.setType(type);
                FragmentNavigator.open(SeckillViewPagerFragment.this, fragment, 0, false);
            }
        });
    }

    /**
     * Redraws the current list first, then reloads only when no request is pending and a display
     * time has been set.
     */
    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
        if (!loading && displayTime.length() > 0) {
            loadProducts(displayTime);
        }
    }

    /**
     * A status of 0 disables the grid so taps open nothing. params must be non-null, and gridView
     * must already exist, which means initViews has run.
     */
    @Override
    public void setPageInfo(SeckillFragment.PageInfo params) {
        this.pageParams = params;
        if (0 == this.pageParams.status) {
            gridView.setEnabled(false);
        } else {
            gridView.setEnabled(true);
        }
    }

    @Override
    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
        // Unlike refresh, this always sends a request, even when one is still pending.
        loadProducts(displayTime);
    }

    @Override
    public void setType(int type) {
        // Only stores the value. The title image and endpoint read it later, so it must be set
        // before the view is created and before setDisplayTime.
        this.type = type;
    }

    // 把以分为单位的价格拆成带千分位的整数部分和两位小数部分
    private void setPriceText(String price, TextView integer, TextView decimal) {
        int cents = IntParser.parseCents(price);
        boolean bIsNegative = false;
        if (cents < 0) {
            bIsNegative = true;
            cents = -cents;
        }
        int yuan = Math.abs(cents / 100);
        int fenPart = cents - yuan * 100;

        String digits = "" + yuan;
        int len = digits.length();
        // This is the number of commas: one for each full group of three digits after the leading
        // group.
        int nSplit = (len - 1) / 3;

        String grouped = "";
        for (int i = nSplit; i >= 0; i--) {
            int end = len - i * 3;
            int begin = Math.max(0, end - 3);
            String seg = digits.substring(begin, end);
            // Only the leading group, where begin is 0, carries the minus sign.
            if (begin == 0 && bIsNegative) {
                grouped += "-" + seg;
            } else {
                grouped += seg;
            }
            if (i - 1 >= 0) {
                grouped += ",";
            }
        }
        integer.setText(grouped);
        String fen = String.format(".%02d", fenPart);
        decimal.setText(fen);
    }
    /**
     * Reads type, so a page built before setType shows no title image; types other than 1 and 2
     * also get none.
     */
    private void initTitleBar() {
        ActionBarHelper tbBuilder = new ActionBarHelper(getActivity());
        tbBuilder.setTitle("");
        tbBuilder.setBackVisible(true);
        tbBuilder.init();
        tbBuilder.setRightButtonVisible(false);
        if (1 == type) {
            tbBuilder.setTitleImage(R.drawable.home_limit_time_scekill_action);
        } else if (2 == type){
            tbBuilder.setTitleImage(R.drawable.home_group_buying_action);
        }

    }
    /**
     * Rebuilds the title bar with this page's image each time the page is selected.
     */
    @Override
    public void onPageSelected(int n) {
        initTitleBar();
    }
}
