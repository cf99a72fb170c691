/*
 * Shows the order form for the chosen side goods, checks the buyer's name, phone and address, and
 * posts the order; when the answer parses, it finishes the host activity and opens the payment
 * screen for the new order number. setGoodsData must run before the view is created, since
 * bindViews and both log calls read the first entry of goodsList. Time on screen is counted from
 * view creation and logged either on back, if submit was never clicked, or on each submit click.
 * Login is checked before the form, and a user who is not logged in is sent to the login screen.
 */
package com.telralor.game.ui.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.data.security.CryptoUtil;
import com.telralor.game.account2.UserInfo;
import com.telralor.game.chongnengbase.JsonFields;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.utils.IntParser;
import com.telralor.game.dd.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.ActionBarHelper;
import com.telralor.game.ui.goodslist.Goods_Side_detailFragment;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.money.PayForHomeOrderFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuySideWaisheFragment extends FragmentRoot implements
  View.OnClickListener {

 private EditText nameEdit, phoneEdit, addressEdit;
 private TextView submitButton;
 private float unitPrice;
 private String buyQty;
 private ArrayList<Goods_Side_detailFragment.Item> goodsList;
 /**
  * Set when the content view is created; reportStayTime measures the stay from here.
  */
 private long enterTime;
 /**
  * Set by the submit click, which has already reported the stay time, so the back handler then
  * skips its own report.
  */
 private boolean submitClicked = false;

 /**
  * The list must hold at least one item, because index 0 is read for display, logging and the
  * order's pp_id; qtyStr is shown as given and parsed again for the total.
  */
 public void setGoodsData(ArrayList<Goods_Side_detailFragment.Item> list,
   float price, String qtyStr) {
  goodsList = list;
  unitPrice = price;
  buyQty = qtyStr;
 }

 @Override
 protected View onCreateContentView(LayoutInflater inflater,
   @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

  View view = inflater.inflate(R.layout.fragment_buy_side_waishe, null);
  enterTime = System.currentTimeMillis();
  bindViews(view);
  initTitleBar();
  setupBackHandler();
  return view;

 }

 private void setupBackHandler() {
  bindBackInterceptor(true, new CommonFragmentActivity.BackInterceptor() {
   @Override
   public boolean interceptBack() {
    if (!submitClicked)
     reportStayTime();
    return false;
   }
  });
 }

 private void reportStayTime() {

  // Milliseconds to seconds, then rounded to two decimals: 2345 ms gives 2.345, Math.round(234.5)
  // gives 235, so 2.35.
  float spendTime = (float) (System.currentTimeMillis() - enterTime)
    / 1000;

  spendTime = Math.round(spendTime * 100) / 100f;
  // Only stays longer than one second are logged; 1.00 is dropped, 2.35 is sent.
  if (spendTime - 1 >= 1e-6)
   sendStayTimeLog(String.valueOf(spendTime));
 }

 private void sendStayTimeLog(final String spendTime) {
  String url = String.format("%s/applog/log_exit_view_product",
    ApiRequest.baseUrl);

  ApiRequest apiRequest = new ApiRequest(url, 0);
  apiRequest.addParam("game", "");
  // Sale type "1" is sent as 31 and "2" as 30; any other value sends no sale_type at all.
  if (goodsList.get(0).saleType.equals("1"))
   apiRequest.addParam("sale_type", "31");
  else if (goodsList.get(0).saleType.equals("2"))
   apiRequest.addParam("sale_type", "30");
  apiRequest.addParam("stay_time", spendTime);
  apiRequest.addParam("page_name", this.getClass().getName());
  // Sent with no callback, so the log's response is not handled here.
  apiRequest.send(null);
 }

 private void sendSubmitLog() {
  String url = String.format("%s/applog/log_click_submit_order",
    ApiRequest.baseUrl);

  ApiRequest apiRequest = new ApiRequest(url, 0);
  apiRequest.addParam("game", "");
  if (goodsList.get(0).saleType.equals("1"))
   apiRequest.addParam("sale_type", "31");
  else if (goodsList.get(0).saleType.equals("2"))
   apiRequest.addParam("sale_type", "30");
  apiRequest.addParam("page_name", this.getClass().getName());
  apiRequest.send(null);
 }

 // -----------------------------------------------------------------------------------------------------------------
 private void initTitleBar() {
  ActionBarHelper titleBarBuilder = new ActionBarHelper(getActivity());
  titleBarBuilder.init();
  titleBarBuilder.setTitle("提交订单");
  titleBarBuilder.setBackVisible(false);
 }

 // -----------------------------------------------------------------------------------------------------------------

 private void bindViews(View contentView) {
  TextView goodsTitle, goodsPrice, goodsQty, goodsStock, totalPrice;
  ImageView goodsImg;

  goodsTitle = (TextView) (contentView.findViewById(R.id.goods_title_tv));
  goodsPrice = (TextView) (contentView.findViewById(R.id.goods_price_tv));
  goodsQty = (TextView) (contentView.findViewById(R.id.goods_buyqty_tv));
  goodsStock = (TextView) (contentView.findViewById(R.id.goods_stock_tv));
  totalPrice = (TextView) (contentView.findViewById(R.id.total_price_tv));
  goodsImg = (ImageView) (contentView.findViewById(R.id.pic_wp_show));

  submitButton = (TextView) contentView
    .findViewById(R.id.btn_submit_order);
  submitButton.setOnClickListener(this);
  nameEdit = (EditText) (contentView.findViewById(R.id.edit_buyer_name));
  phoneEdit = (EditText) (contentView.findViewById(R.id.edit_buyer_phone));
  addressEdit = (EditText) (contentView
    .findViewById(R.id.edit_buyer_address));
  UserInfo userInfo = GameApp.getUserManager(null).getUserInfo();

  if (userInfo != null) {
   phoneEdit.setText(userInfo.getId());
  }

  Goods_Side_detailFragment.Item item = goodsList.get(0);
  goodsTitle.setText(item.title);
  goodsPrice.setText("¥ " + String.format("%.2f", unitPrice));
  goodsQty.setText(buyQty);
  goodsStock.setText(item.stock);
  // Total is unit price times the quantity parsed as a float, e.g. 12.5 and "3" show ¥ 37.50.
  totalPrice.setText("¥ " + String.format("%.2f", unitPrice * IntParser.toFloat(buyQty)));

  // When a picture list exists its first picture is shown; otherwise the placeholder image is
  // used.
  if (item.pictures != null) {
   ImageLoader.load(item.pictures.get(0).url, goodsImg);
  } else {
   goodsImg.setImageResource(R.drawable.pictures_no);
  }

 }

 @Override
 public void onRefresh(int nState) {
  initTitleBar();
 }

 @Override
 public void onClick(View view) {
  switch (view.getId()) {
  case R.id.btn_submit_order:
   // 提交用户点击状态
   submitClicked = true;
   // Reported before the login and input checks, so a click that then fails those checks still
   // logs the stay time.
   reportStayTime();
   // 判断用户是否登录，没有登录就弹出登录页面
   if (!checkLogin(view)) {
    return;
   }

   // 判断输入信息 是否正确
   if (!validateInput()) {
    return;
   }

   sendSubmitLog();

   String name = nameEdit.getText().toString();
   String phone = phoneEdit.getText().toString();
   String address = addressEdit.getText().toString();
   // Only the phone is encoded before sending; name and address go as typed.
   phone = CryptoUtil.encode(phone);
   createOrder(name, phone, address);

   break;

  default:
   break;
  }

 }

 private void createOrder(String name, String phone, String address) {
  showLoading(true, false);
  String url = String.format("%s/zhoubian/create_order",
    ApiRequest.baseUrl);

  ApiRequest apiRequest = new ApiRequest(url, 1);
  // The order fields are packed into one JSON string under jsondata, with the API version sent
  // next to it.
  NamePairsList baseParams = new NamePairsList();
  baseParams.add("pp_id", goodsList.get(0).ppId);
  baseParams.add("price", IntParser.format(unitPrice));
  baseParams.add("buy_qty", buyQty);
  baseParams.add("phone", phone);
  baseParams.add("real_name", name);
  baseParams.add("address", address);

  apiRequest.addParam("jsondata", JsonFields.toJson(baseParams));
  apiRequest.addParam("jsonver", ApiRequest.API_VERSION);
  apiRequest.send(new ApiRequest.ApiCallback() {
   @Override
   public void onResult(Object tag, String message,
     JSONObject response, boolean bParseOk) {

    // On a parsed answer the activity is finished first and the payment screen opened from this
    // fragment with the order number and pay amount as text.
    if (bParseOk) {
     showLoading(false, false);
     submitButton.setEnabled(true);
     String orderNo = JsonFields.getString(response, "orderno");
     String title = JsonFields.getString(response, "title");
     String pay_amount = JsonFields.getString(response,
       "pay_amount");
     String qty = JsonFields.getString(response, "qty");
     getActivity().finish();
     PayForHomeOrderFragment.open(BuySideWaisheFragment.this,
       orderNo, pay_amount, PayForHomeOrderFragment.ORDER_TYPE);

     String tip = ApiRequest.getErrorMessage(response, message,
       "成功");
     ToastUtil.show(getActivity(), tip);
    } else {
     showLoading(false, false);
     submitButton.setEnabled(true);
     String tip = ApiRequest.getErrorMessage(response, message,
       "wrong");
     ToastUtil.show(getActivity(), tip);
    }
   }

   @Override
   public boolean isActive() {
    // Each activity check also hides the loading view and re-enables submit, besides reporting
    // whether the fragment is active.
    showLoading(false, false);
    submitButton.setEnabled(true);
    return BuySideWaisheFragment.this.isActive();
   }
  });
 }

 /**
  * Name must be non-empty, phone at least 11 characters (longer is accepted), address non-empty;
  * the first rule that fails shows its toast and the method returns false.
  */
 private boolean validateInput() {
  boolean result = false;

  String name = nameEdit.getText().toString();
  String phone = phoneEdit.getText().toString();
  String address = addressEdit.getText().toString();

  if (name.length() == 0) {
   ToastUtil.show(getContext(), "请输入收货人！");
  } else if (phone.length() < 11) {
   ToastUtil.show(getContext(), "请正确输入11位手机号！");
  } else if (address.length() == 0) {
   ToastUtil.show(getContext(), "请输入收货地址！");
  } else {
   result = true;
  }

  return result;
 }

 // -----------------------------------------------------------------------------------------------------------------

 /*
  * 检测用户是否登录，如果没有登录就弹出登录页面
  */
 private boolean checkLogin(View view) {
  boolean bLogin = false;
  int id = view.getId();
  // Only id 0 is exempt, so any real view id, including the submit button, requires login.
  int[] dontNeedLoginIds = { 0 };
  boolean bMustLogin = true;
  for (int i = 0; i < dontNeedLoginIds.length; ++i) {
   if (id == dontNeedLoginIds[i]) {
    bMustLogin = false;
    break;
   }
  }

  if (bMustLogin == false || GameApp.getUserManager(null).isLoggedIn()) {
   bLogin = true;
  } else {
   // For any id other than btn_buydd_submit_order, exitListener is registered before the login
   // screen starts, so it receives the next activity result.
   if (id != R.id.btn_buydd_submit_order)
    setActivityResultListener(exitListener);

   // Returning false after this stops the click, so the order is not sent until the user clicks
   // submit again after logging in.
   LoginActivity.start(this.getActivity(), this);
  }

  return bLogin;
 }

 /**
  * Clears itself on the first activity result it receives and returns false.
  */
 ActivityResultListener exitListener = new ActivityResultListener() {
  @Override
  public boolean onResult(int reqCode, int resultCode, Intent data) {
   setActivityResultListener(null);
   return false;
  }
 };

}
