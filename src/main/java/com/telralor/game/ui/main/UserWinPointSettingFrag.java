/*
 * Collects search conditions for one game and then opens the goods list with them. A mode is
 * chosen from the game's config when the view is created: two rank pickers for the "lol" and
 * "glory" game ids, numeric start and target fields, or no inputs. Tapping OK validates the
 * inputs, writes them into a shared parameter map, and runs a grouped goods query. When the query
 * loads, the selected ids it returns decide the result: if there are any, an advanced list opens
 * with those ids; if there are none, the plain item list opens. The same map is reused across taps
 * and passed to whichever list is opened.
 */
package com.telralor.game.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.dd.R;
import com.telralor.game.master.game.GameDataSetter;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.gamedata.category.GameProfile;
import com.telralor.game.ui.goodslist.GroupedGoodsList;
import com.telralor.game.ui.goodslist.GoodsListListener;
import com.telralor.game.master.refresh.RefreshCallback;
import com.telralor.game.master.search.condition.ListDataHelper;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.utils.IntParser;

import java.util.ArrayList;

public class UserWinPointSettingFrag extends FragmentRoot implements GameDataSetter, RefreshCallback {

    /**
     * MODE_NONE shows no condition inputs, and OK then sends only whatever is already in
     * conditionParams.
     */
    private final static int MODE_NONE = 0;
    private final static int MODE_USER_RANGE = 1;
    private final static int MODE_SERIAL_SELECT = 2;

    View rootView;
    GameCategory gameInfo;
    ListDataHelper conditionInfo;
    GameProfile.DuanweiInfo duanweiInfo;
    ArrayList<String> duanweiNames;
    ArrayList<String> duanweiValues;
    private StatusViewHelper presenter;
    SuperAutoComplete startDuanwei;
    SuperAutoComplete targetDuanwei;
    int mode = MODE_NONE;
    /**
     * Written by onOkClicked, read by handleQueryResult and handed to the list fragments; it is
     * never cleared, so keys from an earlier tap stay in it.
     */
    NamePairsList conditionParams = new NamePairsList();

    @Override
    public Object queryInterface(String type) {
        // Only "IGameDataSetter" returns this fragment; any other type returns null, and a null
        // type throws NullPointerException.
        if (!type.equals("IGameDataSetter")) {
            return null;
        }
        return this;
    }

    @Override
    public void setGameCategory(GameCategory gameCategory) {
        // Must be called before the view is created, since onCreateContentView reads gameInfo's
        // config and gameId.
        gameInfo = gameCategory;
    }

    @Override
    public boolean isAllowed(String gameTag) {
        return true;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.game_win_point_setting, null);
        // Missing keys default to "0", giving MODE_NONE; when both keys are "1", mode becomes
        // MODE_SERIAL_SELECT.
        if (gameInfo.getConfig("serial_select", "0").equals("1")){
            mode = MODE_SERIAL_SELECT; // 必须先判断serial_select的配置内容
        } else if (gameInfo.getConfig("need_user_range", "0").equals("1")){
            mode = MODE_USER_RANGE;
        }

        // mode must already be set here, because initViews branches on it.
        setupActionBar();
        initViews();
        initOkButton();

