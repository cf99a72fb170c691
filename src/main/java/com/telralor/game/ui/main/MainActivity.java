/*
 * Hosts the app's tabbed home screen. Tab clicks, the refresh button and incoming intents all go
 * through showPage, which records currentPage and hands off to loadMainTab or showUserTab. Both of
 * those end in showFragment, which swaps the shared content container. The main tab first waits
 * for the game manager to load behind a loading overlay, then showContent reveals either the
 * content or an error panel and, when the main fragment is first created, handles pending push
 * messages. Fragments are created lazily and kept in fields, so switching back reuses them. Back
 * presses exit only on a double press unless exitAllowed is set, and a user page asked for while
 * logged out waits in pendingPage until login succeeds.
 */
package com.telralor.game.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.Service.PushClickHandle;
import com.telralor.game.chongnengbase.NetworkUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.master.games.GameManager;
import com.telralor.game.home.data.MallMessageManager;
import com.telralor.game.util.ExternalInfo;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.roots.NoTitlebarActivityRoot;
import com.telralor.game.ui.faxian.FaXianPageFragment;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.promotioner.QRCodeScan;
import com.telralor.game.ui.user.PersonalPageFragment;

import org.apache.log4j.Logger;

public class MainActivity extends NoTitlebarActivityRoot  {
	/**
	 * Intent extra read in onNewIntent to choose a page; its values are the PAGE_ constants below,
	 * and a missing extra means PAGE_NONE.
	 */
	public static final String pageIdKey = "pageID";
	/**
	 * PAGE_NONE means both "nothing shown yet" for currentPage and "nothing waiting" for
	 * pendingPage. showPage has branches only for PAGE_MAIN and PAGE_USER; any other ID just
	 * updates currentPage.
	 */
	public static final int PAGE_NONE = -1;
	public static final int PAGE_DEFAULT = 0;
	public static final int PAGE_MAIN = 1;
	public static final int PAGE_FAXIAN = 2;
	public static final int PAGE_USER = 3;
	/**
	 * Time of the last press that showed the exit toast. Starting at 0 makes the first press
	 * always show the toast.
	 */
	private long lastBackPressTime = 0;

	private static final Logger LOGGER = Logger.getLogger(MainActivity.class);

	View rootView;

	/**
	 * The last page given to showPage; it is compared there so that tapping the current tab does
	 * not reload it.
	 */
	private int currentPage = PAGE_NONE;
	/**
	 * Set in onDestroy and read through isAlive, which the game-load listener uses as its activity
	 * check.
	 */
	private boolean destroyed = false;

	/**
	 * The fragment now in R.id.content; showFragment hides it before a swap and compares against
	 * it to skip a redundant replace.
	 */
	FragmentRoot currentFragment = null;
	MainPageFragment mainPageFragment = null;
	FaXianPageFragment faXianPageFragment = null;
	PersonalPageFragment personalPageFragment = null;

	/**
	 * When true, the next back press takes the default path once and then the flag resets.
	 */
	boolean exitAllowed = false;

	private LoadingHelper loadingHelper;

	/**
	 * Page requested before a login; it is consumed and cleared in onActivityResult.
	 */
	private int pendingPage = PAGE_NONE;

	public MainActivity() {
		super(LOGGER);
	}

