/*
 * Hosts the purchase screen. On start it either sends a logged-out user to login or places a buy
 * fragment chosen by the sale type of the goods held by the buy manager. The login result comes
 * back through onActivityResult, which either shows the goods or closes the screen. A result for
 * request code 260 ends the screen after setting RESULT_OK and notifying a user data change.
 * showGoodsFragment also closes the screen when the buyer is the seller or when no fragment
 * matches the sale type.
 */
package com.telralor.game.ui.buy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.master.account.AccountUtil;
import com.telralor.game.account2.RoleManager;
import com.telralor.game.master.game.category.GameCategory.SaleType;
import com.telralor.game.master.goods.GoodsDetail;
import com.telralor.game.roots.TitlebarActivityRoot;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.util.FragmentNavigator;

import org.apache.log4j.Logger;

/**
 * Hosts the purchase screen, choosing the buy fragment from the sale type of the goods in the buy
 * data the goods detail handed over.
 */
public class BuyGoodsActivity extends TitlebarActivityRoot {
    private static final Logger logger = Logger.getLogger(BuyGoodsActivity.class);

    public BuyGoodsActivity() {
        super(logger);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);

        // The login check comes first, so the buy data is read only for a logged-in user. The
        // result of goToLogin returns through onActivityResult.
        if (!GameApp.getUserManager(null).isLoggedIn()) {
            this.goToLogin();
        } else {
            this.showGoodsFragment();
        }
    }

    @Override
    protected Fragment createFragment() {
        // No fragment is supplied here. The content is placed later by showGoodsFragment, once
        // login is settled.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After login, being logged in shows the goods, any other result closes the screen.
        if (requestCode == LoginActivity.REQUEST_LOGIN) {
            if (resultCode == LoginActivity.RESULT_LOGGED_IN) {
                this.showGoodsFragment();
            } else {
                finish();
            }
        } else if (requestCode == 260) {
            if (resultCode != Activity.RESULT_OK) {
                ToastUtil.show(this, "您尚未支付成功, 请到未完成订单继续支付!");
            }
            setResult(Activity.RESULT_OK);
            RoleManager.notifyUserDataChanged(5);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the placed fragment. A null return from any exit path means the activity is already
     * finishing.
     */
    protected Fragment showGoodsFragment() {
        BuyGoodsBaseFragment fragment = null;
        GoodsDetail goodsDetail = GameApp.getBuyMgr(this).getBuyDesc().goods;
        if (goodsDetail != null) {
            String userId = AccountUtil.getUserId(BuyGoodsActivity.this);
            // Buying one's own goods is refused.
            if ((userId != null) && userId.equals(goodsDetail.sellerId)) {
                ToastUtil.show(BuyGoodsActivity.this, "不能购买自售商品");
                BuyGoodsActivity.this.finish();
                return null;
            }

            // SaleType_DD gets its own fragment, while Normal and CDKey share
            // Buy_WP_CDKey_Fragment, which picks its order URL by sale type.
            if (goodsDetail.saleType == SaleType.SaleType_DD) {
                fragment = new BuyDDFragment();
            } else if (goodsDetail.saleType == SaleType.SaleType_Normal || goodsDetail.saleType == SaleType.SaleType_CDKey) {
                fragment = new Buy_WP_CDKey_Fragment();
            }
        }

        // An unknown sale type or missing goods detail leaves fragment null and closes the screen.
        if (fragment == null) {
            ToastUtil.show(BuyGoodsActivity.this, "未知商品类型");
            this.finish();
            return null;
        }

        FragmentNavigator.replace(this, fragment, R.id.content);
        return fragment;
    }

    private void goToLogin() {
        LoginActivity.start(this, null);
    }

}
