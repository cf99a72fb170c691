package com.telralor.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.telralor.game.account.AccountStore;
import com.telralor.game.account2.RoleManager;
import com.telralor.game.core.goods.OrderService;
import com.telralor.game.master.buy.BuyData;
import com.telralor.game.master.games.GameManager;
import com.telralor.game.master.net.HttpClient;
import com.telralor.game.master.search.condition.ListDataHelper;
import com.telralor.game.promotion.PromotionStore;

/**
 * The application: it creates the app's services and hands them out.
 */
public class GameApp extends Application {
	private static GameApp instance;

	private RoleManager userManager;
	private AccountStore accountStore;
	private PromotionStore promotionStore;
	private GameManager gameManager;
	private OrderService orderService;
	private BuyData buyData;

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before the services are built, so they and their callers can reach
		// getInstance().
		instance = this;
		userManager = new RoleManager(this);
		userManager.initialize();
		accountStore = new AccountStore(this);
		promotionStore = new PromotionStore(this);
		gameManager = new GameManager();
		orderService = new OrderService();
		buyData = new BuyData();
		// Buffer memory chunks with native code disabled let the image pipeline run without its
		// native libraries.
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true).build());
	}

	/** The search conditions of the games (by game id). */
	public static ListDataHelper.Store getConditionManager(Activity activity) {
		// The activity is not used. Every caller shares the one static store.
		return ListDataHelper.STORE;
	}

	/** The games' profiles; the game manager holds them. */
	public static GameManager getGameProfileManager(Context ctx) {
		// This is the same object that getGameManager returns. The context is not used.
		return instance.gameManager;
	}

	/** A debug build (the setting app.debug): screens show extra information. */
	public static boolean isDebug() {
		// This reads a Java system property. It is true only when the property is set to "true",
		// ignoring case.
		return Boolean.getBoolean("app.debug");
	}

	public static GameApp getInstance() {
		return instance;
	}

	/** The session of the user of this device. */
	public static RoleManager getUserManager(Context ctx) {
		return instance.userManager;
	}

	public static AccountStore getAccountStore() {
		return instance.accountStore;
	}

	public static PromotionStore getPromotionStore() {
		return instance.promotionStore;
	}

	public static GameManager getGameManager(Context ctx) {
		return instance.gameManager;
	}

	public static OrderService getOrderService(Context ctx) {
		return instance.orderService;
	}

	/** What the goods detail hands to the buy screen. */
	public static BuyData getBuyMgr(Context ctx) {
		return instance.buyData;
	}

	/** Posts requests for a screen (its context shows the loading overlay). */
	public static HttpClient getHttpClient(Context ctx) {
		// A new client is made on every call, bound to the given context.
		return new HttpClient(ctx);
	}

	/** Where downloaded data files go (with a trailing '/'). */
	public static String getDataDir(String sub) {
		return dir("data/");
	}

	/** Where the unzipped resources of a channel go (with a trailing '/'). */
	public static String getResDir(String channel) {
		// For example, channel "a" gives the files directory followed by "res/a/".
		return dir("res/" + channel + "/");
	}

	private static String dir(String path) {
		// This sits under the app's private files directory. mkdirs creates any missing parents
		// and leaves an existing directory as it is.
		java.io.File d = new java.io.File(instance.getFilesDir(), path);
		d.mkdirs();
		return d.getAbsolutePath() + "/";
	}

	/** What the app was started with; a push arrives as the launch intent's extras. */
	public static class LaunchInfo {
		public Intent pushIntent;
	}

	public static LaunchInfo getLaunchInfo(Activity activity) {
		LaunchInfo info = new LaunchInfo();
		// The whole launch intent is kept, and push data is read from its extras.
		info.pushIntent = activity.getIntent();
		return info;
	}

	public static void exitApp(Activity activity) {
		// Only this activity finishes. Other activities and the process stay.
		activity.finish();
	}

	/** The worker (打手) edition: the setting "worker.edition" (a system property); off in this build. */
	public static boolean isWorkerEdition() {
		// This is true only when the system property is set to "true", ignoring case.
		return Boolean.getBoolean("worker.edition");
	}
}
