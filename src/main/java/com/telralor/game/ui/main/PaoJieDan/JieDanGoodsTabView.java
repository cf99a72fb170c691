/*
 * Hosts the two tabs of the order list, each a JieDanGoodsView: position 0 lists pending orders
 * and position 1 lists accepted ones. The game type is taken from the launching activity's game
 * extra when present and is passed to each tab page as it is created. The title bar's right button
 * either fetches and opens a help text for that game or, when the game has no help text, refreshes
 * the current tab.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.dd.R;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.TabViewBase;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.main.help.HelpContentFrag;
import com.telralor.game.util.FragmentNavigator;

public class JieDanGoodsTabView extends TabViewBase {
    /**
     * Its length fixes the tab count at two.
     */
    private static final String[] tabTitles = new String[]{"", ""};

    String gameType = "";

    public JieDanGoodsTabView() {
        super();
        setSwipeEnabled(false);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null or zero-length game extra leaves gameType at its default.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            String game = intent.getStringExtra("game");
            if (game != null && game.length() > 0) {
                setGameType(game);
            }
        }
        return super.onCreateContentView(inflater, container, savedInstanceState);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public String getTabTitle(int position) {
        return tabTitles[position];
    }

    /**
     * gameType is copied into each page when the page is built, so it has to be set before pages
     * are created.
     */
    @Override
    public TabPage createTabPage(int position) {
        JieDanGoodsView view = new JieDanGoodsView();
        view.setGame(gameType);
        view.init(this, (position == 0) ? JieDanGoodsView.MODE_PENDING : JieDanGoodsView.MODE_ACCEPTED);
        return view;
    }

    /**
     * Only the default gameType and glory have help files; every other type gets a zero-length
     * URL, which showHelp treats as having no help.
     */
    private String getHelpUrl() {
        if (gameType.equals("")) {
            return ApiRequest.RES_BASE_URL + "/help/jiedan/lol.txt";
        }

        if (gameType.equals("glory")) {
            return ApiRequest.RES_BASE_URL + "/help/jiedan/glory.txt";
        }

        return "";
    }

    @Override
    public void showHelp() {
        ActionBarHelper titleBar = new ActionBarHelper(getActivity());
        titleBar.showBackButton();
        titleBar.setTitle("");

        final String helpUrl = getHelpUrl();
        // Without help, the right button refreshes the page currently shown, which is always a
        // JieDanGoodsView.
        if (helpUrl.length() == 0) {
            titleBar.setRightButton(R.drawable.default_ptr_rotate, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabPage tab = getCurrentPage();
                    if (tab != null) {
                        ((JieDanGoodsView) tab).refresh(true);
                    }
                }
            });
        } else {
            titleBar.setRightButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadHelpPage(helpUrl);
                }
            });
        }
    }


    /**
     * Fetches the help text and opens it in a HelpContentFrag. If the fetch fails, only the
     * loading indicator is cleared.
     */
    private void loadHelpPage(String helpUrl) {
        showLoading(true, false);

        new ApiRequest(helpUrl, 0).send(new RequestCallback() {
            @Override
            public boolean isActive() {
                return JieDanGoodsTabView.this.isActive();
            }

            @Override
            public void onResult(Object param, String content, boolean success) {
                showLoading(false, false);
                if (success) {
                    HelpContentFrag frag = new HelpContentFrag();
                    frag.setContent(content);
                    FragmentNavigator.open(JieDanGoodsTabView.this, frag, 0 , false);
                }
            }
        });
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }
}
