/*
 * Serves as one tab page of the order list. init sets the parent root and a mode, and the mode
 * picks the adapter (argument 1 for pending, 2 for accepted) and the empty-state text. Only
 * pending rows respond to taps. A tap on the row or on its button asks for login, then for seller
 * verification, and only after both does it open JieDanGoodsDetailFragment for that item, with
 * this view as its result listener.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.dd.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.user.seller.SellerVerifyHelper;
import com.telralor.game.util.FragmentNavigator;

public class JieDanGoodsView extends PaoJieDanGoodsViewBase {

    public static final int MODE_PENDING = 0;
    public static final int MODE_ACCEPTED = 1;

    private int mode = MODE_PENDING;

    /**
     * Should be called before the adapter is created, because createAdapter and every row binding
     * read mode.
     */
    public void init(FragmentRoot root, int mode) {
        super.parentRoot = root;
        this.mode = mode;
    }

    @Override
    protected void setupTitleBar(ActionBarHelper titleBar) {
        titleBar.setTitle("");
    }

    @Override
    public JieDanGoodsAdapter createAdapter() {
        if (mode == MODE_PENDING) {
            return new JieDanGoodsAdapter(1);
        }
        return new JieDanGoodsAdapter(2);
    }

    @Override
    public void showEmptyState() {
        TextView emptyView = (TextView) rootView.findViewById(R.id.error_info_tv);
        if (mode == MODE_PENDING) {
            emptyView.setText("暂时没有待接的单子");
        } else {
            emptyView.setText("");
        }
    }

    /**
     * Pending rows get the same handler on the whole row and on its button; accepted rows hide the
     * button and get no listener here. The source label is hidden only when sourceType is 1 and
     * shown for every other value, so a reused row always ends up in the right state.
     */
    @Override
    public void bindItemView(final View convertView, int position, final JieDanGoodsInfo.GoodsItem item) {
        Button removeView = (Button)convertView.findViewById(R.id.dan_remove);
        if (mode == MODE_PENDING) {
            removeView.setText("");
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
        }

        TextView sourceView = (TextView)convertView.findViewById(R.id.source_from);
        if (item.sourceType == 1) {
            sourceView.setVisibility(View.GONE);
        } else {
            sourceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A user who is not logged in is sent to login, with parentRoot as the caller. A logged-in
     * user who is not verified sees the verification dialog on pageRoot instead of the detail
     * page.
     */
    void onItemClick(final JieDanGoodsInfo.GoodsItem item) {
        if (!GameApp.getUserManager(null).isLoggedIn()) {
            LoginActivity.start(parentRoot.getActivity(), parentRoot);
        } else {
            if (SellerVerifyHelper.isVerified()) {
                openDetail(item);
            } else {
                SellerVerifyHelper.showVerifyDialog(pageRoot, rootView, new SellerVerifyHelper.SellerVerifyListener() {
                    @Override
                    public void onVerified(boolean result) {
                    }

                    @Override
                    public void onCanceled(boolean result) {
                    }
                });
            }
        }
    }

    /**
     * This view is registered as the result listener, so it receives onPageHidden when the detail
     * page returns after a successful payment result.
     */
    void openDetail(final JieDanGoodsInfo.GoodsItem item) {
        JieDanGoodsDetailFragment fragment = new JieDanGoodsDetailFragment();
        fragment.setGoodsItem(item);
        fragment.setResultListener(this);

        FragmentNavigator.open(parentRoot, fragment, 0, false);
    }
}
