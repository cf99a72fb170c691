/*
 * Builds the personal page as one cached view tree whose clickable entries pass through a login
 * gate and a dispatcher that opens other pages or expands one of three panels (player, seller,
 * worker). initData refreshes the login-dependent header and fetches badge counts, and a counter
 * closes the pull-to-refresh spinner once both parts report back. Opening any panel closes the
 * other two, and the player and seller open flags are saved in the user manager so later loads can
 * restore them. Switches in the seller and worker panels send state requests and re-render from
 * UserInfo when the server answers.
 */
package com.telralor.game.ui.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.chongnengbase.ui.TipsTextView;
import com.telralor.game.dd.R;
import com.telralor.game.account2.RoleManager;
import com.telralor.game.account2.SignInManager;
import com.telralor.game.account2.UserInfo;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.util.BrowserOpener;
import com.telralor.game.util.ResourceUtil;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.ConfirmDialog;
import com.telralor.game.ui.common.ConfirmDialog.ConfirmDialogListener;
import com.telralor.game.ui.component.PullMode;
import com.telralor.game.ui.component.PullRefreshController;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshScrollView;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.PaoJieDan.SelectGameForPaojieDanFrag;
import com.telralor.game.ui.main.bid.MyJoinBidsFrag;
import com.telralor.game.ui.main.bid.SelectGameForJoinBidFrag;
import com.telralor.game.ui.main.help.SelectUserForHelpFrag;
import com.telralor.game.ui.promotioner.PromotionerPageFragment;
import com.telralor.game.ui.user.balance.BalanceActivity;
import com.telralor.game.ui.user.benefit.UserBenefitsFrag;
import com.telralor.game.ui.user.game_auth.SelectGameForAuthFrag;
import com.telralor.game.ui.user.order.PlayerOrderActivity;
import com.telralor.game.ui.user.player.gamerole.ManageGameRoleActivity;
import com.telralor.game.ui.user.seller.JoinBDFragment;
import com.telralor.game.ui.user.seller.OpenSellerFragment;
import com.telralor.game.ui.user.seller.ProductManagerActivity;
import com.telralor.game.ui.user.seller.SellerDDActivity;
import com.telralor.game.ui.user.seller.SellerOrderActivity;
import com.telralor.game.ui.user.seller.SellerVerifyHelper;
import com.telralor.game.ui.user.seller.sellgoods.CreateSellerProductActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPageFragment extends FragmentRoot {

    /**
     * The views below are looked up once in bindViews and registered with clickListener;
     * dispatchClick tells them apart by reference comparison, not by id.
     */
    LinearLayout sellerDdLayout;
    TipsTextView workerWaitAcceptTips;
    TipsTextView workerWaitDeliverTips;
    TipsTextView workerWaitConfirmTips;
    TipsTextView workerRefundTips;
    LinearLayout workerCtrlLayout;
    TipsTextView sellerWaitProcessTips;
    TipsTextView sellerWaitDeliverTips;
    TipsTextView sellerWaitConfirmTips;
    TipsTextView sellerRefundTips;
    LinearLayout sellerManageLayout;
    LinearLayout sellerPublishLayout;
    LinearLayout sellerProductManagerLayout;
    LinearLayout sellerJoinBdLayout;
    LinearLayout workerJiedanLayout;
    LinearLayout promotionerLayout;
    LinearLayout joinBidLayout;
    LinearLayout myJoinBidsLayout;
    LinearLayout playerManageLayout;
    LinearLayout gameAuthLayout;

    LinearLayout roleManageLayout;
    /**
     * Buyer-side order badges; dispatchClick maps them in this order to page types 0 to 3 of
     * PlayerOrderActivity.
     */
    TipsTextView playerWaitPayTips;
    TipsTextView playerWaitReceiveTips;
    TipsTextView playerConfirmTips;
    TipsTextView playerRefundTips;

    /**
     * Request codes passed to startForResult for the settings page and for the profile pages,
     * where the avatar and the info area share 0x1003; the other pages started for a result in
     * dispatchClick pass 0.
     */
    private static final int REQUEST_CODE_SET_PAGE = 0x1001;
    private static final int REQUEST_CODE_INFO_PAGE = 0x1003;

    /**
     * Wraps the pull-to-refresh scroll view and is created in bindViews; finishLoading closes its
     * spinner when a load completes.
     */
    PullRefreshController refresher;

    RelativeLayout loginInfoLayout;
    ImageView avatarImage;
    LinearLayout unloginInfoLayout;

    LinearLayout setLayout;
    LinearLayout contactUsLayout;
    LinearLayout helpLayout;

    TipsTextView msgTips;
    TipsTextView openBusinessTips;
    TipsTextView assetTips;
    TipsTextView discountCardTips;
    TipsTextView prizeTips;

    TipsTextView signTips;
    TipsTextView benefitTips;

    /**
     * Key of the user whose login state was last rendered; the empty start value makes the first
     * refreshUserInfo treat the user as changed, so the header is drawn at least once.
     */
    private String lastUserId = "";
    /**
     * Stays false through the first initData call in onCreateContentView and becomes true right
     * after, which lets updateLoginState tell the first render apart from later reloads.
     */
    private boolean firstLoad = false;

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * One listener shared by every clickable view; it forwards to handleClick so the login gate
     * runs before any action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleClick(view);
        }
    };

    /**
     * Lets four views act without login. For any other view, a logged-out user is sent to
     * LoginActivity first, and the same view is dispatched again once login succeeds, so the tap
     * is not lost.
     */
    private void handleClick(final View view) {
        // 以下视图无需登录即可使用, 其余视图需要先登录
        boolean needsLogin = true;
        // Only these four entries skip the login check; an entry that must work while logged out
        // has to be listed here.
        View[] openViews = new View[]{playerManageLayout, contactUsLayout, setLayout, helpLayout};
        for (View v : openViews)
            if (view == v) {
                needsLogin = false;
                break;
            }

        if (needsLogin && !GameApp.getUserManager(getActivity()).isLoggedIn()) {
            // The listener is set before LoginActivity starts so it is in place when the result
            // arrives; it captures the tapped view for the replay.
            this.setActivityResultListener(new FragmentRoot.ActivityResultListener() {
                @Override
                public boolean onResult(int requestCode, int resultCode, Intent data) {
                    // Only a completed login triggers the reload and the replay; a cancelled or
                    // any other result leaves the page as it was. reloadData runs first so the
                    // header and badges show the new user before the tapped action opens.
                    if (requestCode == LoginActivity.REQUEST_LOGIN && resultCode == LoginActivity.RESULT_LOGGED_IN) {
                        reloadData();
                        PersonalPageFragment.this.dispatchClick(view);
                    }
                    return false;
                }
            });
            LoginActivity.start(getActivity(), this);
        }
        else {
            dispatchClick(view);
        }
    }

    /**
     * Maps the tapped view to its action by identity. The three panel headers toggle their panel
     * according to its current visibility, and every other view opens a page or an activity. Order
     * pages receive a page type from 0 to 3 and, for the shared seller and worker badges, an
     * identify flag of 0 for seller and 1 for worker.
     */
    private void dispatchClick(View view) {

        if (view == this.playerManageLayout) {
            // The panel's current visibility decides the direction, so a tap on an open panel
            // closes it and a tap on a closed one opens it.
            LinearLayout detailLayout = (LinearLayout)rootView.findViewById(R.id.player_detail_info_ll);
            if (detailLayout.getVisibility() == View.VISIBLE)
                togglePlayerDetail(false);
            else
                togglePlayerDetail(true);
        }
        else if (view == this.sellerManageLayout) {
            LinearLayout detailLayout = (LinearLayout)rootView.findViewById(R.id.seller_detail_info_ll);
            if (detailLayout.getVisibility() == View.VISIBLE)
                toggleSellerEntry(false);
            else
                toggleSellerEntry(true);
        }
        else if (view == this.workerCtrlLayout) {
            // For the worker panel, opening may not take effect: toggleWorkerPanel shows a
            // download dialog in a non-worker edition, or a verify dialog first.
            LinearLayout detailLayout = (LinearLayout)rootView.findViewById(R.id.worker_detail_info_ll);
            if (detailLayout.getVisibility() == View.VISIBLE)
                toggleWorkerPanel(false);
            else
                toggleWorkerPanel(true);
        }
        else if (view == this.avatarImage) {
            CommonFragmentActivity.startForResult(getActivity(), this, REQUEST_CODE_INFO_PAGE,
                    PersonalHeadSetFgt.class.getName(), null);
        }
        else if (view == this.loginInfoLayout) {
            CommonFragmentActivity.startForResult(getActivity(), this, REQUEST_CODE_INFO_PAGE,
                    PersonalInfoManageFgt.class.getName(), null);
        }
        else if (view == this.unloginInfoLayout) {
            // 登录已在 handleClick 中发起
        }
        else if (view == this.setLayout) {
            CommonFragmentActivity.startForResult(getActivity(), this, REQUEST_CODE_SET_PAGE,
                    PersonalSetFgt.class.getName(), null);
        }
        else if (view == this.openBusinessTips) {
            CommonFragmentActivity.startFragment(getActivity(), OpenBussinessFuctionsFrag.class.getName());
        }
        else if (view == this.assetTips) {
            Intent intent = new Intent(getActivity(), BalanceActivity.class);
            intent.putExtra("startfgt", "balancefgt");
            startActivity(intent);
        }
        else if (view == this.discountCardTips) {
            CommonFragmentActivity.startFragment(getActivity(), MyDiscountCardsViewPageFgt.class.getName());
        }
        else if (view == this.prizeTips) {
            CommonFragmentActivity.startFragment(getActivity(), MyPrizesView.class.getName());
        }
        else if (view == this.playerWaitPayTips) {
            this.openPlayerOrders(0);
        }
        else if (view == this.playerWaitReceiveTips) {
            this.openPlayerOrders(1);
        }
        else if (view == this.playerConfirmTips) {
            this.openPlayerOrders(2);
        }
        else if (view == this.playerRefundTips) {
            this.openPlayerOrders(3);
        }
        else if (view == this.roleManageLayout) {
            openGameRoleManage();
        }
        else if ((view == sellerWaitProcessTips) || (view == workerWaitAcceptTips)) {
            // Seller and worker badges share one order activity; for example, a tap on
            // workerWaitAcceptTips gives identify 1 and page type 0.
            int identify = (view == sellerWaitProcessTips) ? 0 : 1;
            this.openSellerOrders(0, identify);
        }
        else if ((view == sellerWaitDeliverTips) || (view == workerWaitDeliverTips)) {
            int identify = (view == sellerWaitDeliverTips) ? 0 : 1;
            this.openSellerOrders(1, identify);
        }
        else if ((view == sellerWaitConfirmTips) || (view == workerWaitConfirmTips)) {
            int identify = (view == sellerWaitConfirmTips) ? 0 : 1;
            this.openSellerOrders(2, identify);
        }
        else if ((view == sellerRefundTips) || (view == workerRefundTips)) {
            int identify = (view == sellerRefundTips) ? 0 : 1;
            this.openSellerOrders(3, identify);
        }
        else if (view == this.sellerDdLayout) {
            this.openSellerDD(0);
        }
        else if (view == this.sellerPublishLayout) {
            this.startActivity(new Intent(getActivity(), CreateSellerProductActivity.class));
        }
        else if (view == this.sellerProductManagerLayout) {
            this.startActivity(new Intent(getActivity(), ProductManagerActivity.class));
        }
        else if (view == this.sellerJoinBdLayout) {
            CommonFragmentActivity.startForResult(getActivity(), this, 0, JoinBDFragment.class.getName(), null);
        }
        else if (view == this.helpLayout) {
            CommonFragmentActivity.startFragment(getActivity(), SelectUserForHelpFrag.class.getName());
        }
        else if (view == this.contactUsLayout) {
            CommonFragmentActivity.startForResult(getActivity(), this, 0, ContactUsFgt.class.getName(), null);
        }
        else if (view == this.msgTips) {
            CommonFragmentActivity.startForResult(getActivity(), this, 0, PersonalMsgFgt.class.getName(), null);
        }
        else if (view == this.signTips) {
            CommonFragmentActivity.startForResult(getActivity(), this, 0, UserSignFgt.class.getName(), null);
        }
        else if (view == this.benefitTips) {
            CommonFragmentActivity.startFragment(getActivity(), UserBenefitsFrag.class.getName());
        }
        else if (view == this.promotionerLayout) {
            CommonFragmentActivity.startForResult(getActivity(), this, 0, PromotionerPageFragment.class.getName(), null);
        }
        else if (view == this.joinBidLayout) {
            CommonFragmentActivity.startForResult(getActivity(), this, 0, SelectGameForJoinBidFrag.class.getName(), null);
        }
        else if (view == this.myJoinBidsLayout) {
            CommonFragmentActivity.startForResult(getActivity(), this, 0, MyJoinBidsFrag.class.getName(), null);
        }
        else if (view == this.workerJiedanLayout) {
            Intent intent = new Intent();
            intent.putExtra("Mode_Key", (view == this.workerJiedanLayout) ? 0 : 1);
            CommonFragmentActivity.startForResult(getActivity(), this, 0, SelectGameForPaojieDanFrag.class.getName(), intent);
        }
        else if (view == this.gameAuthLayout) {
            CommonFragmentActivity.startFragment(getActivity(), SelectGameForAuthFrag.class.getName());
        }
    }

    private View rootView;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept for the fragment's lifetime, so when the host asks for the
        // view again the same views, bindings and listeners are returned and nothing reloads here;
        // later reloads come from onRefresh, onHiddenChanged or a login.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.personalpage_fragment, null);
            resetViews();
            bindViews();

            // initData runs before firstLoad is set, so updateLoginState still sees the first-load
            // state during this call.
            initData();
            firstLoad = true;
        }

        return rootView;
    }

    /**
     * Number of loading parts still outstanding in the current initData run; finishLoading counts
     * it down.
     */
    private int pendingRequests;

    /**
     * Starts a load in two parts, the user header and the badge counts, each of which calls
     * finishLoading once; the counter is set to 2 first so the spinner closes only after both.
     */
    private void initData() {
        pendingRequests = 2;

        // 重新填充用户信息
        refreshUserInfo();
        // 加载订单提示
        loadOrderTips();
        // Sets the avatar again on every load because the user may have changed since bindViews
        // set it; the avatar field of UserInfo is looked up as a drawable resource name.
        avatarImage.setImageResource(ResourceUtil.getResourceId(getActivity(), "drawable", GameApp.getUserManager(getActivity()).getUserInfo().avatar));
    }

    /**
     * Counts one part as done; when the count reaches zero, or goes below and is clamped back to
     * zero, the spinner is closed. Example: initData sets 2, refreshUserInfo brings it to 1 at
     * once, and the badge request's callback brings it to 0 and ends the refresh.
     */
    private void finishLoading() {
        pendingRequests--;
        if (pendingRequests <= 0) {
            pendingRequests = 0;
            if (refresher != null) {
                refresher.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRefresh(int taskid) {
        // resetViews has an empty body, so a pull refresh updates the worker label and then reruns
        // initData.
        resetViews();
        updateWorkerDescription();

        initData();
    }

    /**
     * Rebuilds the login-dependent header only when RoleManager reports a user other than
     * lastUserId, then updates the sign badge and marks this part done. With the same user logged
     * in, a reload leaves the panels and header as they are.
     */
    private void refreshUserInfo() {
        boolean userChanged = false;
        if (lastUserId == null || lastUserId.length() == 0) {
            userChanged = true;
        }
        else {
            userChanged = RoleManager.isUserChanged(lastUserId);
        }
        if (userChanged) {
            // 重新获取用户信息
            GameApp.getUserManager(null);
            // The new key is stored before updateLoginState so the next reload compares against
            // the user just rendered.
            lastUserId = RoleManager.getLastUserKey();

            // 按登录状态刷新UI
            updateLoginState(GameApp.getUserManager(getActivity()).isLoggedIn());
        }

        // Runs on every load, not only on a user change, since sign-in status changes from day to
        // day.
        updateSignTips();

        // 刷新完毕
        this.finishLoading();
    }

    void resetViews() {
    }

    /**
     * Reruns the full load; called after a successful login and whenever the page is shown again.
     */
    void reloadData() {
        initData();
    }

    /** The host shows the page again, e.g. after a login elsewhere: it reloads for the current user. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            reloadData();
        }
    }

    /**
     * Looks up every view, registers the shared click listener and sets the initial panel state;
     * it must run after rootView is inflated and before initData, which writes into the views
     * found here.
     */
    private void bindViews() {
        loginInfoLayout = (RelativeLayout)rootView.findViewById(R.id.personal_login_info_manage);
        unloginInfoLayout = (LinearLayout)rootView.findViewById(R.id.personal_unlogin_info_manage);
        loginInfoLayout.setOnClickListener(clickListener);
        unloginInfoLayout.setOnClickListener(clickListener);

        avatarImage = (ImageView)rootView.findViewById(R.id.personal_login_avatar);
        avatarImage.setOnClickListener(clickListener);
        avatarImage.setImageResource(ResourceUtil.getResourceId(getActivity(), "drawable", GameApp.getUserManager(getActivity()).getUserInfo().avatar));

        gameAuthLayout = (LinearLayout)rootView.findViewById(R.id.personal_game_auth_ll);
        gameAuthLayout.setOnClickListener(clickListener);


        setLayout = (LinearLayout)rootView.findViewById(R.id.personal_set_ll);
        setLayout.setOnClickListener(clickListener);
        contactUsLayout = (LinearLayout)rootView.findViewById(R.id.personal_conatct_us_ll);
        contactUsLayout.setOnClickListener(clickListener);

        helpLayout = (LinearLayout)rootView.findViewById(R.id.help_linearlayout);
        helpLayout.setOnClickListener(clickListener);

        openBusinessTips = (TipsTextView)rootView.findViewById(R.id.personal_open_bussiness);
        openBusinessTips.setOnClickListener(clickListener);
        assetTips = (TipsTextView)rootView.findViewById(R.id.personal_asset);
        assetTips.setOnClickListener(clickListener);
        discountCardTips = (TipsTextView)rootView.findViewById(R.id.personal_my_discount_card);
        discountCardTips.setOnClickListener(clickListener);
        prizeTips = (TipsTextView)rootView.findViewById(R.id.personal_my_prize);
        prizeTips.setOnClickListener(clickListener);

        playerManageLayout = (LinearLayout)rootView.findViewById(R.id.player_manage_linarlayout);
        playerManageLayout.setOnClickListener(clickListener);

        playerWaitPayTips = (TipsTextView)rootView.findViewById(R.id.player_order_wait_pay);
        playerWaitReceiveTips = (TipsTextView)rootView.findViewById(R.id.player_order_wait_receive);
        playerConfirmTips = (TipsTextView)rootView.findViewById(R.id.player_order_confirm);
        playerRefundTips = (TipsTextView)rootView.findViewById(R.id.player_order_refund_btn);
        playerWaitPayTips.setOnClickListener(clickListener);
        playerWaitReceiveTips.setOnClickListener(clickListener);
        playerConfirmTips.setOnClickListener(clickListener);
        playerRefundTips.setOnClickListener(clickListener);

        sellerManageLayout = (LinearLayout)rootView.findViewById(R.id.seller_manage_linarlayout);
        sellerManageLayout.setOnClickListener(clickListener);

        roleManageLayout = (LinearLayout)rootView.findViewById(R.id.personal_role_mage_ll);
        roleManageLayout.setOnClickListener(clickListener);

        sellerWaitDeliverTips = (TipsTextView)rootView.findViewById(R.id.order_seller_wait_deliver);
        sellerWaitConfirmTips = (TipsTextView)rootView.findViewById(R.id.order_seller_wait_confirm);
        sellerWaitProcessTips = (TipsTextView)rootView.findViewById(R.id.order_seller_wait_process);
        sellerRefundTips = (TipsTextView)rootView.findViewById(R.id.order_seller_refund_btn);
        sellerWaitDeliverTips.setOnClickListener(clickListener);
        sellerWaitConfirmTips.setOnClickListener(clickListener);
        sellerWaitProcessTips.setOnClickListener(clickListener);
        sellerRefundTips.setOnClickListener(clickListener);

        workerWaitDeliverTips = (TipsTextView)rootView.findViewById(R.id.order_worker_wait_deliver);
        workerWaitConfirmTips = (TipsTextView)rootView.findViewById(R.id.order_worker_wait_confirm);
        workerWaitAcceptTips = (TipsTextView)rootView.findViewById(R.id.order_worker_wait_accept);
        workerRefundTips = (TipsTextView)rootView.findViewById(R.id.order_worker_refund_btn);
        workerWaitDeliverTips.setOnClickListener(clickListener);
        workerWaitConfirmTips.setOnClickListener(clickListener);
        workerWaitAcceptTips.setOnClickListener(clickListener);
        workerRefundTips.setOnClickListener(clickListener);

        sellerDdLayout = (LinearLayout)rootView.findViewById(R.id.seller_dd_ll);
        sellerDdLayout.setOnClickListener(clickListener);
        sellerPublishLayout = (LinearLayout)rootView.findViewById(R.id.seller_product_publish_ll);
        sellerPublishLayout.setOnClickListener(clickListener);
        sellerProductManagerLayout = (LinearLayout)rootView.findViewById(R.id.seller_product_manager_ll);
        sellerProductManagerLayout.setOnClickListener(clickListener);
        sellerJoinBdLayout = (LinearLayout)rootView.findViewById(R.id.seller_join_bd_ll);
        sellerJoinBdLayout.setOnClickListener(clickListener);

        msgTips = (TipsTextView)rootView.findViewById(R.id.personal_msg);
        msgTips.setOnClickListener(clickListener);

        signTips = (TipsTextView)rootView.findViewById(R.id.personal_sign);
        signTips.setOnClickListener(clickListener);

        benefitTips = (TipsTextView)rootView.findViewById(R.id.personal_benefit);
        benefitTips.setOnClickListener(clickListener);

        // 工作室控制
        updateWorkerDescription();
        // updateWorkerDescription runs before workerCtrlLayout is looked up; that order works
        // because the worker panel methods find their views through rootView, not through these
        // fields.
        workerCtrlLayout = (LinearLayout)rootView.findViewById(R.id.worker_ctrl_ll);
        workerCtrlLayout.setOnClickListener(clickListener);
        // The worker panel starts closed on every new view tree; with bOpen false no dialog is
        // shown.
        toggleWorkerPanel(false);

        workerJiedanLayout = (LinearLayout)rootView.findViewById(R.id.worker_jiedan);
        workerJiedanLayout.setOnClickListener(clickListener);

        promotionerLayout = (LinearLayout)rootView.findViewById(R.id.promotioner_linarlayout);
        promotionerLayout.setOnClickListener(clickListener);

        joinBidLayout = (LinearLayout)rootView.findViewById(R.id.join_bid_ll);
        joinBidLayout.setOnClickListener(clickListener);
        myJoinBidsLayout = (LinearLayout)rootView.findViewById(R.id.my_join_bids_ll);
        myJoinBidsLayout.setOnClickListener(clickListener);

        // A pull on the page reloads it.
        refresher = new PullRefreshController((PullToRefreshScrollView)rootView.findViewById(R.id.personal_pull_refresh)) {
            // Every pull direction reloads the whole page; load-more is turned off just below, so
            // only the refresh gesture is in use.
            @Override
            protected void onPull(PullMode.PullDirection direction) {
                onRefresh(0);
            }
        };
        refresher.setLoadMoreEnabled(false);
    }

    /**
     * Sets the worker entry label by edition; outside the worker edition it also forces the worker
     * panel closed, which is why onRefresh calls it before reloading.
     */
    void updateWorkerDescription() {
        // 工作室控制
        TextView jiedanDes = (TextView)rootView.findViewById(R.id.jiedan_des);
        if (GameApp.isWorkerEdition()) {
            jiedanDes.setText("接单专区");
        }
        else {
            jiedanDes.setText("我要接单【打手代练】");
            toggleWorkerDetail(false);
        }
    }

    /**
     * Shows the nickname or, when it is empty, a prompt to set one; the studio name and VIP level
     * are hidden each time this runs.
     */
    private void updateNickname() {
        TextView nickName = (TextView)rootView.findViewById(R.id.personal_nickname);
        String user = GameApp.getUserManager(getActivity()).getUserInfo().getNickname();
        if (user.isEmpty()) {
            nickName.setText("还没有昵称哦, 戳我");
        }
        else {
            nickName.setText(user);
        }

        TextView studioName = (TextView)rootView.findViewById(R.id.studio_name);
        studioName.setVisibility(View.GONE);
        TextView vipLevel =(TextView)rootView.findViewById(R.id.personal_vip_level);
        vipLevel.setVisibility(View.GONE);
    }

    /**
     * Shows a New badge until today's sign-in is done; an empty tips text clears the badge.
     */
    void updateSignTips() {
        if (SignInManager.getInstance().isSignedToday()) {
            this.signTips.setTipsText("");
        }
        else {
            this.signTips.setTipsText("New");
        }
    }

    /**
     * Decides which panel to restore from the flags in the user manager, then shows either the
     * logged-in or the logged-out header. A logged-in user with the seller flag set gets the
     * seller panel back, except on the first render when the seller account is already opened,
     * where both panels stay closed. Without the seller flag, or when logged out, the player panel
     * follows its own stored flag.
     */
    void updateLoginState(Boolean isLogin) {
        RoleManager session = GameApp.getUserManager(null);
        boolean sellerOpen = false;
        boolean playerOpen = false;
        if (isLogin == true && session.isSellerPanelOpen())
            sellerOpen = true;

        if (!sellerOpen)
            playerOpen = session.isPlayerPanelOpen();
        else if (firstLoad == false && session.getUserInfo().isSellerOpened() == true) {
            sellerOpen = false;
            playerOpen = false;
        }
        else
            playerOpen = false;

        // 展开角色项目
        togglePlayerDetail(playerOpen);
        // Player is applied before seller, and each toggle writes its own flag back, so afterwards
        // the stored flags match what is shown. If sellerOpen is true but the seller account is
        // not opened yet, toggleSellerEntry starts OpenSellerFragment instead of expanding the
        // panel.
        toggleSellerEntry(sellerOpen);

        if (isLogin) {
            loginInfoLayout.setVisibility(View.VISIBLE);
            unloginInfoLayout.setVisibility(View.GONE);
            this.updateNickname();
            updateCreditView(true);
        }
        else {
            loginInfoLayout.setVisibility(View.GONE);
            unloginInfoLayout.setVisibility(View.VISIBLE);
            updateCreditView(false);
        }
    }

    /**
     * Shows the credit score only when logged in; the label is built from UserInfo.credit.
     */
    private void updateCreditView(boolean isLogin) {
        TextView userCredit = (TextView)rootView.findViewById(R.id.user_credit);

        if (isLogin) {
            userCredit.setText("信誉积分: " + GameApp.getUserManager(null).getUserInfo().credit);
            userCredit.setVisibility(View.VISIBLE);
        } else {
            userCredit.setVisibility(View.GONE);
        }
    }

    /**
     * viewId is sent as pagetype: 0 wait pay, 1 wait receive, 2 confirm, 3 refund, following the
     * badge order in dispatchClick.
     */
    void openPlayerOrders(int viewId) {
        Intent intent = new Intent(getActivity(), PlayerOrderActivity.class);
        intent.putExtra("pagetype", viewId);
        startActivity(intent);
    }

    /*--- 工作室界面 begin ---*/
    void toggleWorkerPanel(boolean bOpen) {
        if (!GameApp.isWorkerEdition() && bOpen) {
            ConfirmDialog dlg = new ConfirmDialog(getActivity(), "请下载示例App(打手版)", new ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    BrowserOpener.open(PersonalPageFragment.this.getActivity(), PersonalPageFragment.this, "http://www.download.example");
                }

                @Override
                public void onCancel() {
                }
            });
            dlg.show(rootView);
            return;
        }

        if (bOpen) {
            SellerVerifyHelper.showVerifyDialog(this, rootView, new SellerVerifyHelper.SellerVerifyListener() {
                @Override
                public void onVerified(boolean bPass) {
                    if (bPass) {
                        toggleWorkerDetail(true);
                    }
                }

                @Override
                public void onCanceled(boolean bPass) {
                }
            });
        }
        else {
            toggleWorkerDetail(bOpen);
        }
    }

    /**
     * Puts an up arrow at the end of a panel header when it is expanded and a down arrow when it
     * is collapsed. setCompoundDrawables uses the drawable's bounds as given, so they are set to
     * its minimum size first; a header view that is not found is skipped.
     */
    void setIndicator(int viewId, boolean bExpand) {
        Drawable selectedIndicatorDrawable = getResources().getDrawable(
                bExpand ? R.drawable.indicator_up_normal
                        : R.drawable.indicator_down_normal);

        TextView headerView = (TextView)rootView.findViewById(viewId);
        if (headerView != null) {
            selectedIndicatorDrawable.setBounds(0, 0,
                    selectedIndicatorDrawable.getMinimumWidth(),
                    selectedIndicatorDrawable.getMinimumHeight());
            headerView.setCompoundDrawables(null, null, selectedIndicatorDrawable, null);
        }
    }

    // 展开订单
    void toggleWorkerDetail(boolean bOpen) {
        LinearLayout detailLayout = (LinearLayout)rootView.findViewById(R.id.worker_detail_info_ll);
        if(bOpen) {
            detailLayout.setVisibility(View.VISIBLE);
            this.setIndicator(R.id.worker_more_info_tip_tv, true);
            this.togglePlayerDetail(false);
            this.toggleSellerEntry(false);
        } else {
            detailLayout.setVisibility(View.GONE);
            this.setIndicator(R.id.worker_more_info_tip_tv, false);
        }

        UserInfo userInfo = GameApp.getUserManager(null).getUserInfo();
        this.bindAssignSwitch(userInfo);
    }
    /*--- 工作室界面 end ---*/

    void togglePlayerDetail(boolean bOpen) {
        LinearLayout detailLayout = (LinearLayout)rootView.findViewById(R.id.player_detail_info_ll);
        if(bOpen) {
            detailLayout.setVisibility(View.VISIBLE);
            this.setIndicator(R.id.player_more_info_tip_tv, true);
            GameApp.getUserManager(getActivity()).setPlayerPanelOpen(true);
            this.toggleSellerEntry(false);
            this.toggleWorkerPanel(false);
        } else {
            detailLayout.setVisibility(View.GONE);
            this.setIndicator(R.id.player_more_info_tip_tv, false);
            GameApp.getUserManager(getActivity()).setPlayerPanelOpen(false);
        }
    }

    /**
     * Opening depends on whether the account has an opened seller: if it does the seller panel
     * expands, otherwise OpenSellerFragment is started and the panel stays closed. A null UserInfo
     * counts as not opened.
     */
    void toggleSellerEntry(boolean bOpen) {
        if (bOpen) {
            boolean sellerOpened = false;

            UserInfo userInfo = GameApp.getUserManager(null).getUserInfo();
            if (userInfo != null && userInfo.isSellerOpened()) {
                sellerOpened = true;
            }

            if (sellerOpened) {
                this.toggleSellerDetail(true);
            }
            else {
                CommonFragmentActivity.startFragment(getActivity(), OpenSellerFragment.class.getName());
            }
        }
        else {
            toggleSellerDetail(bOpen);
        }
    }

    /**
     * Opening closes the other panels, rebinds the on-sale switch and refreshes the BD join label
     * from the current UserInfo; closing only hides the area, resets the arrow and clears the
     * stored flag.
     */
    void toggleSellerDetail(boolean bOpen) {
        LinearLayout detailLayout = (LinearLayout)rootView.findViewById(R.id.seller_detail_info_ll);
        if(bOpen) {
            detailLayout.setVisibility(View.VISIBLE);
            this.setIndicator(R.id.seller_more_info_tip_tv, true);
            GameApp.getUserManager(getActivity()).setSellerPanelOpen(true);
            this.togglePlayerDetail(false);
            this.toggleWorkerPanel(false);

            UserInfo userInfo = GameApp.getUserManager(null).getUserInfo();
            this.bindOnSaleSwitch(userInfo);

            // 是否已参加BD
            this.updateJoinBdStatus(userInfo);
        } else {
            detailLayout.setVisibility(View.GONE);
            this.setIndicator(R.id.seller_more_info_tip_tv, false);
            GameApp.getUserManager(getActivity()).setSellerPanelOpen(false);
        }
    }

    /**
     * pagetype selects the tab (0 waiting, 1 deliver, 2 confirm, 3 refund) and Seller_Identify_Key
     * selects the role, 0 for seller and 1 for worker.
     */
    void openSellerOrders(int viewId, int identify) {
        Intent intent = new Intent(getActivity(), SellerOrderActivity.class);
        intent.putExtra("pagetype", viewId);
        intent.putExtra("Seller_Identify_Key", identify);
        startActivity(intent);
    }

    void openSellerDD(int viewId) {
        Intent intent = new Intent(getActivity(), SellerDDActivity.class);
        intent.putExtra("pagetype", viewId);
        startActivity(intent);
    }

    void openGameRoleManage() {
        Intent intent = new Intent(getActivity(), ManageGameRoleActivity.class);
        intent.putExtra("action", 0);
        startActivity(intent);
    }

    /**
     * Fetches all badge counts for a logged-in user; a logged-out user gets every order badge
     * cleared at once. finishLoading is called in both branches, and the callback calls it after a
     * failed request as well as after a successful one.
     */
    void loadOrderTips() {
        if (GameApp.getUserManager(getActivity()).isLoggedIn() ) {
            String url = ApiRequest.baseUrl + "/user/user_tips2";
            ApiRequest httpRequest = new ApiRequest(url, 1);

            httpRequest.send(new RequestCallback() {

                @Override
                public boolean isActive() {
                    // Liveness follows the fragment here, unlike the switch requests below, whose
                    // callbacks report true.
                    return PersonalPageFragment.this.isActive();
                }

                @Override
                public void onResult(Object tag, String body, boolean ok) {
                    if (ok) {
                        applyTips(body);
                    }

                    finishLoading();
                }
            });
        }
        else {
            applyOrderTips(null);
            this.finishLoading();
        }

    }

    /**
     * Holds the twelve order counts parsed from ordertips; fields default to zero, which
     * setTipsCount shows as an empty badge.
     */
    class OrderTipCounts {
        // buyer order
        int buyerPayCount = 0;
        int buyerDeliverCount = 0;
        int buyerReceiveCount = 0;
        int buyerRefundCount = 0;

        // seller order
        int sellerWaitAcceptCount = 0;
        int sellerWaitDeliverCount = 0;
        int sellerConfirmCount = 0;
        int sellerRefundCount = 0;

        // worker order
        int workerWaitAcceptCount = 0;
        int workerWaitDeliverCount = 0;
        int workerConfirmCount = 0;
        int workerRefundCount = 0;
    }

    /**
     * Writes the twelve counts into their badges; a null argument clears all of them. For the
     * buyer badges, buyerDeliverCount goes to the wait-receive badge and buyerReceiveCount to the
     * confirm badge.
     */
    void applyOrderTips(OrderTipCounts tipsCounts) {
        this.setTipsCount(this.playerWaitPayTips, tipsCounts != null ? tipsCounts.buyerPayCount : 0);
        this.setTipsCount(this.playerWaitReceiveTips, tipsCounts != null ? tipsCounts.buyerDeliverCount : 0);
        this.setTipsCount(this.playerConfirmTips, tipsCounts != null ? tipsCounts.buyerReceiveCount : 0);
        this.setTipsCount(this.playerRefundTips, tipsCounts != null ? tipsCounts.buyerRefundCount : 0);

        this.setTipsCount(this.sellerWaitProcessTips, tipsCounts != null ? tipsCounts.sellerWaitAcceptCount : 0);
        this.setTipsCount(this.sellerWaitDeliverTips, tipsCounts != null ? tipsCounts.sellerWaitDeliverCount : 0);
        this.setTipsCount(this.sellerWaitConfirmTips, tipsCounts != null ? tipsCounts.sellerConfirmCount : 0);
        this.setTipsCount(this.sellerRefundTips, tipsCounts != null ? tipsCounts.sellerRefundCount : 0);

        this.setTipsCount(this.workerWaitAcceptTips, tipsCounts != null ? tipsCounts.workerWaitAcceptCount : 0);
        this.setTipsCount(this.workerWaitDeliverTips, tipsCounts != null ? tipsCounts.workerWaitDeliverCount : 0);
        this.setTipsCount(this.workerWaitConfirmTips, tipsCounts != null ? tipsCounts.workerConfirmCount : 0);
        this.setTipsCount(this.workerRefundTips, tipsCounts != null ? tipsCounts.workerRefundCount : 0);
    }

    /**
     * Formats a count for a badge: zero gives empty text, values under 100 show as digits and 100
     * or more show 99+. Examples: 0 gives empty, 7 gives 7 and 250 gives 99+; a negative count is
     * under 100 and shows with its minus sign.
     */
    void setTipsCount(TipsTextView tipsTextView, int tipsCount) {
        String tipsText = "";
        if (tipsCount != 0) {
            if (tipsCount < 100) {
                tipsText += tipsCount;
            } else {
                tipsText = "99+";
            }
        }
        tipsTextView.setTipsText(tipsText);
    }

    /**
     * Parses the tips response: benefits_count at the top level and an ordertips object holding
     * the twelve order counts plus msg_count. A JSONException is printed and stops parsing, so
     * badges already set in this call keep their new values; without an ordertips object,
     * getJSONObject throws, the benefit badge is already updated and the order and message badges
     * keep their old text.
     */
    void applyTips(String body) {

        try {
            JSONObject tipsJson = new JSONObject(body);

            int benefitsCount = JsonFields.getInt(tipsJson, "benefits_count");
            setTipsCount(this.benefitTips, benefitsCount);

            JSONObject orderTips = tipsJson.getJSONObject("ordertips");
            if (orderTips != null) {
                OrderTipCounts tipCounts = new OrderTipCounts();

                // buyer order
                tipCounts.buyerPayCount = JsonFields.getInt(orderTips, "buyer_tip_pay");
                tipCounts.buyerDeliverCount = JsonFields.getInt(orderTips, "buyer_tip_deliver");
                tipCounts.buyerReceiveCount = JsonFields.getInt(orderTips, "buyer_tip_receive");
                tipCounts.buyerRefundCount = JsonFields.getInt(orderTips, "buyer_tip_refund");

                // seller order
                tipCounts.sellerWaitAcceptCount = JsonFields.getInt(orderTips, "seller_tip_wait_accept");
                tipCounts.sellerWaitDeliverCount = JsonFields.getInt(orderTips, "seller_tip_wait_deliver");
                tipCounts.sellerConfirmCount = JsonFields.getInt(orderTips, "seller_tip_confirm");
                tipCounts.sellerRefundCount = JsonFields.getInt(orderTips, "seller_tip_refund");

                // worker order
                tipCounts.workerWaitAcceptCount = JsonFields.getInt(orderTips, "worker_tip_wait_accept");
                tipCounts.workerWaitDeliverCount = JsonFields.getInt(orderTips, "worker_tip_wait_deliver");
                tipCounts.workerConfirmCount = JsonFields.getInt(orderTips, "worker_tip_confirm");
                tipCounts.workerRefundCount = JsonFields.getInt(orderTips, "worker_tip_refund");

                applyOrderTips(tipCounts);

                // msg_count is read from inside ordertips, not from the top level, and only when
                // ordertips is present.
                int msgCount = JsonFields.getInt(orderTips, "msg_count");
                setTipsCount(msgTips, msgCount);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*------------- 营业控制 begin ------------------------ */
    private void requestOnSale(final View view, final boolean active) {
        TextView desView = (TextView)rootView.findViewById(R.id.onsale_mode_des);
        desView.setText("营业状态[...]");

        String url = ApiRequest.baseUrl + "/user/shop_active";
        ApiRequest httpRequest = new ApiRequest(url, 1);
        httpRequest.addParam("active", active ? "1" : "0");

        httpRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                // Unlike the badge request, this does not tie the callback to the fragment; the
                // page check comes further down, after UserInfo has been updated.
                return true;
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean bSuccess) {
                UserInfo userInfo = GameApp.getUserManager(null).getUserInfo();
                // With no UserInfo the result is dropped, including the view update.
                if (userInfo == null) {
                    return;
                }

                if (bSuccess) {
                    userInfo.setShopActive(active ? 1 : 0);
                }

                if (!PersonalPageFragment.this.isActive()) {
                    return;
                }
                updateOnSaleView(userInfo.isShopActive());
            }
        });
    }

    /**
     * Renders the stored shop state and installs the toggle listener, which the null check limits
     * to the first time the seller panel opens. Each toggle shows the transitional state before
     * sending the request, and updateOnSaleView later sets the final state.
     */
    void bindOnSaleSwitch(UserInfo userInfo) {
        this.updateOnSaleView(userInfo.isShopActive());

        final SwitchView switchView = (SwitchView) rootView.findViewById(R.id.onsale_mode_switch_btn);
        if (switchView.getOnStateChangedListener() == null) {
            switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(View v) {
                    switchView.changeStatus(SwitchView.STATE_TURNING_ON);
                    requestOnSale(v, true);
                }

                @Override
                public void toggleToOff(View v) {
                    switchView.changeStatus(SwitchView.STATE_TURNING_OFF);
                    requestOnSale(v, false);
                }
            });
        }
    }

    /**
     * Sets the label and switch to the given state; in the off state an opened seller also gets a
     * toast, and that happens on every render, including when the seller panel opens while the
     * shop is paused.
     */
    void updateOnSaleView(boolean bOnSale) {
        SwitchView switchView = (SwitchView) rootView.findViewById(R.id.onsale_mode_switch_btn);
        TextView desView = (TextView)rootView.findViewById(R.id.onsale_mode_des);

        if (bOnSale) {
            desView.setText("营业状态[营业中]");
            switchView.setState(true);
        }
        else {
            desView.setText("营业状态[暂停营业]");
            switchView.setState(false);

            // 停业时提示
            UserInfo userInfo = GameApp.getUserManager(null).getUserInfo();
            if (userInfo != null && userInfo.isSellerOpened()) {
                ToastUtil.show(getActivity(), "您已暂停营业, 所售商品将不被搜索到!");
            }
        }
    }
    /*------------- 营业控制 end ------------------------ */


    /*------------- 允许接单 begin ------------------------ */
    private void requestAllowAssign(final View view, final boolean allow) {
        String url = ApiRequest.baseUrl + "/PlacingOrder/allow_assign_order";
        ApiRequest httpRequest = new ApiRequest(url, 1);
        httpRequest.addParam("allow_assign", allow ? "1" : "0");

        httpRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean bSuccess) {
                UserInfo userInfo = GameApp.getUserManager(null).getUserInfo();
                if (userInfo == null) {
                    return;
                }

                if (bSuccess) {
                    userInfo.setAllowAssign(allow);
                }
                else {
                    String tips =  ApiRequest.getErrorMessage(json, url, "操作失败!");
                    ToastUtil.show(getActivity(), tips);
                }

                if (!PersonalPageFragment.this.isActive()) {
                    return;
                }

                updateAssignView(userInfo.isAllowAssign());
            }
        });
    }

    /**
     * Mirrors bindOnSaleSwitch for the allow-assign switch; toggleWorkerDetail calls it on every
     * open and close, and the listener is still created only once.
     */
    void bindAssignSwitch(UserInfo userInfo) {
        updateAssignView(userInfo.isAllowAssign());

        final SwitchView switchView = (SwitchView) rootView.findViewById(R.id.allow_assign_switch_btn);
        if (switchView.getOnStateChangedListener() == null) {
            switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(View v) {
                    switchView.changeStatus(SwitchView.STATE_TURNING_ON);
                    requestAllowAssign(v, true);
                }

                @Override
                public void toggleToOff(View v) {
                    switchView.changeStatus(SwitchView.STATE_TURNING_OFF);
                    requestAllowAssign(v, false);
                }
            });
        }
    }

    /**
     * Unlike the on-sale view, this switch has no status label and no toast.
     */
    void updateAssignView(boolean bAllowAssign) {
        SwitchView switchView = (SwitchView) rootView.findViewById(R.id.allow_assign_switch_btn);
        if (bAllowAssign) {
            switchView.setState(true);
        }
        else {
            switchView.setState(false);
        }
    }
    /*------------- 允许接单 end ------------------------ */

    /*------------- 参加BD begin ------------------------ */
    void updateJoinBdStatus(UserInfo userInfo) {
        TextView statusView = (TextView) sellerJoinBdLayout.findViewById(R.id.join_bd_status);
        statusView.setText(userInfo.isJoinedBd() ? "已参加" : "");
    }

    /*------------- 参加BD end ------------------------ */
}
