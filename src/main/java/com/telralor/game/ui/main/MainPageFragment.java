/*
 * Builds the home tab. On its first view creation it inflates the layout once, then sets up a
 * bottom gallery with four built-in images, four entry buttons, the scrolling notice line and the
 * game category tags, and shows ads from the game manager's ad data, loading them first if needed.
 * Two TimerHelper timers advance the galleries: the bottom one under key 1 and the header banner
 * under key 2, which also updates the banner caption. Both are cancelled on pause and on view
 * destruction. onRefresh restarts only the bottom timer, while the banner timer starts again only
 * when the banner is shown. The lucky draw, coupon and sign-in entries need a login, and a result
 * listener opens the target after a successful login. Banner clicks are logged to the server and
 * open the ad's URL.
 */
package com.telralor.game.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ui.TipsTextView;
import com.telralor.game.dd.R;
import com.telralor.game.master.RequestCallback;
import com.telralor.game.home.data.AdDataManager;
import com.telralor.game.home.data.HomeDataManager;
import com.telralor.game.home.data.MallMessageManager;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.VerticalScrollTextView;
import com.telralor.game.ui.component.gallery.GalleryView;
import com.telralor.game.ui.faxian.CouponClaimFragment;
import com.telralor.game.ui.faxian.LuckyDrawManageFrag;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.product_discount.DiscountProductsFragment;
import com.telralor.game.ui.user.UserSignFgt;
import com.telralor.game.util.BrowserOpener;
import com.telralor.game.util.TimerHelper;

import java.util.ArrayList;

public class MainPageFragment extends FragmentRoot {
	View rootView;
	/**
	 * adGallery is assigned only in showAdGallery, which also starts the ad timer, so the timer
	 * never runs before the field is set.
	 */
	GalleryView conductGallery, adGallery;
	/**
	 * These are null whenever stopped; the start methods check for null, so repeated starts never
	 * create a second timer.
	 */
	TimerHelper conductTimer, adTimer;

	// 底部三个按钮的入口
    TipsTextView discountView, userSignView, luckyDrawView, couponView;
    // 推广信息
    VerticalScrollTextView broadcastView;

	public MainPageFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, 
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The view is built once and reused. The fragment instance is kept by MainActivity, so
		// later calls return the same rootView without reloading.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mainpage_fragment, null);

			refreshData();

			// This must run before loadGameTags, which can reach showConductGallery right away and
			// use conductGallery.
			this.initConductGallery();

			this.initEntryViews();