	@Override
	protected Fragment createFragment() {
		return null;
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		// From here until onDestroy, isAlive reports true.
		destroyed = false;

		rootView = this.getLayoutInflater().inflate(R.layout.activity_main, null);
		setContentView(rootView);

		View mainTab = this.findViewById(R.id.mainPageTab);
		mainTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(PAGE_MAIN, false);
			}
		});

		View userTab = this.findViewById(R.id.userPageTab);
		userTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(PAGE_USER, false);
			}
		});

		View scanView = this.findViewById(R.id.scan_qrcode_btn);
		scanView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonFragmentActivity.startFragment(MainActivity.this, QRCodeScan.class.getName());
			}
		});

		// 刷新按钮
		View refreshView = this.findViewById(R.id.refresh);
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh always forces a reload. If nothing has been shown yet, as after starting
				// without a network, it falls back to the main page.
				int curPage = currentPage;
				if (currentPage == PAGE_NONE) {
					curPage = PAGE_MAIN;
				}

				showPage(curPage, true);
			}
		});

		loadingHelper = new LoadingHelper(this);
		// Without a network the main page is never loaded and currentPage stays PAGE_NONE, so the
		// refresh button later retries the main page.
		if (NetworkUtil.getNetworkType(MainActivity.this) == NetworkUtil.NetType.NET_TYPE_NO) {
			ToastUtil.show(MainActivity.this, "没有网络，请检测网络是否打开");
			findViewById(R.id.content).setVisibility(View.GONE);
			findViewById(R.id.data_error_info_ll).setVisibility(View.VISIBLE);
		}
		else {
			showPage(PAGE_MAIN, false);
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;

		super.onDestroy();
	}

	/**
	 * forceShow skips the same-page check. For example, refresh while currentPage is PAGE_MAIN
	 * still calls loadMainTab again.
	 */
	private void showPage(int pageID, boolean forceShow) {
		if (!forceShow) {
			if (currentPage == pageID) {
				return;
			}
		}
		// This is recorded before loading, so a second tap on the main tab during an asynchronous
		// load returns early.
		currentPage = pageID;

		switch (pageID) {
		case PAGE_MAIN:
			loadMainTab();
			break;
		case PAGE_USER:
			showUserTab();
			break;
		}

	}

	private void showFragment(FragmentRoot fragment, int hostTabID, boolean isNewFragment) {
		// The outgoing fragment is told directly that it is hidden; no hide transaction is used.
		if (this.currentFragment != null) {
			this.currentFragment.onHiddenChanged(true);
		}
		// The current page shown again stays in place: support-v4 r7 would remove and re-add it,
		// and it would lose its view. The first game data can arrive after the state is saved.
		if (fragment != this.currentFragment) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.content, fragment);
			transaction.commitAllowingStateLoss();
		}
		updateTabSelection(hostTabID);
		this.currentFragment = fragment;
		if (!isNewFragment) {
			// It is added again first, so that it reloads on its activity.
			getSupportFragmentManager().executePendingTransactions();
			this.currentFragment.onHiddenChanged(false);
		}
	}

	/**
	 * If the game data is already loaded, the content is shown at once; otherwise the overlay
	 * stays up until the listener's onLoaded. The method always returns true.
	 */
	private boolean loadMainTab() {
		if (!GameApp.getGameManager(null).isLoaded()) {
			loadingHelper.showLoading(true, false);

			GameApp.getGameManager(null).load(GameManager.GameType.EnGameType_Pc, new GameManager.LoadListener(){

				@Override
				public boolean isActive() {
					return isAlive();
				}

				@Override
				public void onLoaded(boolean isOK) {
					// isOK false leads to the error panel instead of the main fragment.
					showContent(isOK);
				}

				@Override
				public void onNoticesLoaded() {
					// Notices can arrive before the main fragment exists; it then reads the
					// broadcast during its own view setup.
					if (mainPageFragment != null) {
						mainPageFragment.refreshBroadcast();
					}
				}});
		}
		else {
			showContent(true);
		}

		return true;
	}

	/**
	 * Acts only when the "home" group holds exactly one message with a non-empty message field.
	 * Zero or two messages do nothing.
	 */
	public void handlePushMessage() {
		MallMessageManager.MallMessageGroup data = MallMessageManager.getInstance().getMessageGroup("home");
		if (data != null) {
			// 首页1.推送消息
			if (data.getMessageCount() == 1) {
				ExternalInfo pushMessage = data.getMessage(0);
				String title = pushMessage.getString("title", "");
				String url = pushMessage.getString("message", "");
				if (url.length() > 0) {
					PushClickHandle.handle(this, title, url);
				}
			}
		}
	}

	/**
	 * dataLoaded selects which panel is visible: true shows the content, false shows the error panel. The
	 * loading overlay is hidden in both cases.
	 */
	private void showContent(boolean dataLoaded) {
		loadingHelper.showLoading(false, false);

		findViewById(R.id.content).setVisibility(dataLoaded ? View.VISIBLE : View.GONE);
		findViewById(R.id.data_error_info_ll).setVisibility(dataLoaded ? View.GONE : View.VISIBLE);

		if (dataLoaded) {
			boolean isNewFragment = false;
			if (mainPageFragment == null) {
				mainPageFragment = new MainPageFragment();
				isNewFragment = true;
			}
			this.showFragment(mainPageFragment, R.id.mainPageTab, isNewFragment);
			//APP启动时显示推送
			if(isNewFragment){
				// Runs only on the first display of the main fragment. The launch intent's push is
				// handled after the stored message; a missing title becomes empty, and a missing
				// content skips it.
				handlePushMessage();
				Intent intent = GameApp.getLaunchInfo(this).pushIntent;
				if(intent!=null){
					String pushtitle = intent.getStringExtra("Title_Key");
					if (pushtitle == null) pushtitle = "";
					String pushcontent = intent.getStringExtra("Content_Key");
					if (pushcontent != null) {
						com.telralor.game.Service.PushClickHandle.handle(this,pushtitle,pushcontent);
					}
				}
			}
		}
	}


	/**
	 * No login check happens here; the login gate for this page exists only in onNewIntent. The
	 * method always returns true.
	 */
	private boolean showUserTab() {
		boolean isNewFragment = false;

		if (personalPageFragment == null) {
			personalPageFragment = new PersonalPageFragment();
			isNewFragment = true;
		}
		this.showFragment(personalPageFragment, R.id.userPageTab, isNewFragment);

		return true;
	}

	private void updateTabSelection(int selectedTabId) {
		// Only these two tabs are highlighted. Exactly the one matching selectedTabId is selected.
		final int[] tabIDs = {R.id.mainPageTab, R.id.userPageTab};
		for (int i = 0; i < tabIDs.length; ++i) {
			View view = this.findViewById(tabIDs[i]);
			view.setSelected(selectedTabId == tabIDs[i]);
		}
	}

	public void setExitAllowed(Boolean enable) {
		exitAllowed = enable;
	}

	@Override
	public void onBackPressed() {
		// The flag is cleared after the default handling, so it allows a single back press.
		if (exitAllowed) {
			super.onBackPressed();
			exitAllowed = false;
		} else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(this, getString(R.string.exitapp_toast), Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			GameApp.exitApp(this);
		}
	}

	private void requireLoginForPage(int pageID){
		LoginActivity.start(this, null);
		pendingPage = pageID;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
			case LoginActivity.REQUEST_LOGIN:
				// currentPage is reset so that showPage's same-page check cannot skip the pending
				// page.
				if (resultCode == LoginActivity.RESULT_LOGGED_IN && pendingPage != PAGE_NONE) {
					currentPage = PAGE_NONE;
					showPage(pendingPage, false);
				}
				// Cleared whatever the result, so a cancelled login never redirects later.
				pendingPage = PAGE_NONE;

				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 需要设置getIntent()才有用
		setIntent(intent);

		int pageID = intent.getIntExtra(MainActivity.pageIdKey, PAGE_NONE);
		// The user page of a logged-out user opens after the login.
		if (pageID == PAGE_USER && !GameApp.getUserManager(this).isLoggedIn()) {
			requireLoginForPage(pageID);
		} else if (pageID != PAGE_NONE) {
			// Forced so that a page which is already shown reloads anyway.
			showPage(pageID, true);
		}
	}

	public boolean isAlive() {
		return !destroyed;
	}
}
