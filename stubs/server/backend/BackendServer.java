// Stand-in for the app's backend server and file hosts (every http://…example host): in-memory state seeded from seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer implements HttpHandler {

	/** 控制器顺序即业务类型 BT01..BT07 */
	private static final List<String> CONTROLLERS = Arrays.asList("apiTravelController", "apiAddressController",
			"apiEquipController", "apiActivityController", "apiStoreController", "apiCourseController", "apiLogController");
	/** 列表接口: 接口名, 按哪个字段过滤, 取哪个参数 */
	private static final String[][] FILTERS = {{"travellist", "area", "areaName"}, {"featurelist", "feature", "feature"},
			{"arealist", "area", "area"}, {"typelist", "equipType", "equipType"}, {"brandlist", "equipBrand", "equipBrand"},
			{"storelist", "area", "area"}, {"storelist_hot", "area", "area"}, {"courselist", "courseType", "courseType"},
			{"activityList", null, null}, {"hotlist", null, null}, {"loglist", null, null}};
	private static final String[] USER_KEYS = {"id", "userName", "nickname", "sex", "birthday", "city", "personality", "icon"};
	/** updatePersonInfo 的字段: 传来的空值也保存 (用户清空了签名等) */
	private static final List<String> PERSON_INFO_KEYS = Arrays.asList("nickname", "sex", "birthdayStr", "city", "personality");

	private final HttpServer http;
	private final ExecutorService pool;
	private final JSONObject seed;
	private final Map<String, String> names = new HashMap<String, String>();
	private final Map<String, List<JSONObject>> items = new HashMap<String, List<JSONObject>>();
	private final List<JSONObject> accounts, logPages, comments, certs;
	private final List<JSONObject> cart = new ArrayList<JSONObject>(), orders = new ArrayList<JSONObject>(), audits = new ArrayList<JSONObject>();
	/** "accountId|BT|id" */
	private final List<String> collects, praises, applies;
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int seq = 1000;

	private BackendServer(int port) throws Exception {
		InputStream in = BackendServer.class.getResourceAsStream("seed.json");
		seed = new JSONObject(new String(readAll(in != null ? in : new FileInputStream("stubs/server/backend/seed.json")), "UTF-8"));
		JSONObject base = seed.getJSONObject("basedata");
		for (Iterator<String> it = base.keys(); it.hasNext(); )
			for (JSONObject b : list(base.getJSONArray(it.next()))) names.put(b.getString("id"), b.getString("name"));
		for (int i = 1; i <= 7; i++) items.put("BT0" + i, list(seed.getJSONObject("items").optJSONArray("BT0" + i)));
		accounts = list(seed.getJSONArray("accounts"));
		logPages = list(seed.getJSONArray("logPages"));
		comments = list(seed.getJSONArray("comments"));
		certs = list(seed.getJSONArray("certificates"));
		collects = strings(seed.getJSONArray("collects"));
		praises = strings(seed.getJSONArray("praises"));
		applies = strings(seed.getJSONArray("applies"));
		for (JSONObject c : list(seed.getJSONArray("cart"))) cart.add(cartRow(c.getString("accountId"), c));
		for (JSONObject o : list(seed.getJSONArray("orders"))) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : list(o.getJSONArray("items"))) rows.add(cartRow(o.getString("accountId"), c));
			set(order(o.getString("accountId"), rows), o, "orderStatus", "address", "payWay", "remark");
		}
		walk(seed, seed);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
	}

	/** port 0 = 任一空闲端口 */
	public static BackendServer start(int port) throws Exception {
		return new BackendServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json;charset=UTF-8";
		int code = 200;
		synchronized (this) {
			if (path.startsWith("/api/") || path.equals("/video/play")) {
				JSONObject r;
				try {
					Map<String, String> p = new HashMap<String, String>();
					Map<String, List<String>> up = new HashMap<String, List<String>>();
					form(ex.getRequestURI().getRawQuery(), p);
					String ct = ex.getRequestHeaders().getFirst("Content-Type");
					byte[] body = readAll(ex.getRequestBody());
					Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
					if (m.find()) multipart(body, m.group(1), p, up);
					else if (ct != null && ct.contains("urlencoded")) form(new String(body, "ISO-8859-1"), p);
					r = path.equals("/video/play") ? video(p) : api(path.substring(5), p, up);
				} catch (Fail e) {
					r = fail(e.getMessage());
				} catch (Exception e) {
					r = fail("请求有误: " + e.getMessage());
				}
				out = r.toString().getBytes("UTF-8");
			} else {
				out = files.get(path.substring(1));
				type = type(path);
				if (out == null) {
					out = "not found".getBytes("UTF-8");
					type = "text/plain";
					code = 404;
				}
			}
		}
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.getResponseHeaders().set("Content-Type", type);
		if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(out.length));
		ex.sendResponseHeaders(code, head || out.length == 0 ? -1 : out.length);
		if (!head) ex.getResponseBody().write(out);
		ex.close();
	}

	private JSONObject api(String a, Map<String, String> p, Map<String, List<String>> up) throws Exception {
		switch (a) {
		case "apiAccountController/login": {
			JSONObject u = findBy(accounts, "userName", p.get("userName"));
			if (u == null || !u.has("password") || !u.getString("password").equals(p.get("password"))) throw new Fail("用户名或密码错误");
			return ok(login(u));
		}
		case "apiAccountController/thirdparty_login": {
			String name = req(p, "userName"), channel = req(p, "channel");
			JSONObject u = null;
			for (JSONObject x : accounts)
				if (name.equals(x.optString("userName")) && channel.equals(x.optString("channel"))) u = x;
			if (u == null) {
				u = new JSONObject().put("id", next()).put("userName", name).put("channel", channel);
				accounts.add(u);
			}
			set(u, p, "nickname", "icon");
			return ok(login(u));
		}
		case "apiAccountController/register": {
			if (findBy(accounts, "userName", req(p, "userName")) != null) throw new Fail("该用户名已注册");
			req(p, "password");
			JSONObject u = new JSONObject().put("id", next());
			set(u, p, "userName", "password", "nickname", "email", "recommend");
			if (up.containsKey("iconFile")) u.put("icon", up.get("iconFile").get(0));
			accounts.add(u);
			return ok(new JSONObject().put("accountId", u.get("id")));
		}
		case "apiAccountController/sendPassword":
			if (findBy(accounts, "email", req(p, "email")) == null) throw new Fail("该邮箱未注册");
			return ok(null);
		}
		String me = p.containsKey("tokenId") ? tokens.get(p.get("tokenId")) : null;
		if (me == null) throw new Fail("请先登录");
		JSONObject u = find(accounts, me);
		switch (a) {
		case "apiAccountController/updatePass":
			if (!u.optString("password").equals(p.get("oldPass"))) throw new Fail("原密码错误");
			u.put("password", req(p, "password"));
			return ok(null);
		case "apiAccountController/personHome":
			return ok(person(u));
		case "apiAccountController/personInfo":
			return ok(person(p.containsKey("accountId") ? account(p.get("accountId")) : u));
		case "apiAccountController/updatePersonInfo":
			set(u, p, "nickname", "sex", "city", "personality");
			if (p.containsKey("birthdayStr")) u.put("birthday", p.get("birthdayStr"));
			return ok(null);
		case "apiAccountController/headImgUpload":
			if (!up.containsKey("iconFile")) throw new Fail("请选择头像");
			u.put("icon", up.get("iconFile").get(0));
			return ok(new JSONObject().put("icon", u.get("icon")));
		case "apiAccountController/certificateInfo": {
			String owner = p.containsKey("accountId") ? account(p.get("accountId")).getString("id") : me;
			JSONArray r = new JSONArray();
			for (JSONObject c : certs)
				if (owner.equals(c.getString("accountId")))
					r.put(copy(c).put("orgCodeZh", name(c.getString("orgCode"))).put("levelCodeZh", name(c.getString("levelCode"))));
			return ok(r);
		}
		case "apiAccountController/updateCertificateInfo": {
			JSONObject c = p.containsKey("id") ? own(certs, p.get("id"), me, "证书不存在") : null;
			String org = c == null || p.containsKey("orgCode") ? req(p, "orgCode") : c.getString("orgCode");
			String level = c == null || p.containsKey("levelCode") ? req(p, "levelCode") : c.getString("levelCode");
			JSONObject lv = findBy(base("LV"), "id", level);
			if (lv == null || !org.equals(lv.optString("pid"))) throw new Fail("认证等级与机构不符");
			if (c == null) {
				c = new JSONObject().put("id", next()).put("accountId", me).put("authDate", req(p, "authDateStr"));
				certs.add(c);
			}
			c.put("orgCode", org).put("levelCode", level);
			if (p.containsKey("authDateStr")) c.put("authDate", p.get("authDateStr"));
			if (up.containsKey("rightSideFile")) c.put("rightSide", up.get("rightSideFile").get(0));
			if (up.containsKey("reverseSideFile")) c.put("reverseSide", up.get("reverseSideFile").get(0));
			return ok(null);
		}
		case "apiAccountController/collectHome": {
			String[] keys = {"travel_number", "address_number", "equip_number", "activity_number", null, "course_number", "log_number"};
			JSONObject o = new JSONObject();
			for (int i = 0; i < keys.length; i++)
				if (keys[i] != null) o.put(keys[i], collected(me, "BT0" + (i + 1)).size());
			return ok(o);
		}
		case "apiAccountController/logout":
			tokens.remove(p.get("tokenId"));
			return ok(null);
		case "apiCommon/checkUpdate": {
			JSONObject v = seed.getJSONObject("version");
			boolean newer = compare(v.getString("versionNo"), p.containsKey("versionNo") ? p.get("versionNo") : "0") > 0;
			JSONObject o = new JSONObject().put("versionNo", v.getString("versionNo")).put("andriod_mark", newer);
			if (newer) o.put("android_filePath", v.getString("android_filePath"));
			return ok(o);
		}
		case "apiBaseDataController/basedata":
			return ok(array(where(base(req(p, "dataType")), "pid", p.get("pid"))));
		case "apiBaseDataController/country":
			return ok(array(where(list(seed.getJSONArray("regions")), "adCode", req(p, "adCode"))));
		case "apiBaseDataController/area":
			return ok(array(where(where(list(seed.getJSONArray("regions")), "countryCode", req(p, "countryCode")), "parentCode", p.get("parentCode"))));
		case "apiHomeController/homePage": {
			JSONObject o = new JSONObject();
			String[][] lists = {{"travel_list", "BT01"}, {"address_list", "BT02"}, {"store_list", "BT05"}};
			for (String[] l : lists) {
				List<JSONObject> hot = hot(items.get(l[1]));
				if (!hot.isEmpty()) o.put(l[0], array(views(l[1], hot, me)));
			}
			return ok(o);
		}
		case "apiTravelController/arealist":
			return ok(array(base("AR")));
		case "apiPointController/addCollect":
			return toggle(collects, me, p, true, "已经收藏过了");
		case "apiPointController/cancelCollect":
			return toggle(collects, me, p, false, "尚未收藏");
		case "apiPointController/addPraise":
			return toggle(praises, me, p, true, "已经赞过了");
		case "apiPointController/cancelPraise":
			return toggle(praises, me, p, false, "尚未点赞");
		case "apiActivityController/apply": {
			JSONObject act = item("BT04", req(p, "activityId"));
			String k = me + "|BT04|" + act.getString("id");
			if ("AT03".equals(act.optString("status"))) throw new Fail("活动报名已结束");
			if (applies.contains(k)) throw new Fail("您已报名该活动");
			applies.add(k);
			return ok(null);
		}
		case "apiActivityController/unapply":
			if (!applies.remove(me + "|BT04|" + item("BT04", req(p, "activityId")).getString("id"))) throw new Fail("您尚未报名该活动");
			return ok(null);
		case "apiAuditController/add_audit": {
			item(req(p, "businessType"), req(p, "businessId"));
			JSONObject r = new JSONObject().put("id", next()).put("accountId", me).put("addtime", now());
			for (String k : new String[] {"businessType", "businessId", "realname", "mobile", "address"}) r.put(k, req(p, k));
			audits.add(r);
			return ok(null);
		}
		case "apiOrderController/getOrderNumber": {
			String[][] keys = {{"complete_number", "OS01"}, {"uncomplete_number", "OS02"}, {"cancel_number", "OS03"}};
			JSONObject o = new JSONObject().put("cart_number", where(cart, "accountId", me).size());
			for (String[] k : keys) o.put(k[0], where(where(orders, "accountId", me), "orderStatus", k[1]).size());
			return ok(o);
		}
		case "apiOrderController/shopCartList": {
			JSONArray r = new JSONArray();
			for (JSONObject c : where(cart, "accountId", me)) r.put(cartView(c));
			return ok(r);
		}
		case "apiOrderController/addShopCart": {
			JSONObject row = cartRow(me, new JSONObject(p));
			for (JSONObject c : where(cart, "accountId", me))
				if (same(c, row, "businessType", "businessId", "goodsColor", "goodsSize")) {
					c.put("number", c.getInt("number") + row.getInt("number"));
					return ok(null);
				}
			cart.add(row);
			return ok(null);
		}
		case "apiOrderController/editNumber": {
			int n = num(req(p, "number"), 0);
			if (n < 1) throw new Fail("数量至少为1");
			own(cart, req(p, "id"), me, "购物车商品不存在").put("number", n);
			return ok(null);
		}
		case "apiOrderController/delShopCart":
			cart.remove(own(cart, req(p, "id"), me, "购物车商品不存在"));
			return ok(null);
		case "apiOrderController/createOrder": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String id : req(p, "cardIds").split(",")) {
				JSONObject c = own(cart, id.trim(), me, "购物车商品不存在");
				if (!rows.contains(c)) rows.add(c);
			}
			JSONObject o = order(me, rows);
			cart.removeAll(rows);
			return ok(new JSONArray().put(new JSONObject().put("orderId", o.getString("id"))));
		}
		case "apiOrderController/orderList":
			return ok(page(where(where(orders, "accountId", me), "orderStatus", p.get("orderStatus")), p));
		case "apiOrderController/getOrderDetail":
			return ok(own(orders, req(p, "id"), me, "订单不存在"));
		case "apiOrderController/paySuccess": {
			JSONObject o = unpaid(p, me);
			req(p, "payWay");
			set(o, p, "address", "expressName", "expressNo", "payWay", "remark");
			o.put("orderStatus", "OS01");
			return ok(null);
		}
		case "apiOrderController/cancelOrder":
			unpaid(p, me).put("orderStatus", "OS03");
			return ok(null);
		case "apiChatController/search": {
			String v = req(p, "searchValue");
			boolean exact = "1".equals(p.get("searchType"));
			JSONArray r = new JSONArray();
			for (JSONObject x : accounts) {
				String n1 = x.optString("userName"), n2 = x.optString("nickname");
				if (exact ? v.equals(n1) || v.equals(n2) : n1.contains(v) || n2.contains(v)) r.put(user(x));
			}
			return ok(r);
		}
		case "apiChatController/friendList": {
			JSONArray r = new JSONArray();
			for (String id : req(p, "accountIds").split(","))
				if (find(accounts, id.trim()) != null) r.put(user(find(accounts, id.trim())));
			return ok(r);
		}
		case "apiChatController/nearbyList": {
			final double lng = Double.parseDouble(req(p, "longitude")), lat = Double.parseDouble(req(p, "latitude"));
			u.put("lng", lng).put("lat", lat);
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (JSONObject x : accounts)
				if (x != u && x.has("lat")) near.add(user(x).put("distance", Math.round(km(lng, lat, x.getDouble("lng"), x.getDouble("lat")) * 10) / 10.0));
			Collections.sort(near, new Comparator<JSONObject>() {
				public int compare(JSONObject o1, JSONObject o2) {
					return Double.compare(o1.optDouble("distance"), o2.optDouble("distance"));
				}
			});
			return ok(page(near, p));
		}
		case "apiLogController/logDetailList":
			return ok(page(where(logPages, "logId", item("BT07", req(p, "logId")).getString("id")), p));
		case "apiLogController/addLogDetail": {
			JSONObject log = ownLog(req(p, "logId"), me);
			String src = join(up.get("imageFiles"));
			if (src.isEmpty() && !p.containsKey("sumary")) throw new Fail("请添加图片或描述");
			JSONObject pg = new JSONObject().put("id", next()).put("logId", log.getString("id")).put("lgX", 0).put("lgY", 0).put("addtime", now());
			if (!src.isEmpty()) pg.put("fileSrc", src);
			set(pg, p, "sumary");
			logPages.add(0, pg);
			return ok(pg);
		}
		case "apiLogController/addElectronLog": {
			JSONObject log = p.containsKey("id") ? ownLog(p.get("id"), me) : newLog(me, "LT01");
			set(log, p, "diveAddress", "diveHeight", "diveType", "gasEnd", "gasStart", "highGas", "seeing", "waterTemperature",
					"weather", "weatherTemperature", "windPower", "sumary");
			String[][] dates = {{"diveDateStr", "diveDate"}, {"inTimeStr", "inTime"}, {"outTimeStr", "outTime"}};
			for (String[] d : dates)
				if (p.containsKey(d[0])) log.put(d[1], p.get(d[0]));
			List<String> src = new ArrayList<String>(Arrays.asList(log.optString("fileSrc").split("\\|\\|")));
			if (up.containsKey("imageFiles")) src.addAll(up.get("imageFiles"));
			setSrc(log, src);
			return ok(copy(log));
		}
		case "apiLogController/addPaperLog": {
			JSONObject log = p.containsKey("id") ? ownLog(p.get("id"), me) : null;
			if (log == null && !up.containsKey("fileSrcFile")) throw new Fail("请选择日志图片");
			if (log == null) log = newLog(me, "LT02");
			if (up.containsKey("fileSrcFile")) log.put("fileSrc", up.get("fileSrcFile").get(0));
			set(log, p, "sumary");
			return ok(copy(log));
		}
		case "apiLogController/deleteLogImage": {
			JSONObject log = ownLog(req(p, "id"), me);
			List<String> src = new ArrayList<String>(Arrays.asList(log.optString("fileSrc").split("\\|\\|")));
			boolean removed = false;
			for (String s : req(p, "imagePath").split(";"))
				removed |= src.remove(s.trim().replaceFirst("^https?://[^/]+", "").replaceFirst("^/", ""));
			if (!removed) throw new Fail("图片不存在");
			setSrc(log, src);
			return ok(null);
		}
		case "apiLogController/delLogDetail": {
			JSONObject pg = find(logPages, req(p, "id"));
			if (pg == null) throw new Fail("日志页不存在");
			ownLog(pg.getString("logId"), me);
			logPages.remove(pg);
			return ok(null);
		}
		case "apiLogController/delLog": {
			JSONObject log = ownLog(req(p, "id"), me);
			String id = log.getString("id");
			items.get("BT07").remove(log);
			logPages.removeAll(where(logPages, "logId", id));
			comments.removeAll(where(where(comments, "businessType", "BT07"), "businessId", id));
			for (List<String> l : Arrays.asList(collects, praises))
				for (Iterator<String> it = l.iterator(); it.hasNext(); )
					if (it.next().endsWith("|BT07|" + id)) it.remove();
			return ok(null);
		}
		}
		int slash = a.indexOf('/');
		int i = CONTROLLERS.indexOf(slash < 0 ? a : a.substring(0, slash));
		if (i < 0) throw new Fail("接口不存在: " + a);
		String bt = "BT0" + (i + 1), act = a.substring(slash + 1);
		List<JSONObject> l = null;
		if (act.equals("collectlist")) {
			l = collected(me, bt);
		} else if (act.equals("search")) {
			String f = bt.equals("BT03") ? "equipName" : bt.equals("BT06") ? "title" : "name";
			l = new ArrayList<JSONObject>();
			for (JSONObject o : items.get(bt))
				if (!p.containsKey(f) || o.optString(f).contains(p.get(f))) l.add(o);
		} else {
			for (String[] f : FILTERS)
				if (f[0].equals(act)) l = where(items.get(bt), f[1], p.get(f[2]));
		}
		if (l != null) {
			if (act.contains("hot")) l = hot(l);
			if (bt.equals("BT07")) l = where(where(l, "logType", p.get("logType")), "accountId", p.get("accountId"));
			return ok(page(views(bt, l, me), p));
		}
		if (act.endsWith("_hot")) return ok(array(views(bt, hot(items.get(bt)), me)));
		if (act.endsWith("Detail")) return ok(detail(bt, req(p, "id"), me));
		if (act.equals("addComment")) {
			String target = item(bt, req(p, targetKey(bt))).getString("id");
			JSONObject c = new JSONObject().put("id", next()).put("businessType", bt).put("businessId", target).put("accountId", me)
					.put("comment", req(p, "comment")).put("addtime", now());
			if (p.containsKey("pid")) {
				JSONObject parent = find(where(where(comments, "businessType", bt), "businessId", target), p.get("pid"));
				if (parent == null) throw new Fail("回复的评论不存在");
				c.put("pid", parent.getString("id"));
			}
			comments.add(c);
			return ok(null);
		}
		throw new Fail("接口不存在: " + a);
	}

	private JSONObject video(Map<String, String> p) throws JSONException {
		for (JSONObject c : items.get("BT06"))
			if (c.optString("fileId").equals(p.get("fileId")))
				return new JSONObject().put("success", true).put("url", "http://www.sample-host.example/" + c.getString("filePath"));
		throw new Fail("视频不存在");
	}

	private JSONObject login(JSONObject u) throws JSONException {
		String token = java.util.UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.getString("id"));
		JSONObject o = new JSONObject().put("tokenId", token).put("accountId", u.getString("id"));
		if (u.has("icon")) o.put("icon", u.getString("icon"));
		return o;
	}

	private JSONObject user(JSONObject u) throws JSONException {
		JSONObject v = new JSONObject();
		for (String k : USER_KEYS)
			if (u.has(k)) v.put(k, u.get(k));
		return v;
	}

	private JSONObject person(JSONObject u) throws JSONException {
		return user(u).put("logNum", where(items.get("BT07"), "accountId", u.getString("id")).size());
	}

	private JSONObject account(String id) {
		JSONObject u = find(accounts, id);
		if (u == null) throw new Fail("用户不存在");
		return u;
	}

	/** 列表项: 条目本身加上当前用户的收藏/点赞/报名状态和各项计数 */
	private JSONObject view(String bt, JSONObject it, String me) throws JSONException {
		JSONObject v = copy(it);
		String id = it.getString("id"), k = me + "|" + bt + "|" + id;
		v.put("collect", collects.contains(k)).put("praise", praises.contains(k)).put("collectNum", count(collects, bt, id))
				.put("praiseNum", count(praises, bt, id)).put("commentNum", where(where(comments, "businessType", bt), "businessId", id).size());
		if (bt.equals("BT04")) v.put("apply", applies.contains(k)).put("applyNum", count(applies, bt, id));
		if (it.has("diveType")) v.put("diveTypeZh", name(it.getString("diveType")));
		return v;
	}

	private List<JSONObject> views(String bt, List<JSONObject> l, String me) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : l) r.add(view(bt, o, me));
		return r;
	}

	private JSONObject detail(String bt, String id, String me) throws JSONException {
		JSONObject it = item(bt, id);
		if (bt.equals("BT07")) it.put("logRead", it.optInt("logRead") + 1);
		JSONObject v = view(bt, it, me);
		JSONArray list = new JSONArray();
		for (JSONObject c : where(where(comments, "businessType", bt), "businessId", id)) {
			JSONObject o = new JSONObject().put("id", c.getString("id")).put(targetKey(bt), id).put("comment", c.getString("comment"))
					.put("addtime", c.getString("addtime")).put("commentUser", user(account(c.getString("accountId"))));
			if (c.has("pid")) o.put("pid", c.getString("pid"));
			list.put(o);
		}
		v.put(bt.equals("BT04") ? "diveActivityCommentList" : "commentList", list);
		if (bt.equals("BT04")) {
			JSONArray ap = new JSONArray();
			for (String k : applies)
				if (k.endsWith("|BT04|" + id)) ap.put(user(account(k.substring(0, k.indexOf('|')))));
			v.put("applies", ap);
		}
		return v;
	}

	private static String targetKey(String bt) {
		return bt.equals("BT04") ? "activityId" : bt.equals("BT06") ? "courseId" : "logId";
	}

	private JSONObject toggle(List<String> set, String me, Map<String, String> p, boolean add, String msg) throws JSONException {
		String bt = req(p, "businessType"), k = me + "|" + bt + "|" + item(bt, req(p, "id")).getString("id");
		if (set.contains(k) == add) throw new Fail(msg);
		if (add) set.add(k);
		else set.remove(k);
		return ok(null);
	}

	private List<JSONObject> collected(String me, String bt) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = collects.size() - 1; i >= 0; i--)
			if (collects.get(i).startsWith(me + "|" + bt + "|")) {
				JSONObject o = find(items.get(bt), collects.get(i).substring(me.length() + 6));
				if (o != null) r.add(o);
			}
		return r;
	}

	private static int count(List<String> set, String bt, String id) {
		int n = 0;
		for (String k : set)
			if (k.endsWith("|" + bt + "|" + id)) n++;
		return n;
	}

	/** 购物车行: 价格取商品自己的价格, 颜色/尺码须是商品的规格 */
	private JSONObject cartRow(String me, JSONObject spec) throws JSONException {
		String bt = spec.optString("businessType"), id = spec.optString("businessId");
		JSONObject it = item(bt, id);
		int n = spec.optInt("number", 1);
		if (n < 1) throw new Fail("数量至少为1");
		JSONObject c = new JSONObject().put("id", next()).put("accountId", me).put("businessType", bt).put("businessId", id)
				.put("price", it.has("price") ? it.getString("price") : spec.getString("price")).put("number", n);
		for (String[] k : new String[][] {{"goodsColor", "colorList"}, {"goodsSize", "sizeList"}})
			if (spec.has(k[0])) {
				spec(it, k[1], spec.getString(k[0]));
				c.put(k[0], spec.getString(k[0]));
			}
		return c;
	}

	private static String spec(JSONObject it, String list, String code) throws JSONException {
		JSONArray a = it.optJSONArray(list);
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.getJSONObject(i).getString("code").equals(code)) return a.getJSONObject(i).getString("value");
		throw new Fail("商品规格不存在");
	}

	private JSONObject cartView(JSONObject c) throws JSONException {
		JSONObject v = copy(c), it = item(c.getString("businessType"), c.getString("businessId"));
		v.remove("accountId");
		v.put("businessName", it.optString("name", it.optString("equipName", it.optString("title"))))
				.put("businessIcon", it.optString("icon", it.optString("equipIcon")));
		if (c.has("goodsColor")) v.put("colorZh", spec(it, "colorList", c.getString("goodsColor")));
		if (c.has("goodsSize")) v.put("sizeZh", spec(it, "sizeList", c.getString("goodsSize")));
		return v;
	}

	/** 新订单: 待付款 OS02, 明细为购物车行的快照 */
	private JSONObject order(String me, List<JSONObject> rows) throws JSONException {
		JSONArray d = new JSONArray();
		for (JSONObject c : rows) d.put(cartView(c).put("id", next()));
		String id = next(), t = now();
		JSONObject o = new JSONObject().put("id", id).put("orderNo", t.replaceAll("\\D", "") + id).put("accountId", me)
				.put("orderStatus", "OS02").put("addtime", t).put("detail_list", d);
		orders.add(0, o);
		return o;
	}

	private JSONObject unpaid(Map<String, String> p, String me) throws JSONException {
		JSONObject o = own(orders, req(p, "id"), me, "订单不存在");
		if (!"OS02".equals(o.getString("orderStatus"))) throw new Fail("订单不是待付款状态");
		return o;
	}

	private JSONObject newLog(String me, String type) throws JSONException {
		JSONObject log = new JSONObject().put("id", next()).put("accountId", me).put("logType", type).put("logRead", 0).put("addtime", now());
		items.get("BT07").add(0, log);
		return log;
	}

	private JSONObject ownLog(String id, String me) throws JSONException {
		JSONObject log = item("BT07", id);
		if (!me.equals(log.getString("accountId"))) throw new Fail("只能修改自己的日志");
		return log;
	}

	private static void setSrc(JSONObject log, List<String> src) throws JSONException {
		String s = join(src);
		if (s.isEmpty()) log.remove("fileSrc");
		else log.put("fileSrc", s);
	}

	private static String join(List<String> l) {
		StringBuilder sb = new StringBuilder();
		for (String s : l == null ? Collections.<String>emptyList() : l)
			if (!s.isEmpty()) sb.append(sb.length() > 0 ? "||" : "").append(s);
		return sb.toString();
	}

	private JSONObject item(String bt, String id) {
		JSONObject o = items.containsKey(bt) ? find(items.get(bt), id) : null;
		if (o == null) throw new Fail("内容不存在");
		return o;
	}

	private static JSONObject own(List<JSONObject> l, String id, String me, String msg) {
		JSONObject o = find(l, id);
		if (o == null || !me.equals(o.optString("accountId"))) throw new Fail(msg);
		return o;
	}

	private static boolean same(JSONObject a, JSONObject b, String... keys) {
		for (String k : keys)
			if (!a.optString(k).equals(b.optString(k))) return false;
		return true;
	}

	private static JSONObject find(List<JSONObject> l, String id) {
		return findBy(l, "id", id);
	}

	private static JSONObject findBy(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l)
			if (o.optString(key).equals(value)) return o;
		return null;
	}

	/** 字段等于 v, 或字段的基础数据名称等于 v; v 为空时不过滤 */
	private List<JSONObject> where(List<JSONObject> l, String field, String v) {
		if (field == null || v == null) return l;
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : l)
			if (o.optString(field).equals(v) || v.equals(names.get(o.optString(field)))) r.add(o);
		return r;
	}

	private static List<JSONObject> hot(List<JSONObject> l) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : l)
			if (o.optBoolean("hot")) r.add(o);
		return r;
	}

	private List<JSONObject> base(String type) throws JSONException {
		return list(seed.getJSONObject("basedata").optJSONArray(type));
	}

	private String name(String code) {
		return names.containsKey(code) ? names.get(code) : code;
	}

	/** 分页: page 从 1 开始, rows<=0 时返回全部, total 为全部条数 */
	private static JSONObject page(List<JSONObject> l, Map<String, String> p) throws JSONException {
		int rows = num(p.get("rows"), 0), from = rows <= 0 ? 0 : (Math.max(1, num(p.get("page"), 1)) - 1) * rows;
		JSONArray a = new JSONArray();
		for (int i = from; i < l.size() && (rows <= 0 || i < from + rows); i++) a.put(l.get(i));
		return new JSONObject().put("total", l.size()).put("rows", a);
	}

	private static JSONArray array(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l) a.put(o);
		return a;
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) l.add(a.getString(i));
		return l;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static void set(JSONObject o, Object from, String... keys) throws JSONException {
		for (String k : keys) {
			Object v = from instanceof Map ? ((Map<?, ?>) from).get(k) : ((JSONObject) from).opt(k);
			if (v != null) o.put(k, v);
		}
	}

	private static String req(Map<String, String> p, String k) {
		if (!p.containsKey(k)) throw new Fail("缺少参数 " + k);
		return p.get(k);
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
			if (d != 0) return d;
		}
		return 0;
	}

	private static double km(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	private String next() {
		return String.valueOf(seq++);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject ok(Object obj) throws JSONException {
		JSONObject r = new JSONObject().put("success", true).put("msg", "操作成功");
		return obj == null ? r : r.put("obj", obj);
	}

	private static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("success", false).put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 查询串/表单: UTF-8 百分号转义, '+' 为空格, 空值 (个人资料字段除外) 和 "null" 视为未传 */
	private static void form(String raw, Map<String, String> p) throws IOException {
		if (raw == null) return;
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) put(p, decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
		}
	}

	private static String decode(String s) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] in = s.getBytes("UTF-8");
		for (int i = 0; i < in.length; i++) {
			int hex = i + 2 < in.length ? hex(in[i + 1], in[i + 2]) : -1;
			if (in[i] == '%' && hex >= 0) {
				b.write(hex);
				i += 2;
			} else {
				b.write(in[i] == '+' ? ' ' : in[i]);
			}
		}
		return b.toString("UTF-8");
	}

	private static int hex(byte a, byte b) {
		int x = Character.digit(a, 16), y = Character.digit(b, 16);
		return x < 0 || y < 0 ? -1 : x * 16 + y;
	}

	private static void put(Map<String, String> p, String k, String v) {
		if (v != null && (!v.isEmpty() || PERSON_INFO_KEYS.contains(k)) && !v.equals("null")) p.put(k, v);
	}

	/** multipart/form-data: 文本字段 UTF-8; 文件存到 upload/ 下, 同名的多个文件按顺序收集 */
	private void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, List<String>> up) throws IOException {
		byte[] sep = ("--" + boundary).getBytes("ISO-8859-1");
		for (int i = indexOf(body, sep, 0), next; i >= 0; i = next) {
			int start = i + sep.length + 2, headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			next = indexOf(body, sep, start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, "UTF-8");
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), file = attr(head, "filename");
			if (name == null) continue;
			if (file == null) {
				put(p, name, new String(data, "UTF-8"));
			} else if (!file.isEmpty()) {
				String path = "upload/" + next() + "_" + file.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "");
				files.put(path, data);
				if (!up.containsKey(name)) up.put(name, new ArrayList<String>());
				up.get(name).add(path);
			}
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}

	/** 种子数据里提到的文件: 图片生成小 PNG, .html 由所在条目生成, 视频和安装包给一段字节 */
	private void walk(Object o, JSONObject owner) throws Exception {
		if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++) walk(((JSONArray) o).get(i), owner);
		} else if (o instanceof JSONObject) {
			for (Iterator<String> it = ((JSONObject) o).keys(); it.hasNext(); ) walk(((JSONObject) o).get(it.next()), (JSONObject) o);
		} else if (o instanceof String) {
			for (String s : ((String) o).split("\\|\\|")) {
				if (s.endsWith(".png") || s.endsWith(".jpg")) files.put(s, png(s.hashCode()));
				else if (s.endsWith(".html")) files.put(s, html(owner).getBytes("UTF-8"));
				else if (s.endsWith(".mp4")) files.put(s, new byte[256 * 1024]);
				else if (s.endsWith(".apk")) files.put(s, new byte[128 * 1024]);
			}
		}
	}

	private static String html(JSONObject o) {
		String title = o.optString("name", o.optString("equipName", o.optString("title")));
		String text = o.optString("sumary", o.optString("equipSumary", o.optString("content", o.optString("description"))));
		return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
	}

	private static byte[] png(int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 64; y++) {
			raw.write(0);
			for (int x = 0; x < 64; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw.toByteArray());
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(64).putInt(64).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		byte[] t = type.getBytes("ISO-8859-1");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	private static String type(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("png")) return "image/png";
		if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
		if (ext.equals("html")) return "text/html;charset=UTF-8";
		if (ext.equals("mp4")) return "video/mp4";
		if (ext.equals("apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	/** 业务错误: 以 success=false 和 msg 返回 */
	private static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}
}
