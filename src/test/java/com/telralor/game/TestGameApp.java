package com.telralor.game;

import com.facebook.soloader.SoLoader;

/** The app under Robolectric: Fresco's native loader runs in test mode (no .so files load here). */
public class TestGameApp extends GameApp {
	@Override
	public void onCreate() {
		// Set before super.onCreate, so the app's own start already finds the loader in test mode.
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