        return rootView;
    }

    private void setupActionBar() {
        ActionBarHelper actionBar = new ActionBarHelper(getActivity());
        actionBar.init();
        actionBar.setTitle("设置条件");
        actionBar.setRightButtonVisible(false);
    }

    @Override
    public void onRefresh(int code) {
        // The code argument is not used; the action bar is rebuilt and the status helper
        // refreshed.
        setupActionBar();

        presenter.refresh();
    }

    private void initViews() {
        // Pulling focus onto this view keeps the rank fields from taking focus on open, which
        // would make their onFocusChanged pop up the lists.
        View noFocusView = rootView.findViewById(R.id.no_focus);
        noFocusView.requestFocus();

        initStatusHelper();
        initConditionViews();
    }

    private void initConditionViews() {
        if (mode == MODE_SERIAL_SELECT) {
            // In serial mode only these two game ids get rank pickers; for any other id nothing is
            // shown.
            if (gameInfo.gameId.equals("lol") || gameInfo.gameId.equals("glory")) {
                initDuanweiViews();
            }
        }
        else if (mode == MODE_USER_RANGE) {//显示用户区间描述
            String typeName = gameInfo.getTypeName();
            rootView.findViewById(R.id.search_condition_ll).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.start_condition_describe)).setText("当前" + typeName + ": ");
            ((TextView) rootView.findViewById(R.id.target_condition_describe)).setText("目标" + typeName + ": ");
        }
    }

    private void initOkButton() {
        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
    }

    private void initStatusHelper() {
        // The helper is built and bound once, but conditionInfo is read from it on every call.
        if (presenter == null) {
            presenter = new StatusViewHelper(this, rootView);
            presenter.bind(gameInfo.gameId, this);
        }
        conditionInfo = presenter.getConditionInfo();
    }

    private void initDuanweiViews() {
        View infoView = rootView.findViewById(R.id.duanwei_info_ll);
        GameProfile profile = GameApp.getGameProfileManager(null).getProfile(gameInfo.gameId);
        boolean isLol = gameInfo.gameId.equals("lol");
        boolean isGlory = gameInfo.gameId.equals("glory");

        // Any other game id hides the rank block.
        if (!isLol && !isGlory) {
            infoView.setVisibility(View.GONE);
        } else {
            if (isLol) {
                rootView.findViewById(R.id.lol_bf_hint_ll).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.lol_bf_hint_ll).setVisibility(View.GONE);
            }
            duanweiInfo = profile.getDuanweiInfo();

            // An empty rank list hides the block and leaves startDuanwei null, so onOkClicked adds
            // no rank params.
            if (duanweiInfo.getCount() == 0) {
                infoView.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.VISIBLE);
                duanweiNames = duanweiInfo.getNames();
                duanweiValues = duanweiInfo.getValues();

                startDuanwei = (SuperAutoComplete)rootView.findViewById(R.id.start_duanwei);
                targetDuanwei = (SuperAutoComplete)rootView.findViewById(R.id.target_duanwei);
                // Passing null fills each picker with every rank, showing the names and returning
                // the values.
                fillDuanweiSuggestions(startDuanwei, null);
                fillDuanweiSuggestions(targetDuanwei, null);
            }
        }
    }

    /**
     * @param selectedNames selected list
     */
    public void fillDuanweiSuggestions(SuperAutoComplete control, ArrayList<String> selectedNames) {
        // Clearing first means repeated calls replace the list instead of growing it.
        control.clearItems();
        if (selectedNames != null) {
            ArrayList matchedValues = null;
            ArrayList matchedNames = null;
            if (duanweiNames != null && duanweiValues != null) {
                matchedNames = new ArrayList();
                matchedValues = new ArrayList();

                // Names not in duanweiNames are skipped; with names [A,B,C], values [1,2,3] and
                // selected [C,X], matchedNames is [C] and matchedValues is [3].
                for (int ii=0; ii < selectedNames.size(); ii++) {
                    int idx = duanweiNames.indexOf(selectedNames.get(ii));
                    if (idx >= 0) {
                        matchedNames.add(duanweiNames.get(idx));
                        matchedValues.add(duanweiValues.get(idx));
                    }
                }
            }
            // If no entry of selectedNames was found in duanweiNames, selectedNames itself becomes the names,
            // with matchedValues as the values. Otherwise the matched names are passed as values with
            // no names.
            if (matchedNames == null || matchedNames.size() <= 0) {
                control.setItemLists(matchedValues, selectedNames);
            } else {
                control.setItemLists(matchedNames, null);
            }
        } else if (duanweiNames != null) {
            // If duanweiNames is null, the control is left empty after clearItems.
            control.setItemLists(duanweiValues, duanweiNames);
        }
    }

    private void openItemList() {
        // 跳转到物品列表
        ItemCategoryAdvancedListFragment fragment = new ItemCategoryAdvancedListFragment();
        fragment.setGameCategory(gameInfo);
        // The shared map is passed along, so the list sees the same conditions used for the query.
        fragment.setConditionParams(conditionParams);

        FragmentNavigator.open(this, fragment, 0, false);
    }

    private void onOkClicked() {
        if (mode == MODE_USER_RANGE) {
            // 检查条件值是否有效
            TextView startView = (TextView) rootView.findViewById(R.id.start_condition);
            TextView targetView = (TextView) rootView.findViewById(R.id.target_condition);
            String startStr = startView.getText().toString();
            String targetStr = targetView.getText().toString();
            // Example: start "10" and target "5" is rejected, as are equal values; start "10" and
            // target "20" passes.
            int startQty = IntParser.toInt(startStr);
            int targetQty = IntParser.toInt(targetStr);
            if (targetQty < 0 || targetQty <= startQty) {
                ToastUtil.show(getActivity(), "请填写正确的数值");
                return;
            }
            // Quantities are stored as decimal strings, for example "20".
            conditionParams.put("start_qty", "" + startQty);
            conditionParams.put("target_qty", "" + targetQty);
        } else if (startDuanwei != null) {
            conditionParams.put("start_duanwei", startDuanwei.getText().toString());
            conditionParams.put("target_duanwei", targetDuanwei.getText().toString());
        }

        // The loading view stays up until onLoaded hides it.
        showLoading(true, false);
        final GroupedGoodsList query = new GroupedGoodsList();
        query.setCategory(gameInfo);
        query.setDataHelper(GameApp.getConditionManager(getActivity()).getCondition(gameInfo.gameId, (Integer) null));
        query.setListener(new GoodsListListener() {
            @Override
            public boolean isActive() {
                // Lets the query check that this fragment is still active.
                return UserWinPointSettingFrag.this.isActive();
            }

            @Override
            public void onLoaded(Object pageInfo, boolean bSuccess) {
                // Runs whether or not bSuccess is true, so a failed load is treated like a result
                // with no ids.
                UserWinPointSettingFrag.this.showLoading(false, false);
                UserWinPointSettingFrag.this.handleQueryResult(query);
            }
        });
        query.setExtraParams(conditionParams);
        query.load(true);
    }

    private void handleQueryResult(GroupedGoodsList query) {
        String startName = conditionParams.get("start_duanwei");
        String targetName = conditionParams.get("target_duanwei");
        String sQty = conditionParams.get("start_qty");
        String tQty = conditionParams.get("target_qty");

        // Ids come from the query as one comma-separated string and are split into a list.
        ArrayList<String> itemIds = null;
        if (startName != null && targetName != null) {
            itemIds = splitIds(query.getSelectedIds(false));
        } else {
            itemIds = splitIds(query.getSelectedIds(false));
        }

        // The ids are joined back with commas, so ["7","9"] gives "7,9" with a count of 2; an
        // empty list opens the plain item list.
        if (itemIds.size() > 0) {
            StringBuilder joinedIds = null;
            for(String itemId : itemIds) {
                if (joinedIds == null) {
                    joinedIds = new StringBuilder();
                } else {
                    joinedIds.append(',');
                }
                joinedIds.append(itemId);
            }

            ItemCategoryAdvancedListFragment.openWithItems(gameInfo, conditionInfo, this, joinedIds.toString(), itemIds.size(), conditionParams, true);
        } else {
            openItemList();
        }
    }

    /** "a,b,c" as its ids; "" as none. */
    private static ArrayList<String> splitIds(String ids) {
        ArrayList<String> list = new ArrayList<String>();
        // Empty pieces are dropped, so ",a,,b" gives [a, b]; a null ids string throws
        // NullPointerException.
        for (String id : ids.split(",")) {
            if (id.length() > 0) {
                list.add(id);
            }
        }
        return list;
    }

    @Override
    public void onRefresh() {
        // Reloads the condition data from the same manager call that onOkClicked uses for the
        // query's data helper.
        conditionInfo = GameApp.getConditionManager(getActivity()).getCondition(gameInfo.gameId, (Integer) null);
    }
}