			this.initBroadcast();
            loadGameTags();
		}

		return rootView;
		
	}
	
	
	@Override
	public void onDestroyView() {
		// Timers hold callbacks that touch the galleries, so they stop together with the view.
		this.stopTimers();
		
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		this.stopTimers();
		
		super.onPause();
	}

    private void initBroadcast() {
        this.broadcastView = (VerticalScrollTextView) this.rootView.findViewById(R.id.broadcast_tv);
        refreshBroadcast();
    }

    private void startConductTimer() {
		if (this.conductTimer == null) {
			this.conductTimer = new TimerHelper(new TimerHelper.Listener(){
				@Override
				public void onTimer(int timerKey) {
					// 底部广告位
					conductGallery.scrollToNext();
				}});
			// Key 1 is the same key that stopTimers passes to cancel; both time arguments are
			// 10000 ms.
			this.conductTimer.start(1, 10 * 1000, 10 * 1000);
		}
	}

	private void startAdTimer() {
		if (this.adTimer == null) {
			this.adTimer = new TimerHelper(new TimerHelper.Listener(){
				@Override
				public void onTimer(int timerKey) {
				    // 头部的广告位
					int index = adGallery.scrollToNext();
					if (index >= 0) {
						AdDataManager adManager = GameApp.getGameManager(null).getTagList().getAdManager();
						AdDataManager.AdGroup headerGroup = null;
						if (adManager != null) {
							headerGroup = adManager.getHeaderAdGroup(false);
						}
						if (headerGroup != null) {
							String title = headerGroup.getAdField(index, "ad_title");
							TextView titleView = (TextView)rootView.findViewById(R.id.ad_title);
							titleView.setText(title);
						}
					}
				}});
			// Key 2 pairs with cancel(2) in stopTimers; both time arguments are 5000 ms.
			this.adTimer.start(2,  5 * 1000,  5 * 1000);
		}
	}

	private void stopTimers() {
		if (this.conductTimer != null) {
			this.conductTimer.cancel(1); 
		}
		// Nulling the field lets startConductTimer build a fresh timer next time.
		this.conductTimer = null;

		if (this.adTimer != null) {
			this.adTimer.cancel(2); 
		}
		this.adTimer = null;
	}
	
	@Override
	public void onRefresh(int openCode) {
		this.refreshData();
		
		// Only the bottom gallery timer restarts here; the banner timer restarts only through
		// showAdGallery.
		this.startConductTimer();
	}
	
	void refreshData() {
	}

	private void initEntryViews() {
		View.OnClickListener onItemClicked = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onEntryClicked((TipsTextView) view);
			}
		};

		discountView = (TipsTextView)rootView.findViewById(R.id.discount1);
		userSignView = (TipsTextView)rootView.findViewById(R.id.user_sign);
        luckyDrawView = (TipsTextView) rootView.findViewById(R.id.lucky_draw);
        couponView = (TipsTextView)rootView.findViewById(R.id.coupon);

		discountView.setOnClickListener(onItemClicked);
		userSignView.setOnClickListener(onItemClicked);
        luckyDrawView.setOnClickListener(onItemClicked);
        couponView.setOnClickListener(onItemClicked);
	}

	/**
	 * The discount entry opens without any login check.
	 */
	private void onEntryClicked(TipsTextView view) {
        // 抽奖、领券、签到需要先登录
        if (view == luckyDrawView) { // 幸运大抽奖
            if (!GameApp.getUserManager(null).isLoggedIn()) {
                requireLoginThenOpen(view);
                return;
            }
        }
        else if (view == couponView || view == userSignView) { // 领券中心，签到
            if (!GameApp.getUserManager(null).isLoggedIn()) {
                requireLoginThenOpen(view);
                return;
            }
        }
		openEntry(view);
	}

	private void requireLoginThenOpen(final TipsTextView entry) {
        // Opens the entry only for a login result that reports RESULT_LOGGED_IN; other request
        // codes and results are ignored.
        setActivityResultListener(new FragmentRoot.ActivityResultListener(){
            @Override
            public boolean onResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == LoginActivity.REQUEST_LOGIN) {
                    if (resultCode == LoginActivity.RESULT_LOGGED_IN) {
                        openEntry(entry);
                    }
                }
                return false;
            }});
		LoginActivity.start(getActivity(), this);
	}

	private void openEntry(TipsTextView entry) {
		// 打开首页入口对应的页面
		if (entry == userSignView){
		    CommonFragmentActivity.startFragment(getActivity(), UserSignFgt.class.getName());
        }
		else if (entry == couponView){
            CommonFragmentActivity.startFragment(getActivity(), CouponClaimFragment.class.getName());
        }
        else if (entry == luckyDrawView){
            CommonFragmentActivity.startFragment(getActivity(), LuckyDrawManageFrag.class.getName());
        }else if (entry == discountView){
            // 特卖商品列表
            Intent intent = CommonFragmentActivity.createIntent(getActivity(), DiscountProductsFragment.class.getName());
            // Type 1 is passed to the discount list through its EXTRA_TYPE extra.
            intent.putExtra(DiscountProductsFragment.EXTRA_TYPE, 1);
            startActivity(intent);
        }

	}

    private void loadGameTags() {

        buildGameTags();
    }

    /**
     * The hot category gets its own slot, and the others fill up to three slots in order, skipping
     * the hot one. Example: with categories [A, Hot, B, C, D], hotIndex is 1, so A, B and C fill
     * the three slots and D is dropped.
     */
    private void buildGameTags() {
        HomeDataManager manager = GameApp.getGameManager(null).getTagList();
        // 先显示热门游戏
        int hotIndex = manager.indexOfCategory("热门游戏");
        if (hotIndex != -1) {
            GameTagHolder tag = new GameTagHolder();
            tag.setFragment(this);
            tag.setTagType(GameTagHolder.TagType.GamesTagType_Hot);
            tag.bind(rootView, R.id.game_tag_hot, hotIndex);
        }

        // 再加载其他tag
        int count = manager.getCategoryCount();
        if (count == 0) {
            // With no categories, index 0 is still bound to the first slot.
            count = 1; // 至少显示一个标签
        }
        int[] tagIDs = new int[]{R.id.game_tag_1, R.id.game_tag_2, R.id.game_tag_3};
        int tagIndex = 0;
        for(int i = 0; i < count; ++i) {
            if (hotIndex != -1 && i == hotIndex) { // 热门游戏当作特殊情况
                continue;
            }
            if (tagIndex >= tagIDs.length) {
                break; // 由于标签数量大于3个，只显示前3个
            }
            GameTagHolder tag = new GameTagHolder();
            tag.setFragment(this);
            tag.setTagType(GameTagHolder.TagType.GamesTagType_Other);
            tag.bind(rootView, tagIDs[tagIndex++], i);
        }

        // 查看广告列表是否已经有内容，如果没有内容，则等待广告信息
        AdDataManager adManager = manager.getAdManager();
        // A null adManager goes straight to refreshAds; there the banner is hidden and the bottom
        // gallery keeps its built-in images.
        if (adManager != null && !adManager.isLoaded()) {
            this.loadAdsWhenReady(adManager);
        }
        else {
            // 直接显示广告
            this.refreshAds(adManager);
        }
    }

    private void loadAdsWhenReady(final AdDataManager adManager) {
        if (adManager != null) {
            adManager.loadAds(new RequestCallback(){
                @Override
                public boolean isActive() {
                    return MainPageFragment.this.isActive();
                }

                @Override
                public void onResult(Object resultObj, String resultString, boolean isOK) {
                    // Ads are redrawn whether or not the load succeeded.
                    refreshAds(adManager);
                }});
        }
    }

    private void refreshAds(AdDataManager adManager) {
        // 显示底部广告图
        showConductGallery(adManager);

        // 显示banner
        showAdGallery(adManager);
    }

    /**
     * Each ad's image falls back to the group's imageUrl, and ads with neither URL are left out of
     * the gallery. With no header group or no ads, the whole banner area is hidden.
     */
    private void showAdGallery(AdDataManager adManager) {
        View adLL = this.rootView.findViewById(R.id.mainpage_ad_ll);

        // 后台广告列表
		AdDataManager.AdGroup headerGroup = null;
		if (adManager != null) {
			headerGroup = adManager.getHeaderAdGroup(false);
		}

		if (headerGroup == null || headerGroup.getAdCount() == 0) {
			adLL.setVisibility(View.GONE);
			return;
		}

		final int count = headerGroup.getAdCount();
        ArrayList<String> images = new ArrayList<String>();
		final AdDataManager.AdGroup adGroup = headerGroup;
        for(int i = 0; i < count; ++i) {
            String url = headerGroup.getAdImageUrl(i);
			if (url.length() == 0) {
				url = headerGroup.imageUrl;
			}
			if (url.length() != 0) {
				images.add(url);
			}
        }

        adGallery = (GalleryView)this.rootView.findViewById(R.id.ad_img);
        adGallery.setImages(images, new GalleryView.ItemClickListener(){
            @Override
            public void onItemClick(int index) {
                // An ad whose own cmd is "cmd_url" opens its own param. Otherwise the group's
                // command and param are used, and if neither applies the URL stays empty.
                String cmd = adGroup.getAdField(index, "cmd");
				String url = "";
				if (cmd.length() > 0 && cmd.equals("cmd_url")) {
					url = adGroup.getAdField(index, "param");
				} else {
					if (adGroup.adCommand.equals("cmd_url") && adGroup.adParam.length() > 0) {
						url = adGroup.adParam;
					}
                }
				// 记录广告点击次数
				String adID = adGroup.getAdField(index, "ad_id");
				if (adID.length() > 0) {
					logAdClick(adID);
				}

				BrowserOpener.open(getActivity(), MainPageFragment.this, url);
            }});

		// The caption starts at ad 0; the ad timer updates it as the banner advances.
		String title = headerGroup.getAdField(0, "ad_title");
		TextView titleView = (TextView)rootView.findViewById(R.id.ad_title);
		titleView.setText(title);

		adGallery.showIndicator();

        // 启动定时器，用来切换广告显示
        this.startAdTimer();
    }

	private static void logAdClick(String adID) {
		String url = String.format("%s/applog/log_ad_click", ApiRequest.baseUrl);
		ApiRequest req = new ApiRequest(url, 0);
		req.addParam("ad_id", adID);
		// Sent with a null callback, so the result of the click log is not handled.
		req.send(null);
	}

    private void initConductGallery() {
        this.conductGallery = (GalleryView) this.rootView.findViewById(R.id.conduct_gallery);

        // 底部广告位
        ArrayList<String> images  = new ArrayList<String>();
        // These built-in names stay on show until server ads replace them in showConductGallery.
        images.add("conduct_1");
        images.add("conduct_2");
        images.add("conduct_3");
        images.add("conduct_4");
        this.conductGallery.setImages(images, null);

        // 显示指示点
        this.conductGallery.showIndicator();
    }

	private void showConductGallery(AdDataManager adManager) {
        // 后台广告位信息
        int count = 0;
        AdDataManager.AdGroup homeGroup = null;
		if (adManager != null) {
			homeGroup = adManager.getHomeAdGroup(false);
		}
        // The assignment inside the condition leaves count at 0 when the group is missing, so the
        // fallback below also covers a null group.
        if (homeGroup != null && (count = homeGroup.getAdCount()) > 0) {
            this.conductGallery.setVisibility(View.VISIBLE);

            ArrayList<String> images = new ArrayList<String>();
            for(int i = 0; i < count; ++i) {
                images.add(homeGroup.getAdImageUrl(i));
            }
            this.conductGallery.setImages(images, null);

            // 显示指示点
            this.conductGallery.refreshIndicator();

			this.startConductTimer();

            return;
        }

		// With no server ads, the built-in images still rotate if the gallery has any.
		if (count == 0) {
			if (this.conductGallery.getImagesResCount() > 0) {
				this.startConductTimer();
			}
		}
	}

	public void refreshBroadcast() {
        // Skipped while the fragment is inactive. MainActivity calls this when notices arrive,
        // even before the fragment is active.
        if (isActive()) {
            MallMessageManager.MallMessageGroup data = MallMessageManager.getInstance().getMessageGroup("home_banner");
            ArrayList<String> broadcastList = null;
            if (data != null) {
                broadcastList = data.getMessageTitles();
            } else {
                // Without a "home_banner" group, a single placeholder line is scrolled instead.
                broadcastList = new ArrayList<String>();
                broadcastList.add("暂时没有公告!");
            }
            this.rootView.findViewById(R.id.broadcast_ll).setVisibility(View.VISIBLE);
            broadcastView.setList(broadcastList);
            broadcastView.startScroll();
        }
    }

}
