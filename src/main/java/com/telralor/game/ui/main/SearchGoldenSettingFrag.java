/*
 * Lets the user set search conditions and a starting quantity for one game category, then opens
 * GoldenFragment for it. The category must be given through setGameCategory before the view is
 * created, because view setup reads goldenData for the unit label and for the game id passed to
 * StatusViewHelper. The OK button parses the quantity, rejects negative values, records it in
 * settings and navigates on with the same category and quantity.
 */
package com.telralor.game.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.master.game.GameDataSetter;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.master.refresh.RefreshCallback;
import com.telralor.game.master.search.condition.ListDataHelper;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.golden.GoldenFragment;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.utils.IntParser;

public class SearchGoldenSettingFrag extends FragmentRoot implements GameDataSetter, RefreshCallback {

    View rootView;
    GameCategory goldenData;

    // 绑定界面
    ListDataHelper conditionHelper;
    private StatusViewHelper conditionBinder;

    // submit数据参数化
    NamePairsList settings = new NamePairsList();

    @Override
    public Object queryInterface(String interfaceName) {
        // Only "IGameDataSetter" returns this fragment; any other name gives null.
        if (interfaceName.equals("IGameDataSetter")) {
            return this;
        }

        return null;
    }

    @Override
    public void setGameCategory(GameCategory category) {
        goldenData = category;
    }

    @Override
    public boolean isAllowed(String gameTag) {
        return true;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
                     @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.search_golden_setting, null);
        this.initTitleBar();
        this.initViews();
        this.bindOkButton();

        return rootView;
    }

    private void initTitleBar() {
        ActionBarHelper actionBar = new ActionBarHelper(this.getActivity());
        actionBar.init();
        actionBar.setTitle("设置条件");
        actionBar.setBackVisible(false);
    }

    /**
     * The title bar is set again on each refresh before the conditions are refreshed. This needs
     * initViews to have run already, so that conditionBinder is not null.
     */
    @Override
    public void onRefresh(int openCode) {
        // 显示游戏标题栏
        this.initTitleBar();
        // 刷新游戏设置
        this.conditionBinder.refresh();
    }

    private void initViews() {
        // 避免自动聚焦
        rootView.findViewById(R.id.no_focus).requestFocus();
        // 绑定条件设置
        this.initConditionBinder();
        // 起售数量
        this.updateQtyText();
    }

    private void updateQtyText() {
        TextView textView = (TextView) rootView.findViewById(R.id.start_condition_describe);
        textView.setText("数量(" + goldenData.getUnitName() + "):");
    }

    private void bindOkButton() {
        View view = rootView.findViewById(R.id.btn_ok);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitStartQty();
            }});
    }

    private void initConditionBinder() {
        // The binder is created only once, with this fragment as its refresh callback; onRefresh()
        // then reloads conditionHelper from the condition manager.
        if (this.conditionBinder == null) {
            this.conditionBinder = new StatusViewHelper(this, rootView);
            this.conditionBinder.bind(goldenData.gameId, this);
        }
        // This is read after bind, so it reflects the conditions the binder has loaded.
        this.conditionHelper = conditionBinder.getConditionInfo();
    }

    private void submitStartQty() {
        TextView editText = (TextView)rootView.findViewById(R.id.start_condition);
        String qtyStr = editText.getText().toString();
        int qty = IntParser.toInt(qtyStr);
        // Only negative results are rejected; 0 passes and is submitted.
        if (qty < 0) {
            ToastUtil.show(getActivity(), "请填写正确的数值");
        }
        else {
            // The value is stored as text under "start_qty" before the next screen opens.
            settings.add("start_qty", "" + qty);

            // 显示选择物品界面
            GoldenFragment fgt = new GoldenFragment();
            fgt.setGameData(this.goldenData);
            fgt.setStartQty(qty);
            FragmentNavigator.open(this, fgt, 0, false);
        }
    }

    @Override
    public void onRefresh() {
        // Fetches the condition again for the same game id, passing a null Integer as the second
        // argument.
        this.conditionHelper = GameApp.getConditionManager(getActivity()).getCondition(goldenData.gameId, (Integer) null);
    }

}
