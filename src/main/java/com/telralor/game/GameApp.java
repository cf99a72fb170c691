package com.telralor.game;

import android.app.Application;
import android.content.Context;

import com.telralor.game.account.AccountStore;
import com.telralor.game.account2.RoleManager;
import com.telralor.game.master.games.GameManager;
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

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		userManager = new RoleManager(this);
		userManager.initialize();
		accountStore = new AccountStore(this);
		promotionStore = new PromotionStore(this);
		gameManager = new GameManager();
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
}
