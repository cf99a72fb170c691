/*
 * Drives SeckillFragment, whose R.id.seckill_page container holds one page per tab, flash sales at
 * child 0 and group buys at child 1, each with a product grid. grid and cell pick a page's grid
 * and build a cell through its adapter. Tests edit the server's miaosha_products and
 * tuangou_products before hosting to shape what a cell shows.
 */
package com.telralor.game.ui.seckillaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.telralor.game.ServerTestBase;
import com.telralor.game.dd.R;

import org.junit.Test;

public class SeckillTest extends ServerTestBase {

	private static GridView grid(SeckillFragment f, int page) {
		ViewGroup pages = (ViewGroup) f.getView().findViewById(R.id.seckill_page);
		return (GridView) pages.getChildAt(page).findViewById(R.id.gridviewSeckillProduct);
	}

	private static View cell(GridView grid, int i) {
		return grid.getAdapter().getView(i, null, grid);
	}

	@Test
	public void flashSalesByDisplayTimeAndGroupBuysAndATapOpensTheProduct() throws Exception {
		final SeckillFragment f = host(new SeckillFragment());
		waitFor(() -> grid(f, 0).getAdapter().getCount() == 2);
		View first = cell(grid(f, 0), 0);
		assertEquals("魔兽金币 1000金", text(first, R.id.tv_seckillTitle));
		// The price is split into a grouped integer part and a decimal part, shown in separate
		// views.
		assertEquals("1,234,567", text(first, R.id.price_integer));
		assertEquals(".89", text(first, R.id.price_decimal));
		assertEquals("金币", text(first, R.id.tv_saleTypeIcon));
		assertEquals("剩8份", text(first, R.id.tv_seckillProductSales));
		assertEquals("代练", text(cell(grid(f, 0), 1), R.id.tv_saleTypeIcon));

		// Another display time lists only one flash sale, replacing the grid's contents on page 0.
		f.getView().findViewById(R.id.seckill_time_1).performClick();
		waitFor(() -> grid(f, 0).getAdapter().getCount() == 1);
		assertEquals("地下城金币 5000万", text(cell(grid(f, 0), 0), R.id.tv_seckillTitle));

		f.getView().findViewById(R.id.seckill_tab_group).performClick();
		waitFor(() -> grid(f, 1).getAdapter().getCount() == 1);
		assertEquals("剩余2人开团", text(cell(grid(f, 1), 0), R.id.tv_buyGroupPersons));
		assertEquals(View.VISIBLE, cell(grid(f, 1), 0).findViewById(R.id.ll_buyGroup).getVisibility());

		// performItemClick with the cell, position 0 and id 0 fires the grid's item click listener
		// as a tap would.
		grid(f, 1).performItemClick(cell(grid(f, 1), 0), 0, 0);
		waitFor(() -> f.getFragmentManager().findFragmentById(R.id.content) instanceof SeckillGoodsDetailFragment);
		SeckillGoodsDetailFragment detail = (SeckillGoodsDetailFragment) f.getFragmentManager().findFragmentById(R.id.content);
		assertEquals("团购: 魔兽金币团购\n¥15.00", text(detail.getView(), R.id.simple_page_text));
	}

	@Test
	public void aFullGroupSaysSo() throws Exception {
		server.state.getJSONArray("tuangou_products").getJSONObject(0).put("tuangou_user_cnt", "5");
		final SeckillFragment f = host(new SeckillFragment());
		// The click is posted so it runs after the fragment's queued work; the wait checks each
		// step because grid(f, 1) would fail while the second page does not exist yet.
		f.getView().post(() -> f.getView().findViewById(R.id.seckill_tab_group).performClick());
		waitFor(() -> f.getView().findViewById(R.id.seckill_page) != null
				&& ((ViewGroup) f.getView().findViewById(R.id.seckill_page)).getChildCount() == 2
				&& grid(f, 1).getAdapter().getCount() == 1);
		assertEquals("已满足开团人数!", text(cell(grid(f, 1), 0), R.id.tv_buyGroupPersons));
	}

	@Test
	public void aCellReusedForAProductWithoutPictureShowsNone() throws Exception {
		server.state.getJSONArray("miaosha_products").getJSONObject(0).put("url_image", "order_more");
		final SeckillFragment f = host(new SeckillFragment());
		waitFor(() -> grid(f, 0).getAdapter().getCount() == 2);
		View first = cell(grid(f, 0), 0);
		assertNotNull(((ImageView) first.findViewById(R.id.img_goodspicture_show)).getDrawable());
		// Cell 0 got a drawable from its changed image value; rebinding that same view for product
		// 1, which has no picture, must clear it.
		View reused = grid(f, 0).getAdapter().getView(1, first, grid(f, 0));
		assertNull(((ImageView) reused.findViewById(R.id.img_goodspicture_show)).getDrawable());
	}
}
