/*
 * Shows recommended apps grouped into tabs, with both tabs and apps fetched from marketHost.
 * onCreateContentView starts loadTabs and a first loadApps for the "stamp" tab, then initRecycler
 * creates appAdapter, which renders appItems. When the tabs arrive, setupTabs rebuilds the
 * TabLayout, and selecting a tab calls loadApps with that tab's key. appLoads tags each app-list
 * request so only the newest answer fills the list, and tapping an app opens its app_url through
 * BrowserOpener.
 */
package com.telralor.game.ui.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.util.BrowserOpener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppFragment extends FragmentRoot {
    /** The app market's host: the setting "app.market.url" (a system property). */
    public static String marketHost = System.getProperty("app.market.url", "https://api.app-market.example");

    private View rootView;
    /**
     * Null until initRecycler runs, which happens after the first loadApps call; every notify is
     * therefore null-checked.
     */
    private AppAdapter appAdapter;
    /**
     * Cleared at the start of each loadApps and filled only by the latest answer.
     */
    private List<AppItem> appItems = new ArrayList<>();
    /**
     * Tab positions in the TabLayout match indexes in this list.
     */
    private List<TabItem> tabItems = new ArrayList<>();
    /** Counts the app-list loads; only the answer to the latest one fills the list. */
    private int appLoads = 0;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recommend_app, container, false);

        initTitleBar();
        loadTabs();
        // The first list is for the fixed key "stamp", requested before any tabs have arrived.
        loadApps("stamp");
        initRecycler();
        return rootView;



    }

    //顶部tabs
    private void loadTabs() {
        // Unlike the order pages, this goes to a fixed host through send and passes 0 where
        // those pages pass 1.
        tabItems.clear();
        String url = String.format("%s/appHot/get_hot_app_tab", marketHost);

        ApiRequest requestor = new ApiRequest(url, 0);
        requestor.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return RecommendAppFragment.this.isActive();
            }

            @Override
            public void onResult(Object caller, String url, JSONObject response, boolean success) {
                if (success) {
                    try {
                        // If "items" is missing, get throws JSONException, which is caught, and
                        // the tab list stays empty.
                        JSONArray array = (JSONArray) response.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject msgObj = array.getJSONObject(i);
                                TabItem tabItem = new TabItem();
                                tabItem.title = JsonFields.getString(msgObj, "title");
                                tabItem.tabKey = JsonFields.getString(msgObj, "tab");

                                tabItems.add(tabItem);

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on failure too, so a failed load rebuilds the bar with whatever tabItems
                // holds, which may be none.
                setupTabs();
            }
        });
    }
    private void setupTabs() {
        TabLayout tabLayouts = (TabLayout) rootView.findViewById(R.id.tabLayouts);

        // More than four tabs scroll: 5 tabs give MODE_SCROLLABLE, while 4 or fewer share the
        // width in MODE_FIXED.
        if (tabItems != null && tabItems.size() > 4) {
            tabLayouts.setTabMode(TabLayout.MODE_SCROLLABLE);   //TabLayout.MODE_SCROLLABLE 如果item较多需要滚动
        } else {
            tabLayouts.setTabMode(TabLayout.MODE_FIXED);        //item较少时，平分屏幕
        }

        // Clears old tabs before re-adding, so the tab positions keep matching tabItems indexes.
        tabLayouts.removeAllTabs();
        for (int i = 0; i < tabItems.size(); i++) {
            TabItem tabItem = tabItems.get(i);

            tabLayouts.addTab(tabLayouts.newTab().setText(tabItem.title));
        }

        // The listener is added after the tabs, so the automatic selection of the first added tab
        // does not call loadApps. The first list shown comes from the "stamp" load instead.
        tabLayouts.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                // Indexes tabItems by tab position, which holds because tabs are added in list
                // order.
                TabItem tabItem = tabItems.get(pos);

                loadApps(tabItem.tabKey);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    private void initTitleBar() {
        ActionBarHelper titleBar = new ActionBarHelper(getActivity());
        titleBar.setTitle("推荐应用");
        // This page shows no back button but does show the right button.
        titleBar.setBackVisible(false);

        titleBar.setRightButtonVisible(true);
    }

    private void loadApps(String tabKey) {

        // Clears and notifies first, so the previous tab's apps disappear before the new request
        // is sent.
        appItems.clear();
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
        // Each call takes a new number. If tab A starts load 1 and tab B then starts load 2, A's
        // late answer sees 1 != 2 and returns. A's apps therefore never mix into B's list.
        final int load = ++appLoads;
        // A stale answer returns before hiding the loading state, so only the latest answer hides
        // it.
        showLoading(true, false);
        String url = String.format("%s/appHot/get_hot_app_list", marketHost);

        ApiRequest requestor = new ApiRequest(url, 0);
        requestor.addParam("tab", tabKey);
        requestor.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return RecommendAppFragment.this.isActive();
            }

            @Override
            public void onResult(Object caller, String url, JSONObject response, boolean success) {
                // The check comes before parsing, so stale responses never touch appItems.
                if (load != appLoads) {
                    return;
                }
                if (success) {

                    try {
                        JSONArray array = (JSONArray) response.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject msgObj = array.getJSONObject(i);
                                AppItem appItem = new AppItem();
                                appItem.title = JsonFields.getString(msgObj, "title");
                                appItem.subTitle = JsonFields.getString(msgObj, "sub_title");
                                appItem.imageUrl = JsonFields.getString(msgObj, "image");

                                appItem.appUrl = JsonFields.getString(msgObj, "app_url");

                                appItems.add(appItem);

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Notifies on failure too, so an empty list is shown after the clear.
                if (appAdapter != null) {
                    appAdapter.notifyDataSetChanged();
                }

                // Reached on success or failure, but only for the latest load.
                showLoading(false, false);
            }
        });
    }

    private void initRecycler() {
        RecyclerView mRvRecommend = (RecyclerView) rootView.findViewById(R.id.mRvRecommend);

        appAdapter = new AppAdapter();
        // Two columns, so the apps fill a two-wide grid row by row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mRvRecommend.setLayoutManager(layoutManager);
        mRvRecommend.setAdapter(appAdapter);
    }

    @Override
    public void onRefresh(int id) {
        this.initTitleBar();
    }


    class AppAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((AppViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // The null check keeps the count at 0 rather than throwing.
            return appItems == null ? 0 : appItems.size();
        }

        public AppViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recommend_app, parent, false);
            return new AppViewHolder(itemView);
        }

        /**
         * The image and texts are set on every bind, because holders are reused across positions.
         */
        public void bindItem(AppViewHolder viewHolder, int position) {
            final AppItem item = appItems.get(position);
            viewHolder.tvName.setText(item.title);
            viewHolder.tvSubName.setText(item.subTitle);
            ImageLoader.load(item.imageUrl, viewHolder.ivPic, false);

            // The listener is reset on each bind and captures this row's item, so a reused holder
            // opens the right app.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserOpener.open(getActivity(), RecommendAppFragment.this, item.appUrl, "");
                }
            });
        }
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvSubName;
        private final ImageView ivPic;

        public AppViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvSubName = (TextView) itemView.findViewById(R.id.tv_subName);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);

        }
    }

    /**
     * Fields stay null until the load assigns the JSON values.
     */
    private class AppItem {
        private String title;
        private String subTitle;
        private String imageUrl;
        private String appUrl;
    }

    /**
     * tabKey is the "tab" value that loadApps sends back to fetch that tab's apps.
     */
    private class TabItem {
        private String title;
        private String tabKey;
    }
}
