/*
 * Robolectric tests of data helpers that need no test server: order parsing and its status text,
 * encoding and hashing, preferences with expiry, file zip, lock and unzip, home ad parsing, the
 * promotion store, pay results and the loading dialog. Each test builds its input inline and
 * checks the parsed or stored result. The order test also depends on the app's current user, which
 * it sets first.
 */
package com.telralor.game.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.telralor.game.AppPrefs;
import com.telralor.game.GameApp;
import com.telralor.game.buyer.PayResult;
import com.telralor.game.chongnengbase.FileUtil;
import com.telralor.game.chongnengbase.HashUtil;
import com.telralor.game.chongnengbase.LoadingDialog;
import com.telralor.game.chongnengbase.PrefsCache;
import com.telralor.game.chongnengbase.ZipUtil;
import com.telralor.game.data.order.OrderInfo;
import com.telralor.game.data.security.CryptoUtil;
import com.telralor.game.dd.R;
import com.telralor.game.home.data.HomeDataManager;
import com.telralor.game.promotion.PromotionStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	@Test
	public void orderParsesBuyerSecretsItemsAndTheViewersIdentity() throws Exception {
		// Identity is worked out against the viewer's uuid, so it must match studio_member_uuid
		// before parsing.
		GameApp.getUserManager(null).getUserInfo().uuid = "u1001";
		JSONObject json = new JSONObject()
				.put("orderno", "D100").put("state", 2).put("is_take_order", "1").put("ddtype", 1)
				.put("buyer_phone", CryptoUtil.encode("13900000002")).put("buyer_role", "铁锤")
				.put("deal_type", 1).put("studio_member_uuid", "u1001").put("buy_extra_deposit", "5.0")
				.put("extra_dd_cnt", 2).put("dd_exception_new", 1)
				.put("dditems", new org.json.JSONArray().put(new JSONObject().put("pid", "p1").put("price", "12.5")))
				.put("external_info", new JSONObject().put("区服", "银月"));
		OrderInfo order = new OrderInfo();
		assertTrue(order.parseJson(json));
		// buyer_phone arrives encoded and parseJson decodes it.
		assertEquals("13900000002", order.buyerInfo.phone);
		assertEquals("铁锤", order.buyerInfo.roleName);
		assertEquals(OrderInfo.IdentityType.EnIdentity_Studio_Member_Deal, order.identity);
		assertEquals(12.5f, order.items.get(0).price, 0.001);
		assertEquals("银月", order.externalInfo.getString("区服", ""));
		// getExtraOrderCount is one more than extra_dd_cnt.
		assertEquals(3, order.getExtraOrderCount());
		// With dd_exception_new set, the status text is the exception notice.
		assertEquals("代练异常, 请及时处理!", OrderInfo.getStatusText(order));

		// The same JSON is reused; deal_type 2 with subcontract state 3 yields the
		// refused-subcontract identity, and the status text follows that identity even though
		// state is 99.
		json.put("deal_type", 2).put("subcontract_uuid", "u2").put("subcontract_state", 3).put("state", 99)
				.put("is_take_order", 0).put("sale_type", 1);
		order.parseJson(json);
		assertEquals(OrderInfo.IdentityType.EnIdentity_Owner_Subcontract_Refuse, order.identity);
		assertEquals("打手未接单", OrderInfo.getStatusText(order));
	}

	@Test
	public void secretsRoundTripAndHashIsMd5() {
		String enc = CryptoUtil.encode("密码123");
		assertEquals("密码123", CryptoUtil.decode(enc));
		// Input that is not valid Base64 decodes to an empty string rather than throwing.
		assertEquals("", CryptoUtil.decode("not base64!"));
		// The hash is the lowercase hex MD5 digest; this is the standard digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hash("abc"));
	}

	@Test
	public void storedValuesExpireAndSettingsPersist() throws Exception {
		// One value expires after 1 ms and the other after 60000 ms; the 5 ms sleep lets only the
		// first run out, so its read returns the default.
		PrefsCache.saveWithExpiry(RuntimeEnvironment.getApplication(), "c", "old", "v", 1);
		PrefsCache.saveWithExpiry(RuntimeEnvironment.getApplication(), "c", "new", "w", 60000);
		Thread.sleep(5);
		assertEquals("d", PrefsCache.getWithExpiry(RuntimeEnvironment.getApplication(), "c", "old", "d"));
		assertEquals("w", PrefsCache.getWithExpiry(RuntimeEnvironment.getApplication(), "c", "new", "d"));
		AppPrefs.put("k", "1");
		assertEquals("1", AppPrefs.get("k"));
		AppPrefs.remove("k");
		assertNull(AppPrefs.get("k"));
	}

	@Test
	public void filesZipLockAndUnzipReportTheirFailures() throws Exception {
		File dir = Files.createTempDirectory("files").toFile();
		String dirPath = dir.getPath() + File.separator;
		// zipFiles returns false when a listed file does not exist.
		assertFalse(FileUtil.zipFiles(dirPath + "a.zip", Arrays.asList(dirPath + "missing.txt"), false));

		FileUtil.writeFile(dirPath + "locked.txt", "kept", false);
		FileLock lock = FileUtil.tryLockFile(dirPath + "locked.txt");
		// The copy is read through the held lock, and afterwards both files hold the text, so
		// copying leaves the original intact.
		assertTrue(FileUtil.copyLockedContent(lock, dirPath + "copy.txt"));
		FileUtil.unlock(lock);
		assertEquals("kept", new String(Files.readAllBytes(new File(dirPath + "copy.txt").toPath()), "UTF-8"));
		assertEquals("kept", new String(Files.readAllBytes(new File(dirPath + "locked.txt").toPath()), "UTF-8"));

		FileUtil.writeFile(dirPath + "bad.zip", "not a zip", false);
		// unzipFile reports failure as a nonzero code rather than an exception.
		assertTrue(ZipUtil.unzipFile(new File(dirPath + "bad.zip"), dirPath) != 0);
	}

	@Test
	public void homeDataFillsEachAdGroupFromItsType() {
		HomeDataManager home = new HomeDataManager();
		// Each entry's type picks its ad group: header_ad fills the header group and ad fills the
		// home group.
		assertTrue(home.parseHomeJson("{\"all\":[{\"type\":\"header_ad\",\"ad_id\":\"h\"},{\"type\":\"ad\",\"ad_id\":\"a\"}]}",
				HomeDataManager.MODE_DEFAULT));
		assertEquals("h", home.getAdManager().getHeaderAdGroup(false).adId);
		assertEquals("a", home.getAdManager().getHomeAdGroup(false).adId);
	}

	@Test
	public void promotionIsFoundOnlyForItsGoods() {
		PromotionStore.PromotionInfo info = new PromotionStore.PromotionInfo();
		info.gameId = "wow";
		info.itemId = "gold";
		info.priceText = "9.9";
		info.endTime = "2027-01-01";
		GameApp.getPromotionStore().save(info);
		assertEquals("9.9", GameApp.getPromotionStore().load("wow", "gold").priceText);
		// A lookup matches both the game and the item; another item of the same game finds
		// nothing.
		assertNull(GameApp.getPromotionStore().load("wow", "dd"));
		PromotionStore.clear();
		assertNull(GameApp.getPromotionStore().load(null, null));
	}

	@Test
	public void payResultWithoutDetailExplainsItself() {
		Intent intent = new Intent();
		// With a null detail, fromIntent supplies the text for the cancel result.
		PayResult.putResult(intent, 1, PayResult.RESULT_CANCEL, null);
		assertEquals("支付取消", PayResult.fromIntent(intent).detail);
	}

	@Test
	public void loadingDialogShowsItsText() {
		LoadingDialog.show(RuntimeEnvironment.getApplication(), LoadingDialog.LOADING_TEXT);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("加载中...", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// The dialog is static, so it is closed here so that later tests do not find it showing.
		LoadingDialog.dismiss();
	}
}
