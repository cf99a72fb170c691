/*
 * Holds one trade order as the client sees it: many public fields filled from a server JSON object
 * by parseJson, plus static helpers that turn those fields into display text. parseJson reads the
 * scalar fields first and then the nested external_info and refund_data objects. Next it fills the
 * dditems and extra_dd_info arrays through parseItems and parseExtraDds. Last it works out
 * identity by comparing the order's uuids with the current user's uuid from GameApp. The status,
 * trade-type and refund-text helpers only read fields, so their results mean something once
 * parseJson has run.
 */
package com.telralor.game.data.order;

import com.telralor.game.GameApp;
import com.telralor.game.core.product.ProductInfo;
import com.telralor.game.data.goods.GoodsBase;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.data.security.CryptoUtil;
import com.telralor.game.util.ExternalInfo;
import com.telralor.game.utils.IntParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {
	/**
	 * Creates the buyer record up front because parseJson writes buyer fields straight into it
	 * without checking for null.
	 */
	public OrderInfo() {
		buyerInfo = new com.telralor.game.buyer.OrderInfo();
	}

	/** An order as a player (1) or a seller (2) sees it. */
	public OrderInfo(int viewerMode) {
		this();
		this.viewerMode = viewerMode;
	}

	/**
	 * Stays 0 with the no-argument constructor; parseJson never sets it.
	 */
	public int viewerMode;
	public int adjustState;
	public int adjustType;
	public int tradeMode;
	public int handleState;
	public int entrustState;
	public int receiveStatus;
	public boolean sellerPending;
	public boolean reEntrust;
	public boolean noDeposit;
	public boolean living;
	public String adjustReason = "";
	public String adjustPicture = "";
	public String adjustDetail = "";
	public String liveAddress = "";
	public String ownerUserId = "";
	public String dealPersonName = "";
	public String extraId = "";
	public String extraType = "";
	public String rowId = "";
	public String goodsType = "";
	public String btype = "";
	/**
	 * Starts as an empty object so the writes at the end of parseJson have a target; they fill it
	 * from game and from the game_type, platform, channel and server_code fields.
	 */
	public ProductInfo.GameInfo gameInfo = new ProductInfo.GameInfo();
	
	public static final int STATE_UNPAID = 0;
	public static final int STATE_PAID = 1;
	public static final int STATE_IN_PROGRESS = 2;
	public static final int STATE_COMPLETED = 3;
	
	/**
	 * getStatusText treats these two state values as an order not yet accepted; the code here only
	 * compares the server's state against them.
	 */
	public static final int STATE_SHOP_UNACCEPTED = 99;
	public static final int STATE_PLAYER_UNACCEPTED = 100;

	public static final int STAGE_ONE = 1;
	public static final int STAGE_TWO = 2;
	public static final int STAGE_THREE = 3;
	public static final int STAGE_UNSET = 99;
	public static final int STAGE_ABORTED = 100;
	
	public static final int REFUND_NONE = 0;
	public static final int REFUND_REQUESTED = 1;
	
	public static final int EXCEPTION_NONE = 0;
	public static final int EXCEPTION_PRESENT = 1;
	
	public static final int STATUS_CODE_8 = 8;
	public static final int STATUS_CODE_9 = 9;

	/**
	 * Index into REFUND_STATE_NAMES for getRefundStateText; parseJson overwrites it from
	 * refund_state.
	 */
	public int refundState = OrderInfo.REFUND_NONE;
	
	public float adjustPrice;  // 调价金额
	public float addChajia;   // 补差价金额

	/**
	 * parseJson falls back to -1 when sale_type is absent, and the status helpers test only for 1,
	 * so -1 takes the merchant wording.
	 */
	public int saleType = -1; // 为 1 时由打手接单
	
	public float randomDiscount = 0; // 随机立减
	public float totalDiscount = 0; // 优惠总额
	public String requiredWorkerLevel = ""; // 代练等级
	public float buyWorkerLevelAmount = 0; // 代练等级的价格

	/** 是否已接单 */
	public boolean takenOrder = false;
	/** 卖家是否已付款 **/
	public boolean sellerPaid = false;
	/** 是否正在下单 **/
	public boolean placing = false;

	/** 订单状态 */
	public int state;
	
	/** 是否允许退款 */
	public int allowRefund = 0;
	
	/** 订单类型 */
	public int orderType;
	/** 退款申请方角色 **/
	public int applyRole;
	/** 通知消息最后一条 */
	public String lastMsg;
	/** 标题 */
	public String title;
	public int mallCloseOrder;
	
	/** 价格 */
	public float price;
	/** 区间名称 */
	public String roleRangeName;
	/** 单位名称 */
	public String unitName;
	/** 购买数量 */
	public float qty;
	/** 购买折扣 */
	public float buyDiscount;
	/** 区间折扣 */
	public float roleRangeDiscount;
	/** 优惠券折扣 */
	public float couponDiscount;
	/** 游戏 */
	public String game;
	/** 店铺名称 */
	public String webName;
	/** 店铺介绍 */
	public String introduce;
	/** 店铺语音时长 */
	public String voiceTime;
	/** 店铺图片地址 */
	public String imageUrl;
	/** 店铺语音地址 */
	public String voiceUrl;
	
	/** 后台编号 */
	public String dbNo;
	/** 订单号 */
	public String orderNo;
	/** 卖家角色 */
	public String sellerRole;
	/** 支付日期 */
	public String orderPayTime;
	/** 卖家头像地址 */
	public String sellerHeadUrl;
	/** 成功成交数 */
	public String successOrderCount;
	/** 交付类型 **/
	public int deliverType;

	/** 订单创建日期 */
	public String createDate;
	/** 交易时间 */
	public String tradeTime;
	/** 代练结束时间 */
	public String ddEndTime;
	public int payEnd;

	/** 交易类别 */
	public int tradeType;
	public int progress;

	/** 下单类别, 为 1 时带有代练子项 */
	public int ddType;

	/** 扩展信息 */
	public ExternalInfo externalInfo = null;
	
	public ExternalInfo extraAccountInfo = null;
	
	public String spGift = "";
	
	public String category;

	/** 订单评分 */
	public int orderScore = -1;
	public int efficientScore = -1;
	public int workerScore = -1;
	public int workerEfficientScore = -1;

	/** 单据号 */
	public String pjNo;

	/** 加价金额 */
	public float buyExtraDeposit;
	/** 加价订单数 */
	public int extraDdCount;


	public static enum OrderRole {
		EnOrderRole_Play,      //  玩家角色
		EnOrderRole_Seller,    //  接单卖家角色
	}

	/*
	 * 买家信息
	 */
	public com.telralor.game.buyer.OrderInfo buyerInfo;
	public String buyerUuid;

	public String seller;		// 卖家用户名
	public String sellerUuid;	// 卖家uuid
	public String sellerPhone;	// 卖家手机号码
	public String sellerQq;		// 卖家QQ



	/** 附加代练信息 **/
	public static class ExtraDdInfo {
		public int extraCost = 0;
		public int failCompensation = 0;
		public int extraPercent = 0;
		public String extraTitle = "";
		
		/**
		 * Overwrites all four fields from one element of extra_dd_info; parseExtraDds creates a
		 * fresh instance per element, so nothing carries over between entries.
		 */
		public void parse(JSONObject json) {
			extraCost = JsonFields.getInt(json, "add_extra_cost");
			failCompensation = JsonFields.getInt(json, "fail_peichang");
			extraPercent = JsonFields.getInt(json, "add_extra_percent");
			extraTitle = JsonFields.getString(json, "extra_title");
		}
	}
	
	/**
	 * Sub-items of an order whose ddType is 1; parseItems empties the list on every call and
	 * refills it only for that type.
	 */
	public ArrayList<DdItemInfo>	items = new ArrayList<DdItemInfo>();
	public static class DdItemInfo {
		public int isTitle=0;
		public float price;
		public float sellerAmount;
		public String pid = "";
		public String pidTitle = "";
		
		public String describe = "";
		public int finishRaw = 0;
		public int needResultInfo = 0;
		
		public String zbPlace = "";
		public String zbResult;
		public int resultFinish = 0;
		public String ddEndTime;
		/**
		 * directFinish and autoClose start at 1, but parse overwrites both from is_direct_finish
		 * and is_auto_close, so the initial values matter only for items built without parse.
		 */
		public int directFinish = 1;
		public int autoClose = 1;
		
		public int orderItem = 0;
		public int multiQty = 0;
		public String unitName = "";
		public int buyQty = 0; //　子单购买数量
		public int finishQty = 0; //子单完成数量
		public int successQty = 0; //子单成功数量
		public int failQty = 0; //子单失败数量
		
		public int probability = 0;
		/**
		 * parse reads neither extraLevel nor checked, so they keep -1 and false unless other code
		 * sets them.
		 */
		public int extraLevel = -1;
		
		public boolean checked = false;
		
		/**
		 * Copies one dditems element field by field; only zb_result is given an explicit
		 * empty-string fallback here.
		 */
		public void parse(JSONObject json) {
			isTitle = JsonFields.getInt(json, "istitle");
			price = JsonFields.getFloat(json, "price");
			sellerAmount = JsonFields.getFloat(json, "seller_amount");
			pid = JsonFields.getString(json, "pid");
			zbPlace = JsonFields.getString(json, "zbplace");
			pidTitle = JsonFields.getString(json, "pid_title");
			describe = JsonFields.getString(json, "describe");
			finishRaw = JsonFields.getInt(json, "finish");
			needResultInfo = JsonFields.getInt(json, "is_need_result_info");
			zbResult = JsonFields.getString(json, "zb_result", "");
			resultFinish = JsonFields.getInt(json, "is_result_finish");
			ddEndTime = JsonFields.getString(json, "dd_end_time");
			directFinish = JsonFields.getInt(json, "is_direct_finish");
			autoClose = JsonFields.getInt(json, "is_auto_close");
			orderItem = JsonFields.getInt(json, "is_order_item");
			multiQty = JsonFields.getInt(json, "is_multi_qty");
			buyQty = JsonFields.getInt(json, "buy_qty");
			finishQty = JsonFields.getInt(json, "finish_qty");
			successQty = JsonFields.getInt(json, "success_qty");
			failQty = JsonFields.getInt(json, "fail_qty");
			unitName = JsonFields.getString(json, "unit_name");
			
			probability = JsonFields.getInt(json, "isprobability");
		}
	}
	
	/**
	 * Filled by parseExtraDds from extra_dd_info whatever the ddType.
	 */
	public ArrayList<ExtraDdInfo> extraDdList = new ArrayList<ExtraDdInfo>();

	/**
	 * Read from dd_exception_cnt and dd_exception_new; a ddExceptionNew above zero selects the
	 * exception text in both status helpers.
	 */
	public int ddExceptionCount = 0;
	public int ddExceptionNew = 0;
	public int ddExceptionCountDefault;
	public int ddExceptionNewDefault;
	
	
	public String extraTextA;
	public String extraTextB;
	
	public static enum IdentityType {
		EnIdentity_Owner_Normal,
		EnIdentity_Owner_Distribute,
		EnIdentity_Owner_Subcontract_Normal,
		EnIdentity_Owner_Subcontract_Refuse,
		EnIdentity_Studio_Member_Deal,
		EnIdentity_Subcontract_Personal_Deal,
		EnIdentity_Unkonwn;
		
		/**
		 * Codes 0 to 5 map to the constants in declaration order, so each code equals its
		 * constant's ordinal; any other code, negative ones included, yields EnIdentity_Unkonwn.
		 */
		public static IdentityType fromCode(int code) {
			IdentityType target;
			switch (code) {
			case 0:
				target = EnIdentity_Owner_Normal;
				break;
				
			case 1:
				target = EnIdentity_Owner_Distribute;
				break;
				
			case 2:
				target = EnIdentity_Owner_Subcontract_Normal;
				break;
				
			case 3:
				target = EnIdentity_Owner_Subcontract_Refuse;
				break;
				
			case 4:
				target = EnIdentity_Studio_Member_Deal;
				break;
				
			case 5:
				target = EnIdentity_Subcontract_Personal_Deal;
				break;
				
			default:
				target = EnIdentity_Unkonwn;
				break;
			}
			return target;
		}
	}
	
	/**
	 * Default for an unparsed order; each parseJson that reaches the end replaces it in every
	 * branch of the identity step.
	 */
	public IdentityType identity = IdentityType.EnIdentity_Owner_Normal;
	
	public int dealType;
	public String studioMemberUuid;
	
	public int subcontractState;
	public String subcontractApplyTime;
	public String subcontractUuid;
	public float subcontractIncome;
	public float subcontractDepositDdSafe;
	public float subcontractDepositComplete;
	public String subcontractUserId;
	

	/*
	 * 金额信息
	 */
	public float amount;
	public float equivPrice;
	public float addExtraFee;
	public float depositNoStock;
	public float depositComplete;
	public float depositDdSafe;
	public float sellerAmount; // 卖单成交金额
	public float sellerIncome;
	/*
	 * 代练内容
	 */
	public String content;
	public String promise;
	public String requirement;
	public String taocanTitle;
	public String note;
	/*
	 * 订单类别和标识
	 */
	public int gameCategory;
	public boolean needGameScreenshot = false;

	public boolean buyerInfoComplete = false;
	public String ddBeginDate;
	public String ddEndDate;
	public String ddRemainTime;
	public int discountType;

	
	/**
	 * Returns true on every path that completes. The order of reads matters: game before the
	 * buyer_game fallback, ddType before parseItems, and the dealType and subcontract fields
	 * before the identity step.
	 */
	public boolean parseJson(JSONObject json) {
		this.buyerInfoComplete = JsonFields.getInt(json, "is_buyer_info_complete", 0) == 1;
		this.discountType = JsonFields.getInt(json, "discount_type", 0);
		this.successOrderCount = JsonFields.getString(json, "success_order_cnt", "");
		this.webName = JsonFields.getString(json, "webname", "");
		this.introduce = JsonFields.getString(json, "introduce", "");
		this.voiceTime = JsonFields.getString(json, "voice_time", "");
		this.voiceUrl = JsonFields.getString(json, "voice_url", "");
		this.imageUrl = JsonFields.getString(json, "url_image", "");
		this.orderNo = JsonFields.getString(json, "orderno", "");
		this.dbNo = JsonFields.getString(json, "dbno", "");
		this.sellerRole = JsonFields.getString(json, "seller_role", "");
		this.orderPayTime = JsonFields.getString(json, "order_paytime", "");
		this.sellerHeadUrl = JsonFields.getString(json, "seller_head_url", "");
		this.roleRangeName = JsonFields.getString(json, "role_range_name", "");
		this.deliverType = JsonFields.getInt(json, "deliver_type", 0);
		this.ddEndTime = JsonFields.getString(json, "dd_end_time", "");
		buyDiscount = JsonFields.getFloat(json, "buy_discount", 0);
		roleRangeDiscount = JsonFields.getFloat(json, "role_range_discount", 0);
		couponDiscount = JsonFields.getFloat(json, "coupon_discount", 0);
		this.game = JsonFields.getString(json, "game", "");
		this.title = JsonFields.getString(json, "title", "");
		orderType = JsonFields.getInt(json, "order_type", 0);
		// Falls back to -1 when sale_type is missing, matching the field initializer.
		this.saleType = JsonFields.getInt(json, "sale_type", -1);
		this.mallCloseOrder = JsonFields.getInt(json, "mall_close_order", 0);
		this.qty = JsonFields.getFloat(json, "qty", 0);
		this.unitName = JsonFields.getString(json, "unit_name");
		this.lastMsg = JsonFields.getString(json, "msg_last");
		this.price = JsonFields.getFloat(json, "price", 0);
		// The two Default counters come from finish and msg_buyer_new_cnt with fallback 0, apart
		// from ddExceptionCount and ddExceptionNew read further down.
		this.ddExceptionCountDefault = JsonFields.getInt(json, "finish", 0);
		this.ddExceptionNewDefault = JsonFields.getInt(json, "msg_buyer_new_cnt", 0);
		
		this.amount = JsonFields.getFloat(json, "amount");
		this.equivPrice = JsonFields.getFloat(json, "equiv_price");
		this.addExtraFee = JsonFields.getFloat(json, "add_extra_fee");
		this.depositNoStock = JsonFields.getFloat(json, "deposit_nostock");
		this.depositComplete =JsonFields.getFloat(json, "deposit_complete");
		this.depositDdSafe = JsonFields.getFloat(json, "deposit_ddsafe");
		this.buyExtraDeposit = JsonFields.getFloat(json, "buy_extra_deposit");
		this.extraDdCount = JsonFields.getInt(json, "extra_dd_cnt");
		
		this.state = JsonFields.getInt(json, "state", 0);
		
		this.sellerUuid = JsonFields.getString(json, "seller_uuid", "");
		this.seller = JsonFields.getString(json, "seller", "");
		this.sellerPhone = JsonFields.getString(json, "seller_phone", "");
		this.sellerQq = JsonFields.getString(json, "seller_qq", "");
		this.tradeType = JsonFields.getInt(json, "trade_type", 0);
		this.ddType = JsonFields.getInt(json, "ddtype", 0);
		
		this.buyerUuid = JsonFields.getString(json, "buyer_uuid");
		this.buyerInfo.gameOs = JsonFields.getString(json, "buyer_game_os", "");
		this.buyerInfo.roleName = JsonFields.getString(json, "buyer_role", "");
		this.buyerInfo.faction = JsonFields.getString(json, "buyer_zhenying", "");
		this.buyerInfo.career = JsonFields.getString(json, "buyer_zhiye", "");
		this.buyerInfo.talent = JsonFields.getString(json, "buyer_tianfu");
		this.buyerInfo.server = JsonFields.getString(json, "buyer_server", "");
		this.buyerInfo.region = JsonFields.getString(json, "buyer_region", "");
		this.buyerInfo.gameName = JsonFields.getString(json, "buyer_game", "");
		// game takes the buyer's game name only when game came back empty, so a non-empty game
		// always wins over buyer_game.
		if(this.game.length() == 0)
			this.game = this.buyerInfo.gameName;
		// buyerInfo.gameInfo gets the manager's name lookup for the buyer's game, while
		// gameInfo.name below uses game after the fallback.
		this.buyerInfo.gameInfo = GameApp.getGameManager(null).getGameName(this.buyerInfo.gameName);
		this.buyerInfo.phone = JsonFields.getString(json, "buyer_phone", "");
		// Phone and QQ are decoded with CryptoUtil only when non-empty, so an empty value stays
		// empty and decode never sees it.
		if( this.buyerInfo.phone.length() > 0 ) {
			this.buyerInfo.phone = CryptoUtil.decode(this.buyerInfo.phone);
		}
		this.buyerInfo.qq = JsonFields.getString(json, "buyer_qq", "");
		if( this.buyerInfo.qq.length() > 0 ) {
			this.buyerInfo.qq = CryptoUtil.decode(this.buyerInfo.qq);
		}
		this.buyerInfo.name = JsonFields.getString(json, "buyer_name");
		this.buyerInfo.address = JsonFields.getString(json, "buyer_address");
		this.buyerInfo.msg = JsonFields.getString(json, "buyer_msg");
		this.progress = JsonFields.getInt(json, "progress", 0);
		
		createDate = JsonFields.getString(json, "createdate", "");
		payEnd = JsonFields.getInt(json, "pay_end", 0);
		tradeTime = JsonFields.getString(json, "trade_time");
		ddBeginDate = JsonFields.getString(json, "ddbegindate");
		ddEndDate = JsonFields.getString(json, "ddenddate");
		ddRemainTime = JsonFields.getString(json, "dd_remain_time");
		content = JsonFields.getString(json, "content");
		promise = JsonFields.getString(json, "promise");
		requirement = JsonFields.getString(json, "require");
		taocanTitle = JsonFields.getString(json, "taocan_title");
		
		ddExceptionCount = JsonFields.getInt(json, "dd_exception_cnt");
		ddExceptionNew = JsonFields.getInt(json, "dd_exception_new");
		
		this.category = JsonFields.getString(json, "category");
		
		gameCategory = JsonFields.getInt(json, "game_category", 0);
		this.needGameScreenshot = JsonFields.getInt(json, "need_game_screenshot", 0) != 0;
		
		this.sellerAmount = JsonFields.getFloat(json, "seller_amount");
		this.sellerIncome = JsonFields.getFloat(json, "seller_income");
		
		this.dealType = JsonFields.getInt(json, "deal_type");
		this.studioMemberUuid = JsonFields.getString(json, "studio_member_uuid");
		
		this.subcontractUuid = JsonFields.getString(json, "subcontract_uuid");
		this.subcontractState = JsonFields.getInt(json, "subcontract_state");
		this.subcontractApplyTime = JsonFields.getString(json, "subcontract_apply_time");
		this.subcontractIncome = JsonFields.getFloat(json, "subcontract_income");
		this.subcontractDepositDdSafe = JsonFields.getFloat(json, "subcontract_deposit_ddsafe");
		this.subcontractDepositComplete = JsonFields.getFloat(json, "subcontract_deposit_complete");
		this.subcontractUserId = JsonFields.getString(json, "subcontract_userid");
		this.pjNo = JsonFields.getString(json, "pjno");
		
		this.refundState = JsonFields.getInt(json, "refund_state");
		// Passes the current allowRefund as fallback, so a missing is_allow_refund keeps the value
		// the object already had, 0 on a fresh instance.
		this.allowRefund = JsonFields.getInt(json, "is_allow_refund", allowRefund);
		
		this.adjustPrice = JsonFields.getFloat(json, "adjust_price");
		this.addChajia = JsonFields.getFloat(json, "add_chajia");

		
		/** 是否已经接单 **/
		this.takenOrder = JsonFields.getInt(json, "is_take_order", 0) == 1 ? true : false;
		/** 是否正在下单 **/
		this.placing = JsonFields.getInt(json, "is_placing", 0) == 1 ? true : false;
		/** 卖家是否已付款 **/
		this.sellerPaid = JsonFields.getInt(json, "is_seller_payed", 0) == 1 ? true : false;

		
		// Fallbacks differ per score when the key is missing: order_score -1, efficient_score 1,
		// worker_score 3 and worker_efficient_score 1.
		this.orderScore = JsonFields.getInt(json, "order_score", -1);
		this.efficientScore = JsonFields.getInt(json, "efficient_score", 1);
		this.workerScore = JsonFields.getInt(json, "worker_score", 3);
		this.workerEfficientScore = JsonFields.getInt(json, "worker_efficient_score", 1);

		
		this.totalDiscount = JsonFields.getFloat(json, "total_discount", 0);
		this.randomDiscount = JsonFields.getFloat(json, "random_discount", 0);

		/** 代练等级 **/
		this.requiredWorkerLevel = JsonFields.getString(json, "require_worker_level");
		this.buyWorkerLevelAmount = JsonFields.getFloat(json, "buy_worker_level_amount", 0);
		
		this.spGift = JsonFields.getString(json, "sp_gift");

		this.adjustState = JsonFields.getInt(json, "adjust_state");
		this.adjustType = JsonFields.getInt(json, "adjust_type");
		this.tradeMode = JsonFields.getInt(json, "trade_mode");
		this.handleState = JsonFields.getInt(json, "handle_state");
		this.entrustState = JsonFields.getInt(json, "entrust_state");
		this.receiveStatus = JsonFields.getInt(json, "receive_status");
		this.sellerPending = JsonFields.getInt(json, "seller_pending") == 1;
		this.reEntrust = JsonFields.getInt(json, "re_entrust") == 1;
		this.noDeposit = JsonFields.getInt(json, "no_deposit") == 1;
		this.living = JsonFields.getInt(json, "living") == 1;
		this.adjustReason = JsonFields.getString(json, "adjust_reason");
		this.adjustPicture = JsonFields.getString(json, "adjust_picture");
		this.adjustDetail = JsonFields.getString(json, "adjust_detail");
		this.liveAddress = JsonFields.getString(json, "live_address");
		this.ownerUserId = JsonFields.getString(json, "owner_user_id");
		this.dealPersonName = JsonFields.getString(json, "deal_person_name");
		this.extraId = JsonFields.getString(json, "extra_id");
		this.extraType = JsonFields.getString(json, "extra_type");
		this.rowId = JsonFields.getString(json, "row_id");
		this.goodsType = JsonFields.getString(json, "goods_type");
		this.btype = JsonFields.getString(json, "btype");
		// Uses game after the buyer_game fallback above, so this step must stay after it.
		this.gameInfo.gameId = this.game;
		this.gameInfo.name = GameApp.getGameManager(null).getGameName(this.game);
		this.gameInfo.gameType = JsonFields.getString(json, "game_type");
		this.gameInfo.platform = JsonFields.getString(json, "platform");
		this.gameInfo.channel = JsonFields.getString(json, "channel");
		this.gameInfo.code = JsonFields.getString(json, "server_code");
		
		// 解析扩展信息
		Object obj = json.opt("external_info");
		// opt returns null for a missing key and JSONObject.NULL for an explicit JSON null; both
		// skip the block and leave externalInfo at its previous value.
		if (obj != null && obj != JSONObject.NULL) {
			JSONObject exterInfoJson = (JSONObject)obj;
			this.externalInfo = new ExternalInfo();
			this.externalInfo.parse(exterInfoJson);
		}
		// 解析退款申请信息
		Object refundObj = json.opt("refund_data");
		// applyRole changes only when refund_data is present and not null, so a response without
		// it leaves the earlier value.
		if(refundObj != null && refundObj != JSONObject.NULL) {
			JSONObject refundJson = (JSONObject)refundObj;
			applyRole = JsonFields.getInt(refundJson, "apply_role");
			JsonFields.getString(refundJson, "applay_refund_time");
		}
		
		// parseItems must follow the ddType assignment above, since it fills items only for ddType
		// 1.
		this.parseItems(json);
		this.parseExtraDds(json);
		
		// identity depends on whose uuid GameApp reports at parse time, so the same JSON can yield
		// different identities for different current users.
		String myUuid = GameApp.getUserManager(null).getUserInfo().getUuid();

		// dealType 1: the user is the studio member when their uuid matches studioMemberUuid,
		// otherwise the owner who handed the order out. dealType 2: a matching subcontractUuid
		// makes the user the subcontractor; otherwise subcontractState 3 gives the refused-owner
		// identity and any other state the normal subcontract owner. Every other dealType is a
		// normal owner.
		if (dealType == 1) {
			// 工作室角色
			// this.dealType == 1 , 交给工作室组员处理的订单
			// this.dealType == 2 , 派单单子
			
			if (myUuid.equals(this.studioMemberUuid)) {
				// 员工
				this.identity = IdentityType.EnIdentity_Studio_Member_Deal;
			}
			else {
				// 所有者
				this.identity = IdentityType.EnIdentity_Owner_Distribute;
			}
		}
		else if (dealType == 2) {
			if (this.subcontractUuid.equals(myUuid)) {
				// 工作室接单者角色
				this.identity = IdentityType.EnIdentity_Subcontract_Personal_Deal;
			}
			else if (this.subcontractState == 3) {
				this.identity = IdentityType.EnIdentity_Owner_Subcontract_Refuse;
			}
			else {
				// 工作室所有者角色
				this.identity = IdentityType.EnIdentity_Owner_Subcontract_Normal;
			}
		}
		else {
			// 普通角色
			this.identity = IdentityType.EnIdentity_Owner_Normal;
		}
		return true;
	}

	/** 解析代练子项 **/
	public void parseItems(JSONObject json) {
		// Cleared before the ddType check, so an order that is no longer ddType 1 drops items from
		// an earlier parse.
		this.items.clear();
		if( this.ddType == 1 ) {
			this.items.clear();
			try {
				// A missing key or an empty array leaves items empty; a JSONException on one
				// element is logged and keeps the elements added before it.
				if(json.has("dditems") == false )
					return;
				
				JSONArray array = json.getJSONArray("dditems");
				if( array == null )
					return;
				if( array.length() <= 0 )
					return;
				
				int size = array.length();
				for(int i = 0; i < size; i++) {
					JSONObject jsonItem = array.getJSONObject(i);
					DdItemInfo itemInfo = new DdItemInfo();
					itemInfo.parse(jsonItem);
					this.items.add(itemInfo);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void parseExtraDds(JSONObject json) {
		// Same pattern as parseItems without the ddType gate: cleared first, left empty when
		// extra_dd_info is missing or empty, and partly filled if an element fails to parse.
		this.extraDdList.clear();
		
		try {
			if( json.has("extra_dd_info") == false ) {
				return;
			}
				
			JSONArray array = json.getJSONArray("extra_dd_info");
			if( array == null )
				return;
			if( array.length() <= 0 )
				return;
				
			int size = array.length();
			for(int i = 0; i < size; i++) {
				JSONObject jsonExtra = array.getJSONObject(i);
				ExtraDdInfo extraInfo = new ExtraDdInfo();
				extraInfo.parse(jsonExtra);
				this.extraDdList.add(extraInfo);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks in priority order: unpaid state first, then an untaken order, then a new exception
	 * count; anything else is 正常. Example: state 1, takenOrder false and saleType 1 give 等待打手接单,
	 * while state 99 with saleType 0 gives 商家未接单. A taken order with ddExceptionNew 0 shows 正常
	 * whatever its state.
	 */
	public static String getStatusText(OrderInfo info) {
		String status = "正常";
		if (info.state == OrderInfo.STATE_UNPAID) {
			status = "待支付";
		} 
		else if( info.takenOrder  == false) {
			if (info.state == OrderInfo.STATE_SHOP_UNACCEPTED || info.state == OrderInfo.STATE_PLAYER_UNACCEPTED) {
				if (info.saleType == 1) {
					status = "打手未接单";
				} else {
					status = "商家未接单";
				}
			} 
			else {
				if (info.saleType == 1) {
					status = "等待打手接单";
				} 
				else {
					status = "等待商家处理";
				}
			}
		}
		else if (info.ddExceptionNew > 0) {
			status = "代练异常, 请及时处理!";
		}
		return status;
	}
	
	/** The status text for a viewer: mode 2 is the worker's view of the order. */
	public static String getStatusText(int mode, OrderInfo info) {
		// With worker true, getRoleStatusText returns only the exception text or 正常, so mode 2
		// never shows the unpaid or waiting texts of the other overload.
		return mode == 2 ? getRoleStatusText(true, info) : getStatusText(info);
	}

	/**
	 * 角色视图显示状态
	 * @param worker 是否是打手角色
	 * @return 状态文本
	 */
	public static String getRoleStatusText( boolean worker, OrderInfo info) {
		String status = "正常";
		
		// A new exception wins over everything; otherwise only the non-worker view looks at
		// dealType and pjNo.
		if (info.ddExceptionNew > 0) {
			status = "代练异常, 等待对方处理!";
		} 
		else {
			if( worker == false ) {
				// 自己为商家, 非打手角色
				if( info.dealType == 1 ) {
					status = "工作室员工-处理中";
				}
				else if( info.dealType == 2 ) {
					// subcontractState 1 sets text only for the two subcontract identities and
					// leaves 正常 for any other. State 2 tells the owner apart from everyone else.
					// Any other value, 0 included, reads as refused.
					if( info.subcontractState == 1 ) {
						if( info.identity == IdentityType.EnIdentity_Owner_Subcontract_Normal ) {
							status = "派单-等待对方确认接单";
						}
						else if( info.identity == IdentityType.EnIdentity_Subcontract_Personal_Deal ) {
							status = "接单-待确认";
						}
					}
					else if( info.subcontractState == 2 ) {
						if( info.identity == IdentityType.EnIdentity_Owner_Subcontract_Normal ) {
							status = "派单-对方接单";
						}
						else {
							status = "正常";
						}
					}
					else {
						status = "派单-对方拒绝接单";
					}
				}
				
				// A non-empty pjNo overrides every dealType text set above, and it reads 抛单-已接单
				// when orderType is 3 or when subcontractUuid is non-empty with subcontractState
				// 2. Example: dealType 2, subcontractState 2, owner identity, a pjNo and a
				// non-empty subcontractUuid give 抛单-已接单 rather than 派单-对方接单. pjNo has no
				// initializer, so parseJson must run first.
				if( info.pjNo.length() > 0 ) {
					status = "抛单";
					if( info.orderType == 3 ) {
						status = "抛单-已接单";
					}
					else if( info.subcontractUuid.length() > 0 && info.subcontractState == 2 ) {
						status = "抛单-已接单";
					}
				}
			}
		}
		
		return status;
	}
	
	/**
	 * Counts one extra order for a buyExtraDeposit that IntParser.sign reports as positive, plus
	 * extraDdCount when it is above zero. Example: buyExtraDeposit 5.0 and extraDdCount 2 give 3;
	 * a deposit of 0 and extraDdCount -1 give 0.
	 */
	public int getExtraOrderCount() {
		int count = 0;
		if (IntParser.sign(this.buyExtraDeposit) > 0) {
			count += 1;
		}
		if( this.extraDdCount > 0 ) {
			count += this.extraDdCount;
		}
		return count;
	}


	
	/**
	 * Maps tradeType 0, 1 and 2 to the matching TRADE_TYPE_NAMES entry; any other value returns an
	 * empty string without touching the array.
	 */
	public String getTradeTypeName() {
		String typeName = "";
		if( this.tradeType == 0) {
			typeName = GoodsBase.TRADE_TYPE_NAMES[0];
		}
		else if( this.tradeType == 1 ) { 
			typeName = GoodsBase.TRADE_TYPE_NAMES[1];
		}
		else if( this.tradeType == 2 ) { 
			typeName = GoodsBase.TRADE_TYPE_NAMES[2];
		}
		return typeName;
	}


	/*
	 * 返回退款单订单状态
	 */
	public static final String REFUND_STATE_NAMES[] = {"未处理", "已被退款方处理", "客服协调", "总监确认客服接口", "财务打款中", "完成"};
	
	/**
	 * Checks refundState against the six names, so 0 to 5 give text and values such as -1 or 6
	 * give an empty string.
	 */
	public String getRefundStateText() {
		if (this.refundState >= 0 && this.refundState < OrderInfo.REFUND_STATE_NAMES.length) {
			return OrderInfo.REFUND_STATE_NAMES[this.refundState];
		}
		return "";
	}
	
	/**
	 * True when pjNo is non-empty; pjNo has no initializer, so call this only after parseJson has
	 * assigned it.
	 */
	public boolean hasPjNo() {
		if (this.pjNo.length() > 0) {
			return true;
		}
		return false;
	}
}
