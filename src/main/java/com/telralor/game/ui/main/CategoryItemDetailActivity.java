/*
 * A screen for one game category: it reads the game tag and item code from the intent and looks up
 * the GameCategory. It then makes sure a default role exists, or else opens server selection for a
 * result. It picks a content fragment class from the category's sub-categories, config flags and
 * UI kind, creates it and places it in R.id.content. A missing fragment or a data setter that
 * refuses the game makes checkVersion show a toast and finish. onActivityResult re-enters
 * checkVersion with the role once a server has been chosen.
 */
package com.telralor.game.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.dd.R;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.master.game.GameDataSetter;
import com.telralor.game.master.game.category.CategoryCodes;
import com.telralor.game.master.game.category.GameCategory;
import com.telralor.game.account2.RoleInfo.RoleDetail;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.roots.TitlebarActivityRoot;
import com.telralor.game.ui.main.CDKey.CDKeyFragment;
import com.telralor.game.ui.main.DDTaocan.DDCustomTaocanListFragment;
import com.telralor.game.ui.main.DDTaocan.DDTaocanListFragment;
import com.telralor.game.ui.main.JinTuan.JinTuanFgt;
import com.telralor.game.ui.main.PaoJieDan.MyAllPaoDanGoodsView;
import com.telralor.game.ui.main.WP.NormalWPResultFragment;
import com.telralor.game.ui.main.WP.TimeEquipResultFragment;
import com.telralor.game.ui.main.bid.BidTaskFragment;
import com.telralor.game.ui.product_discount.DiscountProductsFragment;
import com.telralor.game.ui.user.player.gamerole.GameServerSelectFgt;
import com.telralor.game.ui.user.player.gamerole.MobileGameServerSelectFgt;

public class CategoryItemDetailActivity extends TitlebarActivityRoot {

	private String gameTag; // auction_GameTag
	private int itemCode; // auction_ItemCode
	private GameCategory gameCategory;
	
	/**
	 * Code of the pending server-selection request: 0 until showContent launches one, then 4097.
	 */
	private int requestCode = 0;

