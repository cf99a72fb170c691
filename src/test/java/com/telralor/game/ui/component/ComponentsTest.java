/*
 * Checks two popup components hosted in a SimplePage, which gives each popup a window and a
 * content view to anchor on. For the pop menu, the test inspects its list adapter's rows, row
 * reuse and width measurement, then makes a pick. For the location popup, it checks the text shown
 * and the order in which its delete button closes the popup and calls back.
 */
package com.telralor.game.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.ServerTestBase;
import com.telralor.game.dd.R;
import com.telralor.game.roots.SimplePage;
import com.telralor.game.ui.component.popmenu.PopMenu;
import com.telralor.game.ui.component.popmenu.PopMenuItem;
import com.telralor.game.ui.component.pullrefreshctrl.LocationPopup;

import org.junit.Test;

import java.util.Arrays;

public class ComponentsTest extends ServerTestBase {

	@Test
	public void thePopMenuListsItsItemsAndAPickTellsTheListenerAndCloses() throws Exception {
		Activity activity = host(new SimplePage("t", "x")).getActivity();
		final ListView[] list = new ListView[1];
		// The subclass keeps the ListView that PopMenu finds in its content, so the test can reach
		// the adapter and click a row. It returns the super result, so the menu behaves as it
		// would without the subclass.
		PopMenu menu = new PopMenu(activity) {
			@Override
			protected ListView findListView(View contentView) {
				list[0] = super.findListView(contentView);
				return list[0];
			}
		};
		// One-element arrays let the lambda and the anonymous classes store values that the test
		// body reads afterwards.
		final PopMenuItem[] picked = new PopMenuItem[1];
		menu.setItemClickListener((view, item, position) -> picked[0] = item);
		// The first item has no icon and the second has a drawable, so the rows cover both icon
		// states.
		menu.setItems(Arrays.asList(new PopMenuItem(7, "删除订单"), new PopMenuItem(9, R.drawable.order_more, "发送消息")));
		menu.showAsDropDown((View) activity.findViewById(R.id.content));
		assertTrue(menu.isShowing());

		assertEquals(2, list[0].getAdapter().getCount());
		// A null convert view makes the adapter build a fresh row, separate from any row the list
		// itself holds.
		View first = list[0].getAdapter().getView(0, null, list[0]);
		assertEquals("删除订单", text(first, R.id.menu_text));
		assertEquals(View.GONE, first.findViewById(R.id.menu_icon).getVisibility());
		View second = list[0].getAdapter().getView(1, null, list[0]);
		// a row that hid its icon shows it again for an item that has one
		assertEquals(View.VISIBLE, list[0].getAdapter().getView(1, first, list[0]).findViewById(R.id.menu_icon).getVisibility());
		// the first measure, with no rows attached yet, is as wide as the widest row
		ListView fresh = new com.telralor.game.ui.component.popmenu.PopMenuMoreListView(activity);
		fresh.setAdapter(list[0].getAdapter());
		// The menu-built list is not used for the width check because it already has rows
		// attached; this fresh list is measured before any rows exist.
		fresh.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The second row, which has an icon, is measured the same way, and its width is taken as
		// the widest row.
		second.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(second.getMeasuredWidth(), fresh.getMeasuredWidth());
		// The click passes through the menu's own item handling, which must call the listener with
		// item id 9 and also dismiss the menu.
		list[0].performItemClick(second, 1, 1);
		assertEquals(9, picked[0].getId());
		assertFalse(menu.isShowing());
	}

	@Test
	public void theLocationPopupShowsThePlaceAndItsDeleteClosesItFirst() throws Exception {
		Activity activity = host(new SimplePage("t", "x")).getActivity();
		// The flag is set only if the popup is already closed when onDeleteLocation runs, so the
		// assertion checks the order of events and not just that the callback was called.
		final boolean[] deleted = new boolean[1];
		final LocationPopup[] popup = new LocationPopup[1];
		popup[0] = new LocationPopup(activity, "一区 银月 主城", "20:00", new LocationPopup.LocationPopupListener() {
			@Override
			public void onDeleteLocation() {
				deleted[0] = !popup[0].isShowing();
			}

			@Override
			public void onDismiss() {
			}
		});
		// Showing the popup on the activity's content view builds the content view that the
		// lookups below read from.
		popup[0].showAtLocation((View) activity.findViewById(R.id.content), Gravity.CENTER, 0, 0);
		View content = popup[0].getContentView();
		assertEquals("一区 银月 主城", ((TextView) content.findViewById(R.id.tv_tradingLocation)).getText().toString());
		assertEquals("20:00", text(content, R.id.tv_tradingTime));
		content.findViewById(R.id.iv_deleteLocation).performClick();
		assertTrue(deleted[0]);
	}
}
