/*
 * Drives CreateSellerProductActivity against the test server through three flows. The first
 * publishes a new product using region and server pick dialogs and pick-list fragments. The second
 * edits an existing product by id, and the third walks the publish checks one refusal toast at a
 * time. The helpers share the fields activity and form, which open sets; every other helper looks
 * up views in form, so open must run before them, and again whenever a new activity is built.
 * Results are read back from the products array in server.state.
 */
package com.telralor.game.ui.user.seller.sellgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.ServerTestBase;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.dd.R;
import com.telralor.game.ui.user.PersonalPageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CustomTaoCanProductTest extends ServerTestBase {
	private CreateSellerProductActivity activity;
	private View form;

	/** Opens the form and waits for the regions and the entrust offer. */
	private void open(Intent intent) throws Exception {
		activity = Robolectric.buildActivity(CreateSellerProductActivity.class, intent).setup().get();
		// A region picker with a click listener means the regions have loaded. While the entrust
		// note still begins with 正在, the entrust offer is still loading.
		waitFor(() -> activity.findViewById(R.id.role_game_region) != null
				&& activity.findViewById(R.id.role_game_region).hasOnClickListeners()
				&& !text(activity.findViewById(R.id.content), R.id.entrust_note).startsWith("正在"));
		// Every later lookup starts from this view. Pick lists are shown as fragments in the same
		// R.id.content, and this reference to the form survives them.
		form = activity.findViewById(R.id.content);
	}

	private static Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), CreateSellerProductActivity.class);
	}

	/**
	 * EditDelCtrl gets its own setText; any other id must be a TextView, or the cast throws.
	 */
	private void set(int id, String text) {
		View v = form.findViewById(id);
		if (v instanceof EditDelCtrl) {
			((EditDelCtrl) v).setText(text);
		} else {
			((TextView) v).setText(text);
		}
	}

	/**
	 * Returns the latest toast straight after the click, so it only suits checks that toast at
	 * once. Checks answered later need waitFor instead. If the click shows no toast, the previous
	 * toast comes back.
	 */
	private String publish() {
		form.findViewById(R.id.publish_product_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The click must open an AlertDialog; item is the row chosen in the latest one.
	 */
	private void pick(int id, int item) {
		form.findViewById(id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Opens a pick list over the form and picks its row. */
	private void pickFromList(int icon, int row) throws Exception {
		form.findViewById(icon).performClick();
		// Commits the pending fragment transaction so findFragmentById sees the pick list and not
		// the form's fragment.
		ShadowLooper.idleMainLooper();
		final ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.content)
				.getView().findViewById(R.id.pick_list);
		// Waits until the list holds the wanted row, since its rows arrive from the server.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		list.performItemClick(null, row, row);
		// Runs the work posted by the pick so the form is back and filled before the caller reads
		// it.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The server starts with one product, since editing leaves the array at length 1. A newly
	 * published product therefore lands at index 1.
	 */
	private JSONObject product(int index) throws Exception {
		return server.state.getJSONArray("products").getJSONObject(index);
	}

	@Test
	public void sellerPublishesFromTheUserPage() throws Exception {
		login("13800000001", "123456");
		PersonalPageFragment page = host(new PersonalPageFragment());
		page.getView().findViewById(R.id.seller_product_publish_ll).performClick();
		open(shadowOf(page.getActivity()).getNextStartedActivity());
		// For this seller entrust starts checked and the accept-time check is disabled; the other
		// user gets the reverse.
		assertTrue(((CheckBox) form.findViewById(R.id.entrust_check)).isChecked());
		assertFalse(form.findViewById(R.id.accept_time_check).isEnabled());
		assertEquals("出售-自定义套餐代练", text(activity.getWindow().getDecorView(), R.id.title_text));
		pick(R.id.role_game_region, 0);
		pick(R.id.role_game_server, 1);
		// Row 1 of the help list fills the title, and row 1 of the package list fills the package.
		pickFromList(R.id.input_help, 1);
		pickFromList(R.id.edit_taocan, 1);
		assertEquals("史诗团本全通代打", ((EditDelCtrl) form.findViewById(R.id.product_title)).getText().toString());
		assertEquals("团本套餐", text(form, R.id.taocan_title));
		set(R.id.unit_price, "128.5");
		assertEquals("售价 128.50元，委托交易", text(form, R.id.seller_price_tip));
		set(R.id.product_needtime, "8");
		set(R.id.product_content, "全程手工代打");
		// The content limit is 600 characters: the six typed characters leave 600 - 6 = 594.
		assertEquals("还可输入594字", text(form, R.id.product_content_hints));
		((CheckBox) form.findViewById(R.id.seller_option_switch)).setChecked(true);
		((CheckBox) form.findViewById(R.id.seller_option_primary)).setChecked(true);
		publish();
		waitFor(() -> activity.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject p = product(1);
		// The trailing empty field is accept_start, which this seller never set.
		assertEquals("一区/白银之手/史诗团本全通代打/128.50/t2/8/1/", p.getString("region") + "/" + p.getString("server") + "/"
				+ p.getString("title") + "/" + p.getString("price") + "/" + p.getString("taocan_id") + "/"
				+ p.getString("need_time") + "/" + p.getString("safe_insurance") + "/" + p.getString("accept_start"));
	}

	@Test
	public void sellerEditsAProductAndTheListReadsTheChange() throws Exception {
		login("13800000001", "123456");
		// Passing product_id turns the form into an edit of that product, and the button reads 修改.
		open(intent().putExtra("product_id", "p2001"));
		assertEquals("修改", text(form, R.id.publish_product_btn));
		assertEquals("满级代练 7天完成", ((EditDelCtrl) form.findViewById(R.id.product_title)).getText().toString());
		assertEquals("99.00|2|一区|银月|部落|升级套餐|2|09:00", text(form, R.id.unit_price) + "|" + text(form, R.id.product_needtime)
				+ "|" + text(form, R.id.role_game_region) + "|" + text(form, R.id.role_game_server) + "|"
				+ text(form, R.id.role_game_zhenying) + "|" + text(form, R.id.taocan_title) + "|"
				+ text(form, R.id.buy_limit_value) + "|" + text(form, R.id.accept_start));
		assertTrue(((CheckBox) form.findViewById(R.id.buy_limit_check)).isChecked());
		assertTrue(((CheckBox) form.findViewById(R.id.seller_option_primary)).isChecked());
		set(R.id.unit_price, "109.9");
		// Passes the toast shown when the edit finishes the activity.
		assertEquals("修改成功", waitPublished());
		assertEquals(1, server.state.getJSONArray("products").length());
		assertEquals("120", product(0).getString("need_time"));

		// Reopening reads the stored price back with two decimals, so 109.9 shows as 109.90.
		open(intent().putExtra("product_id", "p2001"));
		assertEquals("109.90", text(form, R.id.unit_price));
		// Built without open, because open waits for a form that never loads for an unknown id;
		// the activity finishes with a toast instead.
		activity = Robolectric.buildActivity(CreateSellerProductActivity.class, intent().putExtra("product_id", "p9")).setup().get();
		waitFor(() -> activity.isFinishing());
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Unlike publish, waits for the activity to finish and returns the toast shown at that point.
	 */
	private String waitPublished() throws Exception {
		publish();
		waitFor(() -> activity.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void eachCheckRefusesUntilTheFormIsRight() throws Exception {
		login("13900000002", "abcdef");
		open(intent());
		assertFalse(form.findViewById(R.id.entrust_check).isEnabled());
		assertTrue(((CheckBox) form.findViewById(R.id.accept_time_check)).isChecked());
		assertEquals("区服不能为空", publish());
		set(R.id.role_game_region, "九区");
		set(R.id.role_game_server, "某服");
		// A typed region that is not in the loaded list is refused even though the field is not
		// empty.
		assertEquals("游戏大区不匹配", publish());
		pick(R.id.role_game_region, 1);
		pick(R.id.role_game_server, 0);
		assertEquals("标题不能为空", publish());
		set(R.id.product_title, "代练到满级");
		assertEquals("售价不能<1分", publish());
		set(R.id.unit_price, "0");
		// An empty price and a price of 0 get the same refusal.
		assertEquals("售价不能<1分", publish());
		set(R.id.unit_price, "50");
		// Turning accept time off checks entrust, and with entrust on the entrust details are
		// refused; turning accept time back on unchecks entrust.
		form.findViewById(R.id.accept_time_check).performClick();
		assertTrue(((CheckBox) form.findViewById(R.id.entrust_check)).isChecked());
		assertEquals("委托交易信息填写有误", publish());
		form.findViewById(R.id.accept_time_check).performClick();
		assertFalse(((CheckBox) form.findViewById(R.id.entrust_check)).isChecked());
		set(R.id.accept_start, "25:00");
		set(R.id.accept_end, "22:00");
		assertEquals("请填写正确的接单时间", publish());
		set(R.id.accept_start, "10:00");
		((CheckBox) form.findViewById(R.id.buy_limit_check)).setChecked(true);
		assertEquals("购买限制填写有误", publish());
		set(R.id.buy_limit_value, "3");
		form.findViewById(R.id.buy_limit_day).performClick();

		StringBuilder text = new StringBuilder();
		// 601 characters, one over the limit; the hint stops at 0 instead of showing -1.
		for (int i = 0; i < 601; i++) {
			text.append('字');
		}
		set(R.id.product_content, text.toString());
		assertEquals("还可输入0字", text(form, R.id.product_content_hints));
		// The needed-time check comes before the content-length check, and both answer later,
		// hence waitFor.
		publish();
		waitFor(() -> "请填写所需时间".equals(ShadowToast.getTextOfLatestToast()));
		set(R.id.product_needtime, "5");
		publish();
		waitFor(() -> "内容和要求不能超过600字".equals(ShadowToast.getTextOfLatestToast()));
		set(R.id.product_content, text.substring(1));
		assertEquals("发布成功", waitPublished());
		JSONArray products = server.state.getJSONArray("products");
		// The product is stored under the logged-in seller with the accept times typed above.
		assertEquals("13900000002|10:00|22:00", products.getJSONObject(1).getString("seller_userid") + "|"
				+ products.getJSONObject(1).getString("accept_start") + "|" + products.getJSONObject(1).getString("accept_end"));
	}
}
