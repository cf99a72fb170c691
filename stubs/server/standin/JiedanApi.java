package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN endpoints of the jiedan (take-order) jobs: the list of jobs to take and of the jobs the
 * user took, a job's detail and the check before a seller takes one (seed key "jiedan_jobs"). A
 * job's id is sent under an empty param name, as the app does; "orderno" is accepted too.
 */
class JiedanApi {

	static void register(final MarketServer s) {
		s.on("/Paojiedan/list", call -> {
			boolean taken = call.param("mode").equals("2");
			String me = taken ? s.needUser(call).getString("uuid") : "";
			JSONArray all = s.state.getJSONArray("jiedan_jobs");
			JSONArray found = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject job = all.getJSONObject(i);
				boolean wanted = taken ? job.getString("taker_uuid").equals(me) : job.getString("taker_uuid").isEmpty();
				if (wanted && (call.param("game").isEmpty() || call.param("game").equals(job.getString("game")))) {
					found.put(job);
				}
			}
			return s.page(call, found);
		});
		s.on("/Paojiedan/detail", call -> new JSONObject().put("detail", job(s, call)));
		s.on("/paojiedan/check_can_jiedan", call -> {
			JSONObject user = s.needUser(call);
			JSONObject job = job(s, call);
			if (user.optInt("verify_state") != 1) {
				throw new MarketServer.Refusal("请先完成实名认证");
			}
			if (job.getString("owner_uuid").equals(user.getString("uuid"))) {
				throw new MarketServer.Refusal("不能接自己发布的单");
			}
			if (!job.getString("taker_uuid").isEmpty()) {
				throw new MarketServer.Refusal("该单已被接走");
			}
			return new JSONObject().put("msg", "可以接单");
		});
	}

	private static JSONObject job(MarketServer s, MarketServer.Call call) throws Exception {
		String id = call.param("").isEmpty() ? call.param("orderno") : call.param("");
		JSONObject job = MarketServer.find(s.state.getJSONArray("jiedan_jobs"), "orderno", id);
		if (job == null) {
			throw new MarketServer.Refusal("接单不存在");
		}
		return job;
	}
}
