/*
 * Shows one game's sale-category search panel. On creation it reads the game key from the hosting
 * activity's intent, sets the title, and makes sure the game manager has the game's categories,
 * loading them first if they are not cached. It then asks the server which sale types the game
 * offers, filters the cached categories by that reply into tabData, numbers the filled rows with
 * reindexTabs, and binds the first tab's first category into the search-condition view. tabData is
 * a flat table of four-column rows that every helper scans row by row. Nothing clears its lists,
 * so a second request adds to the lists already there.
 */
package com.telralor.game.ui.gametype;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.master.game.category.CategoryList;
import com.telralor.game.master.game.category.CategoryLoader;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.games.GameManager;
import com.telralor.game.dd.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.goodslist.condition.BoostConditionView;
import com.telralor.game.ui.goodslist.condition.SearchConditionView;
import com.telralor.game.ui.playwithpartners.ShadowLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeGloryFragment extends FragmentRoot {

    /**
     * Intent extra that carries the game key; the value "glory" selects one title and any other
     * value selects the other.
     */
    public static final String EXTRA_KEY = "HomeGloryFragment_Key";
    /**
     * Replaced in onCreateContentView by the intent extra, which is null when the extra is absent;
     * loadSaleTypes then stops early.
     */
    private String gameType = "";

    /**
     * 分类
     */
    public static final int NO_TAB = -1;
    /**
     * These sale-type values also serve as tab ids in column 1 of tabData, and toTabId maps each
     * one to itself.
     */
    public static final int TYPE_COIN = 0;
    public static final int TYPE_BOOST = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_ACCOUNT = 3;
    public static final int TYPE_COUPON = 4;
    public static final int TYPE_CARD = 5;

    private View rootView;

	// Tab count
    int tabCount = 0;
    /**
     * Width of one tabData row; each cell is read as tabData[row * COLUMN_COUNT + column], so the
     * six rows span 24 cells.
     */
    private final int COLUMN_COUNT = 4;

    // 每行：tab 序号, tab id, 名称, 该 tab 下的分类列表
    Object[] tabData = new Object[] {
            NO_TAB, TYPE_BOOST, "代练", null,
            NO_TAB, TYPE_COIN, "金币", null,
            NO_TAB, TYPE_ITEM, "物品", null,
            NO_TAB, TYPE_ACCOUNT, "账号", null,
            NO_TAB, TYPE_COUPON, "点券", null,
            NO_TAB, TYPE_CARD, "点卡", null,
    };


    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_glory, container, false);

        // getStringExtra returns null for a missing key; the later TextUtils.isEmpty checks treat
        // null and "" alike.
        gameType = getActivity().getIntent().getStringExtra(EXTRA_KEY);

        initTitleBar();
        loadSaleTypes();

        return rootView;
    }


    private void initTitleBar() {
        ActionBarHelper title = new ActionBarHelper(getActivity());
        title.setBackVisible(false);
        title.setRightButtonVisible(false);

        // A null or empty key, or any key other than "glory", falls through to the other title.
        if (TextUtils.isEmpty(gameType) == false && gameType.equals("glory")) {
            title.setTitle("王者荣耀");
        } else {
            title.setTitle("英雄联盟");
        }
    }

    private void loadSaleTypes()
    {
        if (TextUtils.isEmpty(gameType)) {
            return;
        }

        // The request is sent directly only when both the game info and its category list are
        // already cached; otherwise the categories are loaded first.
        if (GameApp.getGameManager(null).getGameInfo(gameType) != null && GameApp.getGameManager(null).getCategories(gameType) != null) {
            requestSaleTypes();
        }
        else {
            GameApp.getGameManager(null).loadCategories(gameType, new CategoryLoader.LoadListener() {
                @Override
                public boolean isActive() {
                    // Returns false once the page is destroyed, so the loader can tell that this
                    // fragment no longer needs the result.
                    return !HomeGloryFragment.this.isPageDestroyed();
                }

                @Override
                public void onLoaded(String gameType, boolean categoriesLoaded) {
                    if (categoriesLoaded) {
                        requestSaleTypes();
                    }
                    else {
                        // Outside debug builds a failed category load shows nothing and no tabs
                        // are built.
                        if (GameApp.isDebug()) {
                            ToastUtil.show(HomeGloryFragment.this.getActivity(), "数据错误");
                        }
                    }
                }
            });
        }
    }
    
    public void requestSaleTypes() {
        // 获取商品类型列表
        String url = String.format("%s/home/get_game_all_sale_type", ApiRequest.baseUrl);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("game", gameType);

        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return !isPageDestroyed();
            }

            @Override
            public void onResult(Object requestData, String errorInfo, JSONObject resultJson, boolean isSuccess) {
                // On a failed request strSaleType stays "", which loadSearchConditions reads as no
                // filter, so every category with a known sale type is kept.
                String strSaleType = "";
                if (isSuccess) {
                    strSaleType = JsonFields.getString(resultJson, "sale_types");
                }

                // Must run before buildTabs, because buildTabs counts and reads the lists that
                // loadSearchConditions puts into column 3.
                loadSearchConditions(strSaleType);
                buildTabs();
            }
        });

    }
	
	private void buildTabs() {
        tabCount = countNonEmptyTabs();

        for (int i = 0; i < tabCount; i++) {
			ArrayList<GameCategory> items = getTabItemsByIndex(0);
            // Binds selection 0 with the panel shown; getTabItemsByIndex(0) returns the row that
            // reindexTabs numbered 0, the first row in table order that holds categories. With
            // tabCount 0 the loop body never runs and nothing is bound.
            bindCategory(0, true, items);
		}
    }

    /**
     * Returns the tab id in column 1 of the row whose column 0 equals tabIndex, or NO_TAB when no
     * row matches. Before reindexTabs every row holds NO_TAB in column 0, so a lookup of NO_TAB
     * then matches the first row.
     */
    int mapTabId(int tabIndex) {
        int rows = tabData.length/COLUMN_COUNT;
        for (int i = 0; i < rows; i++) {
            if ((Integer)tabData[ i*COLUMN_COUNT+0] == tabIndex) {
                return (Integer)tabData[ i*COLUMN_COUNT+1];
            }
        }
        return NO_TAB;
    }

	int countNonEmptyTabs() {
        int count = 0;
        int rows = tabData.length/COLUMN_COUNT;
		for (int i = 0; i < rows; i++) {
			if (tabData[ i*COLUMN_COUNT+3] != null) {
				count++;
			}
		}
        return count;
    }

    /**
     * The server list is wrapped in commas so that matching is exact. For "0,1", the filter
     * becomes ",0,1,"; sale type 1 searches for ",1," and is kept, while sale type 11 searches for
     * ",11," and is skipped.
     */
    void loadSearchConditions(String strSaleType) {
        String filterSaleType = "";
        if (strSaleType.length() > 0) {
            filterSaleType = "," + strSaleType + ",";
        }

        GameManager manager = GameApp.getGameManager(null);
        if (manager != null) {
            CategoryList categoryList = manager.getCategories(gameType);
            if (categoryList != null) {
                // Walks every group of the root category and every category in each group; nothing
                // is added when the game's category list is not cached.
                GameCategory categories = categoryList.getRootCategory();
                for (int i = 0; i < categories.getGroupCount(); i++) {
                    GameCategory.Group subCategories = categories.getGroup(i);
                    for (int j = 0; j < subCategories.getCategoryCount(); j++) {
                        GameCategory saleCategory = subCategories.getCategory(j);
                        if (filterSaleType.length() > 0) {
                            String findType = "," + saleCategory.saleType + ",";
                            if (filterSaleType.indexOf(findType) < 0) {
                                continue;
                            }
                        }

                        // toTabId gives the tab id that addTabItem looks up in column 1.
                        int saleTabId = toTabId(saleCategory.saleType);
                        if (saleTabId != NO_TAB) {
                            addTabItem(saleTabId, saleCategory);
                        }
                    }
                }
				
				// Runs after all additions so the tab numbers reflect which rows ended up with
				// lists.
				reindexTabs();
            }
        }
    }

	/**
	 * Finds the row whose column 1 equals tabId; with bCreate set, an empty row gets a new list
	 * stored in column 3. Returns null for an unknown tabId, or for an empty row when bCreate is
	 * false.
	 */
	ArrayList<GameCategory> getTabItems(int tabId, boolean bCreate) {
        int rows = tabData.length/COLUMN_COUNT;
        for (int i = 0; i < rows; i++) {
            if ((Integer)tabData[ i*COLUMN_COUNT+1] == tabId) {
                ArrayList<GameCategory> items = null;
                Object item = tabData[ i*COLUMN_COUNT+3];
                if (item == null && bCreate) {
                    tabData[ i*COLUMN_COUNT+3] = new ArrayList<GameCategory>();
                    item = tabData[ i*COLUMN_COUNT+3];
                }

                if (item != null) {
                    items = (ArrayList<GameCategory>)item;
                }
                return items;
            }
        }
        return null;
    }

    /**
     * Returns null when no row has that tab index or when the matching row has no list.
     */
    ArrayList<GameCategory> getTabItemsByIndex(int tabIndex) {
        int rows = tabData.length/COLUMN_COUNT;
        for (int i = 0; i < rows; i++) {
            if ((Integer)tabData[ i*COLUMN_COUNT+0] == tabIndex) {
                ArrayList<GameCategory> items = null;
                Object item = tabData[ i*COLUMN_COUNT+3];
                if (item != null) {
                    items = (ArrayList<GameCategory>)item;
                }
                return items;
            }
        }
        return null;
    }

	/**
	 * Categories for an unknown tab id are dropped silently; the same category added twice appears
	 * twice.
	 */
	void addTabItem(int tabId, GameCategory item) {
        ArrayList<GameCategory> items = getTabItems(tabId, true);
		if (items == null) {
			return ;
		}

        items.add(item);
    }

	/**
	 * Gives consecutive indexes to rows that have lists, in table order. If only the boost and
	 * item rows are filled, boost gets 0 and item gets 1, while the empty coin row keeps its old
	 * index (NO_TAB at first).
	 */
	void reindexTabs() {
        int nextTabIndex = 0;

        int rows = tabData.length/COLUMN_COUNT;
        for (int i = 0; i < rows; i++) {
            if (tabData[ i*COLUMN_COUNT+3] != null) {
                tabData[ i*COLUMN_COUNT+0] = nextTabIndex;
                nextTabIndex += 1;
            }
        }
    }

    /**
     * Visibility is set before the -1 check, so selIndex -1 still shows or hides the panel but
     * binds nothing. Any other selIndex must be a valid position in moreCategorys, or get throws.
     */
    private void bindCategory(int selIndex, boolean isMoreCategory, ArrayList<GameCategory> moreCategorys) {

        View view = rootView.findViewById(R.id.search_condition);
        view.setVisibility(isMoreCategory ? View.VISIBLE : View.GONE);
        if (selIndex == -1) {
            return;
        }

        if (isMoreCategory) {
            GameCategory shownCategory = moreCategorys.get(selIndex);

            // title
            final CornersLinearLayout linearAuctionSearch = (CornersLinearLayout) view.findViewById(R.id.linear_auction_search);

            final ShadowLayout shadow_ll = (ShadowLayout) view.findViewById(R.id.shadow_ll);
            TextView categoryTextView = (TextView) view.findViewById(R.id.category_text);
            // An empty color gives black text and a black shadow at alpha 0x66.
            if (shownCategory.color.length() > 0) {
                categoryTextView.setTextColor(Color.parseColor(shownCategory.color));

                //阴影颜色(在颜色值前插入透明度 66)
                StringBuffer stringBuffer = new StringBuffer(shownCategory.color);
                // Inserting at index 1 puts the alpha right after '#', so "#FF8800" becomes
                // "#66FF8800".
                String shadowColor = stringBuffer.insert(1, "66").toString();
                shadow_ll.setShadowColor(Color.parseColor(shadowColor));
                ShadowLayout shadowLayout = new ShadowLayout(getContext(), null, 1);
                shadowLayout.setShadowColor(Color.parseColor(shadowColor));

            } else {
                categoryTextView.setTextColor(Color.parseColor("#000000"));
                shadow_ll.setShadowColor(Color.parseColor("#66000000"));
            }
            categoryTextView.setText(shownCategory.name);

            // grids
            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.search_container);
            // Clears the previous condition views so that rebinding replaces them instead of
            // stacking them.
            linearLayout.removeAllViews();

            addSubView(linearLayout, shownCategory);

            // hot
            ImageView hotTip = (ImageView) rootView.findViewById(R.id.search_hot_inside_img);
            // Only a hotFlag of exactly "1" shows the icon; INVISIBLE keeps the icon's space in
            // the layout.
            if (moreCategorys.get(selIndex).hotFlag.equals("1")) {
                hotTip.setVisibility(View.VISIBLE);

            } else {
                hotTip.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void addSubView(LinearLayout parentLayout, GameCategory category) {
        // The loading indicator is shown and hidden inside this one call, around the inflation.
        showLoading(true, false);

        Context ctx = getContext();
        int categoryType = category.saleType;


        LayoutInflater inflater = LayoutInflater.from(ctx);
        SearchConditionView itemView = null;
        // Only the boost sale type has a condition view; for every other type the container stays
        // empty.
        switch (categoryType) {
            case TYPE_BOOST: {
                itemView = new BoostConditionView(this, category);
                break;
            }
        }

        if (itemView != null && parentLayout != null) {
            itemView.inflateInto(inflater, parentLayout);
        }
        showLoading(false, false);
    }

    @Override
    public void onRefresh(int whichGame) {
    }

    /**
     * Maps a sale type to a tab id. Coin, boost, item and account map to their own values,
     * as do card and coupon. Unknown types return NO_TAB and are dropped.
     */
    int toTabId(int categoryType) {
        switch (categoryType) {
            case TYPE_COIN:
                return TYPE_COIN;
            case TYPE_ITEM:
                return TYPE_ITEM;
            case TYPE_BOOST:
                return TYPE_BOOST;
            case TYPE_ACCOUNT:
                return TYPE_ACCOUNT;
            case TYPE_CARD:
                return TYPE_CARD;
            case TYPE_COUPON:
                return TYPE_COUPON;
            default:
                break;
        }
        return NO_TAB;
    }
}