	@Override
	protected Fragment createFragment() {
		// No fragment is supplied up front; showContent places the content fragment once a role is
		// known.
		return null;
	}
	
	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);

		this.gameTag = this.getIntent().getStringExtra("auction_GameTag");
		this.itemCode = this.getIntent().getIntExtra("auction_ItemCode", 0);
		// Categories are keyed by the item code as a string, such as 12 → "12".
		this.gameCategory = GameApp.getGameManager(null).getCategories(this.gameTag).getCategory(String.valueOf(this.itemCode));

		if (this.gameCategory == null) {
			ToastUtil.show(CategoryItemDetailActivity.this, "游戏类别不存在: " + this.gameTag + "/" + this.itemCode + "!");
			this.finish();
			return;
		}
		// A null role makes showContent look up the default role itself.
		this.checkVersion(null);
	}
	
	/**
	 * A false result from showContent can mean no fragment class or a game the fragment's data
	 * setter refuses; both lead to the same toast and finish.
	 */
	private void checkVersion( RoleDetail gameRole )
	{
		boolean isVersionSupported = false;
		isVersionSupported = this.showContent( gameRole );

		if (!isVersionSupported) {
			Toast.makeText(this, "抱歉，当前版本不支持该功能，请升级应用!", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	
	/**
	 * Precedence: sub-categories first, then the need_user_range flag, then random_range for lol
	 * and glory, and only after that the UI kind. Any path that leaves the class null returns
	 * null.
	 */
	public FragmentRoot selectFragment() {
		FragmentRoot root = null;
		Class fragmentClass = null;
		// 如果是三级（二级）分类，则返回三级列表 Fragment
		if (this.gameCategory.getSubCategoryCount() > 0) {
			fragmentClass = ItemCategoryListFragment.class;
		}
		else if(this.gameCategory.getConfig("need_user_range", "0").equals("1")) {
			fragmentClass = UserWinPointSettingFrag.class;
		}
		// 游戏名称是lol or 游戏下单界面的按随机段钱显示界面的，显示胜场随机框
		else if((this.gameCategory.gameId.equals("lol") || this.gameCategory.gameId.equals("glory")) && this.gameCategory.getConfig("random_range","0").equals("1")){
			fragmentClass = UserWinPointSettingFrag.class;
		}
		else {
			// 保存比较特殊 Fragment 的三级品目code
			int[] categoryCodes = new int[] {
					CategoryCodes.SEARCH_GOLDEN, // 寻宝界面
					CategoryCodes.BID_TASK, // 竞价界面
					CategoryCodes.CD_KEY, // 礼品卡界面
					CategoryCodes.DISCOUNT_PRODUCTS, // 特惠专区界面
					CategoryCodes.JIN_TUAN, // 进组段位商品
					CategoryCodes.PAO_DAN, // 炮弹接单界面
			};

			// 保存比较特殊 Fragment 的三级品目的 Fragment
			Class[] categorySpecialFragment = new Class[] {
					SearchGoldenSettingFrag.class, // 寻宝界面
					BidTaskFragment.class, // 竞价界面
					CDKeyFragment.class, // 礼品卡界面
					DiscountProductsFragment.class, // 特惠专区界面
					JinTuanFgt.class, // 进组段位商品
					MyAllPaoDanGoodsView.class, // 炮弹接单界面
			};

			int uiKind = this.gameCategory.getUiKind();
			int categoryCode = this.gameCategory.getCategoryInfo().code;
			if (uiKind == 0) { // 三级
				// 比较特殊的 fragment 查找产生
				for (int i = 0; i < categoryCodes.length; i++) {
					// categoryCodes[i] pairs with categorySpecialFragment[i], so both arrays must
					// keep the same order and length; the first match wins.
					if (categoryCodes[i] == categoryCode) {
						fragmentClass = categorySpecialFragment[i];
						break;
					}
				}

				if (fragmentClass == null) {
					fragmentClass = this.resolveFragmentClass(this.gameCategory);
				}
			} else if (uiKind == 2) { // 表格列表
				// UI kinds other than 0–5 leave fragmentClass null, as does kind 5 when the
				// category has neither a custom nor a regular taocan.
				fragmentClass = ItemCategoryAdvancedListFragment.class;
			} else if (uiKind == 1) { // 两级单列列表
				fragmentClass = ItemSubCategoryListFragment.class;					
			} else if (uiKind == 3) { // 图文列表 显示广告的 或者表情
				fragmentClass = ItemCategoryGridFragment.class;										
			} else if (uiKind == 4) {
				fragmentClass = ItemCategoryTableFragment.class;										
			} else if (uiKind == 5) { // 套餐界面
				if (gameCategory.isCustomTaocan()) {
					fragmentClass = DDCustomTaocanListFragment.class;
				}
				else if (gameCategory.getTaocanCount() > 0) {
					fragmentClass = DDTaocanListFragment.class;
				}
			}
		}
		
		try {
			// newInstance needs an accessible no-argument constructor. Any exception leaves root
			// null, which showContent treats as unsupported.
			root = (fragmentClass == null) ? null : (FragmentRoot)fragmentClass.newInstance();
		} catch (Exception e) {
		}
		
		return root;
	}
	
	/**
	 * Checks run in order: unsupported gives null, time-equip picks a taocan list when one exists,
	 * bid gives the bid screen, and everything else gets the normal result screen.
	 */
	private Class resolveFragmentClass(GameCategory category) {
		Class fragmentClass = null;
		
		// 根据不同的标签解析不同的ui
		if (category.isUnsupported()) {
			fragmentClass = null;
		} else if (category.isTimeEquip()) {
			if (category.getTaocanCount() > 0) {
				fragmentClass = DDTaocanListFragment.class;
			} else {
				fragmentClass = TimeEquipResultFragment.class;
			}
		} else if (category.isBid()) {
			fragmentClass = BidTaskFragment.class;
		} else {
			// 普通匹配界面
			fragmentClass = NormalWPResultFragment.class;
		}
		return fragmentClass;
	}
	
	
	private boolean isServerSelected( RoleDetail gameRole ) {
		// A role counts as placed only when it exists and its server is neither empty nor the
		// "all" value; server itself must be non-null.
		return !(gameRole == null || gameRole.server.equals("") || gameRole.server.equals( "全部" ));
	}

	private boolean showContent( RoleDetail givenRole )
	{
		FragmentRoot contentFragment = null;
		boolean allowed = true;
		boolean isVersionSupported = true;
		
		RoleDetail gameRole = givenRole;

		if( gameRole == null )
		{

			gameRole = GameApp.getUserManager(CategoryItemDetailActivity.this).findDefaultRole( this.gameTag, null );
		}

		if( gameRole == null )
		{
			// 如果不是页游，则为手游
			Intent intent = null;
			// gameType 1 opens the web-game server picker; every other type opens the mobile
			// picker.
			if (1 == GameApp.getGameManager( null ).getGameInfo( this.gameTag ).gameType) {
				//页游
				intent = CommonFragmentActivity.createIntent(this, GameServerSelectFgt.class.getName());
			}
			else {
				intent = CommonFragmentActivity.createIntent(this, MobileGameServerSelectFgt.class.getName());
			}
			intent.putExtra(GameServerSelectFgt.KEY_GAME_TAG, gameTag);
			// The method still returns true on this path, so checkVersion keeps the activity open
			// while waiting for the result.
			requestCode = 4097;
			this.startActivityForResult(intent, requestCode);
		}
		else {
			contentFragment = this.selectFragment();
			
			if (contentFragment == null) {
				isVersionSupported = false;
			} else {
				// Fragments without an "IGameDataSetter" are shown without receiving the category.
				GameDataSetter dataSetter = (GameDataSetter) contentFragment.queryInterface("IGameDataSetter");
				
				if (dataSetter != null) {
					allowed = dataSetter.isAllowed( this.gameTag );
					if (!allowed) {
						// Returns before the fragment is placed, so the caller shows the
						// unsupported-version toast and finishes.
						return false;
					}
					dataSetter.setGameCategory( this.gameCategory );
				}

				FragmentNavigator.replace(this, contentFragment, R.id.content);
			}			
		}
		
		return isVersionSupported;		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the low 16 bits are kept, so a request code carrying extra high bits still matches
		// 4097.
		requestCode = requestCode & 0xFFFF;

		if (requestCode != this.requestCode) {
			return;
		}

		// 获取区, 服
		RoleDetail gameRole = GameApp.getUserManager(CategoryItemDetailActivity.this).findDefaultRole( this.gameTag, null );
		
		if( gameRole == null )
		{
			// If there is still no default role, one is fetched or created so isServerSelected has
			// a role to check.
			gameRole = GameApp.getUserManager(CategoryItemDetailActivity.this).getOrCreateRole( this.gameTag, false );
		}

		boolean serverSelected = this.isServerSelected( gameRole );
		
		if (!serverSelected) {
			// 设置服, 区失败
			this.finish();
			return;
		}
		else {
            // Even with a server set, a result other than RESULT_OK finishes the activity instead
            // of showing content.
            if (resultCode == Activity.RESULT_OK) {
                this.checkVersion(gameRole);
            }
            else {
                // 设置服, 区失败
                this.finish();
            }
		}
	}
}
