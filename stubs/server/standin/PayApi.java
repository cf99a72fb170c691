package standin;

import org.json.JSONObject;

/**
 * STAND-IN for the payment service, which can't be had here: it opens a payment with a cashier
 * page and always answers unpaid; only a test's own call (markPaid) marks an order paid.
 */
class PayApi {
	private static final String[] TYPES = {"upay", "alipay", "balancepay", "wxpay", "depositpay"};

	static void register(final MarketServer s) {
		s.on("/pay/create_pay", call -> {
			s.needUser(call);
			if (call.param("orderno").isEmpty()) {
				throw new MarketServer.Refusal("缺少订单号");
			}
			if (!java.util.Arrays.asList(TYPES).contains(call.param("paytype"))) {
				throw new MarketServer.Refusal("不支持的支付方式");
			}
			if (MarketServer.number(call.param("amount")) <= 0) {
				throw new MarketServer.Refusal("支付金额不正确");
			}
			JSONObject pay = MarketServer.child(MarketServer.child(s.state, "payments"), call.param("orderno"));
			// a new payment starts unpaid
			pay.put("paid", pay.optInt("paid")).put("amount", call.param("amount")).put("paytype", call.param("paytype"))
					.put("mode", call.param("mode"));
			return new JSONObject().put("pay_url", s.url() + "/pay/cashier?orderno=" + call.param("orderno"));
		});
		s.on("/pay/query", call -> {
			s.needUser(call);
			JSONObject pay = MarketServer.child(s.state, "payments").optJSONObject(call.param("orderno"));
			return new JSONObject().put("paid", pay == null ? 0 : pay.optInt("paid"));
		});
	}
}
