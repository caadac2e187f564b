// Backend stand-in (not part of the app): the user's endpoints (community, posts, account,
// orders, addresses, points, partners, health calendar), answered from the Store.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class UserRoutes {
	/** Where the server serves its own pictures and uploads; relative paths are under it. */
	static final String BASE = "http://shop.example/";
	/** Tables that ShopRoutes reads or writes as well. */
	static final String CART = "cart", COLLECTS = "collects", ADDRESSES = "addresses", REVIEWS = "reviews", SPECS = "specs";
	static final Random RANDOM = new Random();
	static final AtomicInteger SEQ = new AtomicInteger(100);

	/** Profile fields that a user row may lack (rows made before the field existed); u_yaoqing_me comes from the id. */
	static final Map<String, String> USER_DEFAULTS = map("u_sex", "2", "u_pic", "", "u_level", "1", "u_heibi", "0",
			"u_jingyan", "0", "u_date", "", "u_login_date", "", "u_ispartnership", "0", "u_yaoqing_father", "", "money", "0",
			"u_age", "0", "u_constellation", "", "u_sexual", "0", "u_marriage", "0", "u_location", "", "u_secrecy", "0",
			"u_psw_secrecy", "", "u_age_secrecy", "0", "u_sexual_secrecy", "0", "u_marriage_secrecy", "0",
			"u_location_secrecy", "0", "u_tiezi", "1", "u_recomtiezi", "1", "u_pinglun", "1", "u_dazhaohu", "1",
			"u_miandarao", "0", "u_miaodarao_begin", "", "u_miaodarao_end", "");

	static void register(Map<String, Route> t) {
		community(t);
		posts(t);
		account(t);
		profile(t);
		follows(t);
		pointsShop(t);
		partners(t);
		checkout(t);
		orders(t);
		coupons(t);
		addresses(t);
		mine(t);
		texts(t);
		health(t);
		uploads(t);
	}

	/** Registers a route unless ShopRoutes already owns the key; each route runs holding the Store's lock. */
	static void on(Map<String, Route> t, String key, Route r) {
		t.putIfAbsent(key, req -> {
			synchronized (Store.class) {
				return r.handle(req);
			}
		});
	}

	// Community: rankings, circles and following them, check-in, nearby posts and the posts of a circle
	static void community(Map<String, Route> t) {
		on(t, "users/getJingYan", req -> Store.page(req, list(sort(users(), "u_jingyan"), u -> pick(u, "u_id", "u_name", "u_pic", "u_jingyan"))));
		on(t, "users/getFuHaoBang", req -> Store.page(req, list(sort(users(), "u_heibi"), u -> pick(u, "u_id", "u_name", "u_pic", "u_heibi"))));
		on(t, "users/getMyJingYan", req -> myRank(req, "u_jingyan"));
		on(t, "users/getMyFuHaoBang", req -> myRank(req, "u_heibi"));
		on(t, "quanzi/getQuanZisByPage", req -> Store.page(req, circles(req, Store.where("circles", "q_qt_id", req.get("q_qt_id")))));
		on(t, "quanzi/getAllQuanZiTuiJian", req -> Store.page(req, circles(req, Store.where("circles", "q_is_tuijian", "1"))));
		on(t, "quanzi/getAllQuanZiMe", req -> Store.page(req, circles(req, list(Store.where("circle_follows", "u_id", req.uid()),
				f -> Store.find("circles", "q_id", str(f, "q_id"))))));
		on(t, "quanzi/guanZhu", req -> {
			if (user(req.uid()) == null || Store.find("circles", "q_id", req.get("q_id")) == null) {
				return Store.ok("3000");
			}
			if (has("circle_follows", "u_id", req.uid(), "q_id", req.get("q_id"))) {
				return Store.ok("2000");
			}
			Store.table("circle_follows").add(row("u_id", req.uid(), "q_id", req.get("q_id")));
			return Store.ok("1000");
		});
		on(t, "quanzi/removeGuanZhu", req -> Store.ok(Store.remove("circle_follows", "u_id", req.uid(), "q_id", req.get("q_id")) > 0 ? "1000" : "3000"));
		on(t, "quanzi/getShowcaseTieZi", req -> Store.page(req, list(newest(filter(Store.where("posts", "t_tuijian", "1"),
				p -> !str(p, "t_images").isEmpty())), UserRoutes::post)));
		on(t, "users/userSignIn", req -> {
			Map<String, Object> u = user(req.uid());
			if (u == null) {
				return fail("3000");
			}
			if (has("signins", "u_id", req.uid(), "s_date", today())) {
				return Store.ok(row("code", "3000", "nums", "0"));
			}
			Store.table("signins").add(row("u_id", req.uid(), "s_date", today()));
			points(u, 5, "每日签到");
			exp(u, 2);
			return Store.ok(row("code", "2000", "nums", "5"));
		});
		on(t, "quanzi/getFuJinRenShuo", req -> Store.page(req, list(newest(filter(Store.table("posts"),
				p -> !req.get("t_address").isEmpty() && str(p, "t_address").startsWith(req.get("t_address")))), UserRoutes::post)));
		on(t, "quanzi/getTieZiByQuanZi", req -> {
			List<Map<String, Object>> posts = list(newest(Store.where("posts", "t_q_id", req.get("q_id"))), UserRoutes::post);
			for (Map<String, Object> p : posts) {
				p.put("u_pic", rel(str(p, "u_pic")));
			}
			// tabs by t_type: "1" picked posts, "2" the most discussed, anything else all posts, newest first
			switch (req.get("t_type")) {
			case "1":
				posts = filter(posts, p -> "1".equals(p.get("t_tuijian")));
				break;
			case "2":
				posts = sort(posts, "t_num_pinglun");
				break;
			default:
				break;
			}
			return Store.page(req, posts);
		});
		on(t, "quanzi/getTopHome", req -> Store.ok(list(filter(Store.where("posts", "t_q_id", req.get("q_id")),
				p -> "1".equals(p.get("t_top"))), p -> pick(p, "t_id", "t_title"))));
	}

	// Posts: detail, comments and their likes and replies, rewards, reports, collecting, writing a post
	static void posts(Map<String, Route> t) {
		on(t, "quanzi/getTieZiDesc", req -> {
			Map<String, Object> p = Store.find("posts", "t_id", req.get("t_id"));
			if (p == null) {
				return fail("帖子不存在");
			}
			Map<String, Object> m = post(p);
			m.put("isguanzhu", has("follows", "u_id", req.uid(), "u_other", str(p, "t_u_id")) ? "1" : "0");
			List<Map<String, Object>> by = rewarders(str(p, "t_id"));
			m.put("dashangs", by.subList(0, Math.min(6, by.size())));
			return Store.ok(m);
		});
		on(t, "quanzi/getTieZiComment", req -> {
			String tid = req.get("t_id");
			String author = str(Store.find("posts", "t_id", tid), "t_u_id");
			List<Map<String, Object>> cs = sort(Store.where("post_comments", "c_t_id", tid), "c_id");
			if ("asc".equals(req.get("sort"))) {
				Collections.reverse(cs);
			}
			if ("1".equals(req.get("isHost"))) {
				cs = filter(cs, c -> author.equals(c.get("c_u_id")));
			}
			return Store.page(req, list(cs, c -> comment(c, req.uid())));
		});
		on(t, "quanzi/addTieZiComment", req -> {
			Map<String, Object> u = user(req.uid());
			if (u == null || Store.find("posts", "t_id", req.get("t_id")) == null || req.get("c_desc").trim().isEmpty() && req.get("c_img").isEmpty()) {
				return Store.ok("3000");
			}
			Store.insert("post_comments", "c_id", row("c_t_id", req.get("t_id"), "c_u_id", req.uid(), "c_desc", req.get("c_desc"),
					"c_img", normAll(req.get("c_img")), "c_date", now(), "c_date_mill", System.currentTimeMillis()));
			exp(u, 2);
			return Store.ok("2000");
		});
		on(t, "quanzi/clickCommentZans", req -> {
			String cid = req.get("c_id");
			if (user(req.uid()) == null || Store.find("post_comments", "c_id", cid) == null) {
				return Store.ok("3000");
			}
			if (Store.remove("comment_zans", "c_id", cid, "u_id", req.uid()) == 0) {
				Store.table("comment_zans").add(row("c_id", cid, "u_id", req.uid()));
			}
			return Store.ok("2000");
		});
		on(t, "quanzi/getReplyByComment", req -> Store.page(req, list(Store.where("post_replies", "r_c_id", req.get("c_id")), UserRoutes::reply)));
		on(t, "quanzi/addCommentReply", req -> {
			if (user(req.uid()) == null || Store.find("post_comments", "c_id", req.get("c_id")) == null || req.get("c_desc").trim().isEmpty()) {
				return Store.ok("3000");
			}
			Store.insert("post_replies", "r_id", row("r_c_id", req.get("c_id"), "r_u_id", req.uid(), "c_desc", req.get("c_desc"), "c_date", now()));
			return Store.ok("2000");
		});
		on(t, "quanzi/tieZiDaShang", req -> {
			Map<String, Object> u = user(req.uid());
			Map<String, Object> p = Store.find("posts", "t_id", req.get("t_id"));
			int n = req.getInt("d_nums", 0);
			if (u == null || p == null) {
				return Store.ok("3000");
			}
			Map<String, Object> author = user(str(p, "t_u_id"));
			if (author == null || author == u) {
				return Store.ok("1000");
			}
			if (n <= 0) {
				return Store.ok("3000");
			}
			// above the balance: the app's "您的余额不足" (ConnectWeb's 4000 logout cannot toast from the worker thread)
			if (num(u.get("u_heibi")) < n) {
				return Store.ok("4000");
			}
			points(u, -n, "打赏帖子：" + str(p, "t_title"));
			points(author, n, "帖子获得打赏：" + str(p, "t_title"));
			Store.insert("post_rewards", "d_id", row("d_t_id", str(p, "t_id"), "d_u_id", req.uid(), "d_nums", n, "d_date", now()));
			return Store.ok("2000");
		});
		on(t, "quanzi/getDaShangByTieZi", req -> Store.page(req, sort(rewarders(req.get("t_id")), "d_nums")));
		on(t, "quanzi/tieziReport", req -> report(req, "t_id", req.get("t_id"), Store.find("posts", "t_id", req.get("t_id")) != null));
		on(t, "users/userReport", req -> report(req, "t_u_id", req.get("t_u_id"), true));
		on(t, "quanzi/addQuanZiCollect", req -> {
			if (user(req.uid()) == null || Store.find("posts", "t_id", req.get("t_id")) == null) {
				return Store.ok("3000");
			}
			if (has(COLLECTS, "u_id", req.uid(), "type", "1", "o_id", req.get("t_id"))) {
				return Store.ok("3001");
			}
			Store.insert(COLLECTS, "id", row("u_id", req.uid(), "type", "1", "o_id", req.get("t_id")));
			return Store.ok("2000");
		});
		on(t, "quanzi/getTieZiByOther", req -> Store.page(req, list(newest(Store.where("posts", "t_u_id", req.uid())), UserRoutes::post)));
		on(t, "quanzi/addTieZi", req -> {
			boolean anonymous = "-1".equals(req.uid());
			Map<String, Object> u = user(req.uid());
			// q_id "0": a post in no circle (the nearby page's), listed by its t_address
			if (u == null && !anonymous || !"0".equals(req.get("q_id")) && Store.find("circles", "q_id", req.get("q_id")) == null
					|| req.get("t_title").trim().isEmpty()) {
				return Store.ok("false");
			}
			Store.insert("posts", "t_id", row("t_q_id", req.get("q_id"), "t_u_id", anonymous ? "-1" : req.uid(), "t_title", req.get("t_title"),
					"t_desc", req.get("t_desc"), "t_images", normAll(req.get("t_images")), "t_address", req.get("t_address"),
					"t_date", now(), "t_date_mill", System.currentTimeMillis(), "t_tuijian", "0", "t_top", "0", "t_shenhe", "1", "t_type", "0"));
			if (u != null) {
				exp(u, 5);
			}
			return Store.ok("true");
		});
	}

	// Account: codes, registering, logging in, passwords, version check
	static void account(Map<String, Route> t) {
		on(t, "users/sendAuthCode", req -> {
			String tel = req.get("u_tel").trim();
			if (tel.isEmpty()) {
				return fail("请输入手机号");
			}
			return Store.find("users", "u_tel", tel) != null ? fail("该手机号已经注册") : Store.ok(code(tel, "reg"));
		});
		on(t, "users/sendAuthCodeForget", req -> {
			String tel = req.get("u_tel").trim();
			return Store.find("users", "u_tel", tel) == null ? fail("该手机号未注册") : Store.ok(code(tel, "forget"));
		});
		on(t, "users/userReg", req -> {
			String tel = req.get("u_tel").trim();
			String name = req.get("u_name").trim();
			if (tel.isEmpty() || req.get("u_psw").isEmpty()) {
				return fail("请填写手机号和密码");
			}
			if (Store.find("users", "u_tel", tel) != null) {
				return fail("该手机号已经注册");
			}
			if (!codeOk(tel, "reg", req.get("u_code"))) {
				return fail("验证码错误");
			}
			Map<String, Object> u = Store.insert("users", "u_id", row("u_tel", tel, "u_psw", md5(req.get("u_psw")),
					"u_name", name.isEmpty() ? "用户" + tel.substring(Math.max(0, tel.length() - 4)) : name,
					"u_sex", req.get("u_sex").matches("[12]") ? req.get("u_sex") : "2", "u_pic", norm(req.get("u_pic")),
					"u_date", now(), "u_yaoqing_father", req.get("u_yaoqing_father").trim()));
			user(str(u, "u_id"));
			return Store.ok("2000");
		});
		on(t, "users/login", req -> {
			Map<String, Object> u = Store.find("users", "u_tel", req.get("u_tel").trim());
			if (u == null || !str(u, "u_psw").equalsIgnoreCase(req.get("u_psw"))) {
				return fail("用户名或密码错误");
			}
			u = user(str(u, "u_id"));
			u.put("u_login_date", now());
			return Store.ok(row("u_id", str(u, "u_id"), "sessionid", md5(str(u, "u_id") + System.nanoTime()), "u_tel", str(u, "u_tel"),
					"u_name", str(u, "u_name"), "u_sex", str(u, "u_sex"), "u_date", str(u, "u_date"), "u_pic", rel(str(u, "u_pic")),
					"u_ispartnership", str(u, "u_ispartnership"), "u_yaoqing_me", str(u, "u_yaoqing_me"), "u_islogin", "0"));
		});
		on(t, "users/forgetPsw", req -> {
			Map<String, Object> u = Store.find("users", "u_tel", req.get("tel").trim());
			if (u == null || req.get("u_psw_new").isEmpty() || !codeOk(req.get("tel").trim(), "forget", req.get("a_code"))) {
				return fail(u == null ? "该手机号未注册" : "验证码错误");
			}
			u.put("u_psw", md5(req.get("u_psw_new")));
			return Store.ok("2000");
		});
		on(t, "users/changeUserPsw", req -> {
			Map<String, Object> u = user(req.uid());
			String psw = req.get("u_psw_new");
			if (u == null || psw.length() < 6 || psw.length() > 18) {
				return Store.ok("3000");
			}
			if (!str(u, "u_psw").equalsIgnoreCase(req.get("u_psw"))) {
				return Store.ok("3001");
			}
			u.put("u_psw", md5(psw));
			return Store.ok("2000");
		});
		on(t, "users/changeUserTel", req -> {
			Map<String, Object> u = user(req.uid());
			String tel = req.get("u_tel").trim();
			if (u == null || tel.isEmpty()) {
				return Store.ok("3000");
			}
			if (!str(u, "u_psw").equalsIgnoreCase(req.get("u_psw"))) {
				return Store.ok("3001");
			}
			if (Store.find("users", "u_tel", tel) != null) {
				return Store.ok("3002");
			}
			u.put("u_tel", tel);
			return Store.ok("2000");
		});
		on(t, "users/exit", req -> Store.ok(user(req.uid()) == null ? "3000" : "2000"));
		on(t, "app/checkManagers", req -> {
			List<Map<String, Object>> v = Store.table("versions");
			return v.isEmpty() ? fail("3000") : Store.ok(pick(v.get(v.size() - 1), "version", "name", "url"));
		});
		// the install packages that the version rows name: small stand-in files that the update dialog downloads
		for (Map<String, Object> v : Store.table("versions")) {
			String file = str(v, "url").replaceFirst("^.*/", "");
			on(t, "files/" + file, req -> "stand-in install package " + file);
		}
	}

	// Profile and settings: my summary and data, saving single fields, level, privacy, notification switches
	static void profile(Map<String, Route> t) {
		on(t, "users/getPersonInfo", req -> person(user(req.uid())));
		on(t, "users/getPersonInfotel", req -> {
			Map<String, Object> u = Store.find("users", "u_tel", req.get("u_tel"));
			return person(u == null ? null : user(str(u, "u_id")));
		});
		on(t, "users/getMyInfo", req -> {
			Map<String, Object> u = user(req.uid());
			return u == null ? fail("3000") : Store.ok(pick(u, "u_pic", "u_name", "u_sex", "u_age", "u_constellation", "u_sexual", "u_marriage",
					"u_location", "u_secrecy", "u_sexual_secrecy", "u_age_secrecy", "u_location_secrecy", "u_marriage_secrecy"));
		});
		// endpoint -> the user fields it saves (the first one must be given)
		String[][] saves = { { "users/saveUserName", "u_name" }, { "users/saveUserPic", "u_pic" },
				{ "users/saveUserSexual", "u_sexual", "u_sexual_secrecy" }, { "users/saveUserMarriage", "u_marriage", "u_marriage_secrecy" },
				{ "users/saveUserLocation", "u_location", "u_location_secrecy" },
				{ "users/saveUserAge", "u_age", "u_constellation", "u_age_secrecy" } };
		for (String[] s : saves) {
			on(t, s[0], req -> {
				Map<String, Object> u = user(req.uid());
				if (u == null || req.get(s[1]).trim().isEmpty()) {
					return Store.ok("3000");
				}
				for (int i = 1; i < s.length; i++) {
					if (req.params.containsKey(s[i])) {
						u.put(s[i], "u_pic".equals(s[i]) ? norm(req.get(s[i])) : req.get(s[i]).trim());
					}
				}
				return Store.ok("2000");
			});
		}
		on(t, "users/getMyLevel", req -> {
			Map<String, Object> u = user(req.uid());
			if (u == null) {
				return fail("3000");
			}
			Map<String, Object> lv = level(num(u.get("u_jingyan")));
			Map<String, Object> next = Store.find("levels", "levelno", String.valueOf(num(lv.get("levelno")) + 1));
			next = next == null ? lv : next;
			return Store.ok(row("uname", str(u, "u_name"), "u_pic", abs(str(u, "u_pic")), "levelno", str(lv, "levelno"),
					"levelname", str(lv, "levelname"), "numme", str(u, "u_jingyan"), "nummax", next == lv ? str(u, "u_jingyan") : str(next, "nummin"),
					"levelnextname", str(next, "levelname"), "levelnextinfo", str(next, "levelinfo")));
		});
		on(t, "users/changeSecrecy", req -> {
			Map<String, Object> u = user(req.uid());
			String pin = req.get("u_psw_secrecy");
			if (u != null && "1".equals(req.get("u_secrecy"))) {
				u.put("u_secrecy", "1");
				u.put("u_psw_secrecy", pin);
				return Store.ok("2000");
			}
			if (u != null && "0".equals(req.get("u_secrecy")) && pin.equalsIgnoreCase(str(u, "u_psw_secrecy"))) {
				u.put("u_secrecy", "0");
				return Store.ok("2000");
			}
			return Store.ok("3000");
		});
		on(t, "users/getmseeagetype", req -> {
			Map<String, Object> u = user(req.uid());
			return u == null ? fail("3000") : Store.ok(pick(u, "u_tiezi", "u_recomtiezi", "u_pinglun", "u_dazhaohu", "u_miandarao",
					"u_miaodarao_begin", "u_miaodarao_end"));
		});
		on(t, "users/setmessagetype", req -> {
			Map<String, Object> u = user(req.uid());
			String field = map("1", "u_tiezi", "2", "u_recomtiezi", "3", "u_pinglun", "4", "u_dazhaohu", "5", "u_miandarao").get(req.get("type"));
			if (u == null || field == null || !req.get("state").matches("[01]")) {
				return Store.ok("3000");
			}
			u.put(field, req.get("state"));
			if ("5".equals(req.get("type"))) {
				u.put("u_miaodarao_begin", req.get("begin"));
				u.put("u_miaodarao_end", req.get("end"));
			}
			return Store.ok("2000");
		});
	}

	// Follows, fans and the blacklist
	static void follows(Map<String, Route> t) {
		on(t, "users/guanzhusb", req -> {
			String other = req.get("u_other");
			if (user(req.uid()) == null || user(other) == null || req.uid().equals(other)) {
				return Store.ok("3000");
			}
			if (has("follows", "u_id", req.uid(), "u_other", other)) {
				return Store.ok("2001");
			}
			Store.table("follows").add(row("u_id", req.uid(), "u_other", other));
			return Store.ok("2000");
		});
		on(t, "users/cancleGuanzhu", req -> Store.ok(Store.remove("follows", "u_id", req.uid(), "u_other", req.get("u_other_id")) > 0 ? "2000" : "3000"));
		on(t, "users/getMyGuanZhu", req -> Store.page(req, fans(Store.where("follows", "u_id", req.uid()), "u_other")));
		on(t, "users/getMyFenSi", req -> Store.page(req, fans(Store.where("follows", "u_other", req.uid()), "u_id")));
		on(t, "users/addBlackList", req -> {
			String other = req.get("ub_id");
			if (user(req.uid()) == null || user(other) == null || req.uid().equals(other)) {
				return Store.ok("3000");
			}
			if (!has("blacklist", "u_id", req.uid(), "ub_id", other)) {
				Store.table("blacklist").add(row("u_id", req.uid(), "ub_id", other));
			}
			return Store.ok("2000");
		});
		on(t, "users/getMyBlackList", req -> Store.page(req, list(Store.where("blacklist", "u_id", req.uid()),
				b -> pick(user(str(b, "ub_id")), "u_id", "u_name", "u_pic", "u_tel"))));
	}

	// Points: history and the shop where points buy products
	static void pointsShop(Map<String, Route> t) {
		on(t, "users/getMyHeiBiDesc", req -> Store.page(req, sort(Store.where("heibi", "h_u_id", req.uid()), "h_id")));
		on(t, "products/getallduihuanpros", req -> Store.page(req, list(Store.table("duihuan_products"), x -> {
			Map<String, Object> p = pick(Store.find("products", "p_id", str(x, "p_id")), "p_id", "p_title", "p_imgs", "p_price1");
			p.put("p_imgs", first(str(p, "p_imgs")));
			p.putAll(pick(x, "p_duihuan_heibi", "p_duihuan_delivery", "p_duihuan_guize"));
			p.put("isduihuan", has("duihuans", "d_u_id", req.uid(), "d_p_id", str(x, "p_id"), "d_paid", "1") ? "1" : "0");
			return p;
		})));
		on(t, "products/addduihuan", req -> {
			Map<String, Object> u = user(req.uid());
			Map<String, Object> x = Store.find("duihuan_products", "p_id", req.get("p_id"));
			Map<String, Object> p = Store.find("products", "p_id", req.get("p_id"));
			if (u == null) {
				return row("res", "3001");
			}
			if (x == null || p == null) {
				return row("res", "3000");
			}
			int cost = num(x.get("p_duihuan_heibi"));
			if (num(u.get("u_heibi")) < cost) {
				return row("res", "3002");
			}
			int fee = (int) Math.round(dec(x.get("p_duihuan_delivery")) * 100);
			String no = orderNo();
			points(u, -cost, "积分兑换：" + str(p, "p_title"));
			Store.insert("duihuans", "d_id", row("orderno", no, "d_u_id", req.uid(), "d_p_id", req.get("p_id"), "d_heibi", cost,
					"d_delivery", money(fee / 100.0), "d_date_create", now(), "d_paid", fee > 0 ? "0" : "1", "uname", req.get("uname"),
					"utel", req.get("utel"), "uaddress", req.get("usheng") + req.get("ushi") + req.get("uqu") + req.get("uaddress")));
			return row("state", "true", "res", fee > 0 ? charge(no, fee, "2") : "2000");
		});
		on(t, "products/payduihuansuccess", req -> {
			Map<String, Object> d = Store.find("duihuans", "orderno", req.get("order_no"));
			if (d == null) {
				return Store.ok("3000");
			}
			d.put("d_paid", "1");
			return Store.ok("2000");
		});
		on(t, "products/payCancel", req -> {
			Map<String, Object> d = Store.find("duihuans", "orderno", req.get("orderno"));
			if (d == null || "1".equals(d.get("d_paid"))) {
				return Store.ok("3000");
			}
			points(user(str(d, "d_u_id")), num(d.get("d_heibi")), "兑换未支付，积分退回");
			Store.remove("duihuans", "orderno", str(d, "orderno"));
			return Store.ok("2000");
		});
		on(t, "products/getmyduihuan", req -> Store.ok(Store.pageOf(req, list(sort(filter(Store.where("duihuans", "d_u_id", req.uid()),
				d -> "1".equals(d.get("d_paid"))), "d_id"), d -> {
					Map<String, Object> p = Store.find("products", "p_id", str(d, "d_p_id"));
					return row("p_id", str(d, "d_p_id"), "p_title", str(p, "p_title"), "p_imgs", first(str(p, "p_imgs")), "d_heibi", str(d, "d_heibi"),
							"d_date_create", str(d, "d_date_create"), "orderno", str(d, "orderno"));
				}))));
		on(t, "products/delProductsDuiHuans", req -> {
			int n = 0;
			for (String no : ids(req.get("orderno"))) {
				n += Store.remove("duihuans", "orderno", no);
			}
			return Store.ok(n > 0 ? "2000" : "3000");
		});
	}

	// Partners: the offer and buying it, the invitation tree (levels A/B/C) and its income, company news
	static void partners(Map<String, Route> t) {
		on(t, "partnership/getPartnershipInfo", req -> Store.ok(row("partnership_info", text("partnership_info"), "partnership_price", text("partnership_price"))));
		on(t, "partnership/getPartnerShipInfo", req -> Store.ok(row("fazhanhehuorenpic", text("fazhanhehuorenpic"), "fazhanhehuoren", text("fazhanhehuoren"))));
		on(t, "ping/createPartnershipCharge", req -> {
			if (user(req.uid()) == null || req.getInt("amount", 0) <= 0) {
				return row("res", "3000");
			}
			String no = orderNo();
			Store.insert("partner_orders", "o_id", row("o_orderno", no, "o_u_id", req.uid(), "o_amount", money(req.getInt("amount", 0) / 100.0),
					"o_paymethod", req.get("paymethod"), "o_paid", "0", "o_date", now()));
			return charge(no, req.getInt("amount", 0), req.get("paymethod"));
		});
		on(t, "ping/paySuccessPartnership", req -> {
			Map<String, Object> o = Store.find("partner_orders", "o_orderno", req.get("o_orderno"));
			if (o == null) {
				return Store.ok("3000");
			}
			o.put("o_paid", "1");
			user(str(o, "o_u_id")).put("u_ispartnership", "1");
			return Store.ok("2000");
		});
		on(t, "company/getCompanyNews", req -> Store.page(req, sort(Store.table("company_news"), "c_id")));
		on(t, "partnership/getPartnerShip", req -> Store.page(req, list(invited(req.uid(), req.getInt("type", 0)), u -> {
			Map<String, Object> m = pick(u, "u_id", "u_name", "u_pic", "u_tel");
			m.put("u_yaoqing_father_name", str(Store.find("users", "u_yaoqing_me", str(u, "u_yaoqing_father")), "u_name"));
			return m;
		})));
		on(t, "partnership/getPartnerShipNum", req -> user(req.uid()) == null ? fail("3000") : Store.ok(row("anums", invited(req.uid(), 1).size(),
				"bnums", invited(req.uid(), 2).size(), "cnums", invited(req.uid(), 3).size())));
		on(t, "partnership/getPartnerShipMoney", req -> {
			int level = req.getInt("type", 0);
			List<Map<String, Object>> us = invited(req.uid(), level);
			double rate = level >= 1 && level <= 3 ? new double[] { 0.10, 0.05, 0.02 }[level - 1] : 0;
			double sum = 0;
			for (Map<String, Object> u : us) {
				for (Map<String, Object> o : Store.where("orders", "u_id", str(u, "u_id"))) {
					sum += dec(o.get("amount")) * rate;
				}
			}
			return Store.ok(row("count", us.size(), "money", money(sum)));
		});
	}

	// Shopping cart and checkout: removing cart rows, creating and paying orders
	static void checkout(Map<String, Route> t) {
		on(t, "orders/removeCart", req -> {
			int n = 0;
			for (String id : ids(req.get("c_id"))) {
				n += Store.remove(CART, "c_id", id, "c_u_id", req.uid());
			}
			return Store.ok(n > 0 ? "2000" : "3000");
		});
		on(t, "ping/createCharge", req -> {
			Map<String, Object> u = user(req.uid());
			String[] ids = req.get("ids").split(";"), nums = req.get("nums").split(";"), stands = req.get("stands").split(";", -1);
			if (u == null || req.get("ids").isEmpty() || ids.length != nums.length) {
				return row("res", "3000");
			}
			for (int i = 0; i < ids.length; i++) {
				Map<String, Object> p = Store.find("products", "p_id", ids[i]);
				Map<String, Object> s = specOf(ids[i], spec(stands, i));
				if (p == null || num(nums[i]) <= 0 || num((s != null ? s : p).get("p_stock")) < num(nums[i])) {
					return row("res", "3002");
				}
			}
			String no = orderNo();
			for (int i = 0; i < ids.length; i++) {
				Map<String, Object> p = Store.find("products", "p_id", ids[i]);
				Map<String, Object> s = specOf(ids[i], spec(stands, i));
				for (Map<String, Object> r : s == null ? List.of(p) : List.of(p, s)) {
					add(r, "p_stock", -num(nums[i]));
					add(r, "p_sold", num(nums[i]));
				}
				Store.table("order_items").add(row("orderno", no, "productid", ids[i], "productname", str(p, "p_title"), "indexpic", first(str(p, "p_imgs")),
						"num", num(nums[i]), "price", s == null ? str(p, "p_price1") : str(s, "p_price1"), "stand", spec(stands, i),
						"s_name", s == null ? "" : str(s, "p_name")));
				Store.remove(CART, "c_u_id", req.uid(), "c_p_id", ids[i], "c_s_id", spec(stands, i));
			}
			Map<String, Object> c = Store.find("coupons", "c_id", req.get("couponid"));
			if (c != null && req.uid().equals(c.get("c_u_id"))) {
				c.put("c_isused", "1");
			}
			boolean cash = "5".equals(req.get("paymethod"));
			Store.insert("orders", "o_id", row("orderno", no, "u_id", req.uid(), "amount", money(req.getInt("amount", 0) / 100.0),
					"amountall", money(dec(req.get("amountall"))), "shipfee", req.get("shipfee"), "couponamount", req.get("couponamount"),
					"couponid", req.get("couponid"), "num", req.get("num"), "paymethod", req.get("paymethod"), "order_sta", "0", "commentid", "0",
					"ispay", "0", "paytime", cash ? now() : "", "addtime", now(), "username_get", req.get("username_get"),
					"usertel_get", req.get("usertel_get"), "useraddress_get", req.get("useraddress_get"), "info", req.get("info"),
					"dilivery", "", "diliveryno", ""));
			return cash ? row("state", "true", "res", "2000", "orderNo", no) : charge(no, req.getInt("amount", 0), req.get("paymethod"));
		});
		on(t, "ping/paySuccess", req -> {
			Map<String, Object> o = Store.find("orders", "orderno", req.get("orderno"));
			if (o == null) {
				return Store.ok("3000");
			}
			o.put("ispay", "1");
			o.put("paytime", now());
			return Store.ok("2000");
		});
	}

	// Orders: my orders, detail, delivery, status changes and reviews
	static void orders(Map<String, Route> t) {
		on(t, "orders/getMyOrders", req -> Store.page(req, list(sort(Store.where("orders", "u_id", req.uid()), "o_id"), o -> {
			Map<String, Object> m = pick(o, "orderno", "amount", "num", "paytime", "paymethod", "order_sta", "commentid");
			List<Map<String, Object>> items = Store.where("order_items", "orderno", str(o, "orderno"));
			m.put("indexpic", items.isEmpty() ? "" : abs(str(items.get(0), "indexpic")));
			return m;
		})));
		on(t, "orders/getMyOrderDetail", req -> {
			Map<String, Object> o = Store.find("orders", "orderno", req.get("orderno"));
			if (o == null) {
				return fail("订单不存在");
			}
			Map<String, Object> m = pick(o, "orderno", "order_sta", "paymethod", "commentid", "username_get", "usertel_get", "useraddress_get",
					"info", "amount", "amountall", "shipfee", "couponamount", "addtime", "num");
			m.put("details", list(Store.where("order_items", "orderno", str(o, "orderno")),
					i -> pick(i, "productid", "productname", "indexpic", "num", "price", "s_name", "stand")));
			return Store.ok(m);
		});
		on(t, "orders/getOrderDeliver", req -> {
			Map<String, Object> o = Store.find("orders", "orderno", req.get("orderno"));
			return o == null ? fail("订单不存在") : Store.ok(pick(o, "dilivery", "diliveryno"));
		});
		on(t, "orders/salesReturn", req -> {
			Map<String, Object> o = Store.find("orders", "orderno", req.get("orderno"));
			String to = req.get("order_sta");
			// new status -> the statuses it may follow, and the message shown
			Map<String, String[]> moves = Map.of("4", new String[] { "01", "退货申请已提交" }, "2", new String[] { "1", "已确认收货" });
			if (o == null || !req.uid().equals(o.get("u_id")) || !moves.containsKey(to) || !moves.get(to)[0].contains(str(o, "order_sta"))) {
				return fail("当前订单不能进行此操作");
			}
			o.put("order_sta", to);
			return Store.ok(moves.get(to)[1]);
		});
		on(t, "orders/getOrderProduct", req -> Store.ok(list(Store.where("order_items", "orderno", req.get("orderno")),
				i -> pick(i, "productid", "indexpic"))));
		on(t, "orders/addOrderComm", req -> {
			Map<String, Object> o = Store.find("orders", "orderno", req.get("orderno"));
			if (o == null || !"0".equals(o.get("commentid")) || !req.get("info").trim().startsWith("[")) {
				return Store.ok("3000");
			}
			String first = null;
			for (JsonElement e : JsonParser.parseString(req.get("info")).getAsJsonArray()) {
				JsonObject j = e.getAsJsonObject();
				Function<String, String> f = k -> j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : "";
				Map<String, Object> r = Store.insert(REVIEWS, "c_id", row("c_p_id", f.apply("p_id"), "c_u_id", req.uid(), "c_desc", f.apply("c_desc"),
						"c_star", f.apply("c_star"), "c_img", normAll(f.apply("c_img")), "c_satisfy", f.apply("c_satisfy"), "c_date", now(),
						"c_orderno", str(o, "orderno")));
				first = first == null ? str(r, "c_id") : first;
			}
			if (first == null) {
				return Store.ok("3000");
			}
			o.put("commentid", first);
			o.put("c_star_servs", req.get("c_star_servs"));
			o.put("c_star_dilivery", req.get("c_star_dilivery"));
			return Store.ok("2000");
		});
	}

	// Coupons: usable and past ones, their count, deleting, the new-user gift
	static void coupons(Map<String, Route> t) {
		on(t, "coupon/getMyCouponCurr", req -> Store.page(req, list(filter(Store.where("coupons", "c_u_id", req.uid()), UserRoutes::usable),
				c -> pick(c, "c_id", "c_value1", "c_value2", "c_begin", "c_end"))));
		on(t, "coupon/getMyCouponHis", req -> Store.page(req, list(filter(Store.where("coupons", "c_u_id", req.uid()), c -> !usable(c)),
				c -> pick(c, "c_id", "c_value1", "c_value2", "c_begin", "c_end", "c_isused"))));
		on(t, "coupon/getMyCouponNums", req -> Store.ok(String.valueOf(filter(Store.where("coupons", "c_u_id", req.uid()), UserRoutes::usable).size())));
		on(t, "products/delCoupons", req -> Store.ok(Store.remove("coupons", "c_id", req.get("c_id"), "c_u_id", req.uid()) > 0 ? "2000" : "3000"));
		on(t, "index/getIndexCoupon", req -> {
			Map<String, Object> k = Store.find("coupon_kinds", "k_id", req.get("c_id"));
			if (k == null || user(req.uid()) == null) {
				return Store.ok("3000");
			}
			if (has("coupons", "c_u_id", req.uid(), "c_k_id", str(k, "k_id"))) {
				return Store.ok("3001");
			}
			Calendar end = Calendar.getInstance();
			end.add(Calendar.DAY_OF_MONTH, num(k.get("k_days")));
			Store.insert("coupons", "c_id", row("c_u_id", req.uid(), "c_k_id", str(k, "k_id"), "c_value1", str(k, "c_value1"),
					"c_value2", str(k, "c_value2"), "c_begin", today(), "c_end", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()), "c_isused", "0"));
			return Store.ok("2000");
		});
	}

	// Addresses: list, add, change, delete, choose the default
	static void addresses(Map<String, Route> t) {
		on(t, "address/getAllUserAddressByPages", req -> Store.page(req, Store.where(ADDRESSES, "a_u_id", req.uid())));
		on(t, "address/addUserAddress", req -> {
			if (user(req.uid()) == null || req.get("username").trim().isEmpty() || req.get("usertel").trim().isEmpty()) {
				return Store.ok("3000");
			}
			Store.insert(ADDRESSES, "a_id", address(row("a_u_id", req.uid(), "a_date", now(),
					"a_def", Store.where(ADDRESSES, "a_u_id", req.uid()).isEmpty() ? "1" : "0"), req));
			return Store.ok("2000");
		});
		on(t, "address/changeUserAddress", req -> {
			Map<String, Object> a = myAddress(req);
			if (a == null || req.get("username").trim().isEmpty() || req.get("usertel").trim().isEmpty()) {
				return Store.ok("3000");
			}
			address(a, req);
			return Store.ok("2000");
		});
		on(t, "address/delUserAddress", req -> {
			Map<String, Object> a = myAddress(req);
			if (a == null) {
				return Store.ok("3000");
			}
			Store.remove(ADDRESSES, "a_id", str(a, "a_id"));
			List<Map<String, Object>> rest = Store.where(ADDRESSES, "a_u_id", req.uid());
			if ("1".equals(a.get("a_def")) && !rest.isEmpty()) {
				rest.get(0).put("a_def", "1");
			}
			return Store.ok("2000");
		});
		on(t, "address/setAddressDef", req -> {
			Map<String, Object> a = myAddress(req);
			if (a == null) {
				return Store.ok("3000");
			}
			for (Map<String, Object> r : Store.where(ADDRESSES, "a_u_id", req.uid())) {
				r.put("a_def", r == a ? "1" : "0");
			}
			return Store.ok("2000");
		});
	}

	// Mine: collections, my posts and comments and deleting them, promoted products
	static void mine(Map<String, Route> t) {
		on(t, "users/getMyCollects", req -> {
			boolean posts = "1".equals(req.get("type"));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : sort(filter(Store.where(COLLECTS, "u_id", req.uid()), c -> (posts ? "1" : "2").equals(str(c, "type"))), "id")) {
				Map<String, Object> o = Store.find(posts ? "posts" : "products", posts ? "t_id" : "p_id", str(c, "o_id"));
				if (o != null) {
					out.add(posts ? row("t_id", str(o, "t_id"), "q_title", str(Store.find("circles", "q_id", str(o, "t_q_id")), "q_title"),
							"t_title", str(o, "t_title"), "t_images", pics(str(o, "t_images"), true), "t_q_id", str(o, "t_q_id")) : product(o));
				}
			}
			return Store.page(req, out);
		});
		on(t, "quanzi/getTieZiByMe", req -> Store.page(req, list(newest(Store.where("posts", "t_u_id", req.uid())), p -> {
			Map<String, Object> m = pick(p, "t_id", "t_title", "t_shenhe");
			m.put("date", str(p, "t_date"));
			return m;
		})));
		on(t, "quanzi/getMyComment", req -> Store.page(req, list(sort(Store.where("post_comments", "c_u_id", req.uid()), "c_id"), c -> {
			Map<String, Object> p = Store.find("posts", "t_id", str(c, "c_t_id"));
			Map<String, Object> m = comment(c, req.uid());
			Map<String, Object> out = pick(m, "c_id", "c_desc", "c_date", "c_zans", "u_name", "u_pic");
			out.putAll(row("t_id", str(p, "t_id"), "t_title", str(p, "t_title"), "t_q_id", str(p, "t_q_id"), "t_shenhe", str(p, "t_shenhe"),
					"q_title", str(Store.find("circles", "q_id", str(p, "t_q_id")), "q_title"), "date", str(c, "c_date")));
			return out;
		})));
		on(t, "quanzi/delMyTieZi", req -> {
			int n = 0;
			for (String id : ids(req.get("t_id"))) {
				if (Store.remove("posts", "t_id", id, "t_u_id", req.uid()) > 0) {
					Store.remove("post_comments", "c_t_id", id);
					n++;
				}
			}
			return Store.ok(n > 0 ? "2000" : "3000");
		});
		on(t, "quanzi/delMyTieZiComment", req -> {
			int n = 0;
			for (String id : ids(req.get("c_id"))) {
				n += Store.remove("post_comments", "c_id", id, "c_u_id", req.uid());
			}
			return Store.ok(n > 0 ? "2000" : "3000");
		});
		on(t, "products/getExpandPro", req -> Store.page(req, list(Store.table("expand_products"),
				x -> product(Store.find("products", "p_id", str(x, "p_id"))))));
	}

	// Static text pages: the res string is HTML from the texts table
	static void texts(Map<String, Route> t) {
		String[][] pages = { { "app/getHelpInfo", "help" }, { "app/getAboutUsInfos", "about" }, { "api/getHeibiRule", "heibi_rule" },
				{ "app/getDengJiInfo", "dengji" } };
		for (String[] p : pages) {
			on(t, p[0], req -> Store.ok(text(p[1])));
		}
	}

	// Health: cycle settings and the day diary (period day, mood, pictures and text)
	static void health(Map<String, Route> t) {
		on(t, "menstrue/getMenstrue", req -> {
			Map<String, Object> m = Store.find("menstrue", "m_u_id", req.uid());
			return m != null ? Store.ok(pick(m, "m_id", "m_mensdays", "m_cycledays", "m_lastdate")) : fail("您未设置过");
		});
		on(t, "menstrue/setMenstrue", req -> cycle(req, req.get("m_lastdate")));
		on(t, "menstrue/changeMenstrue", req -> cycle(req, null));
		// diary type -> its fields and their empty values
		Map<String, String[]> types = Map.of("1", new String[] { "d_come", "0" }, "2", new String[] { "d_oo", "0" },
				"3", new String[] { "d_imgs", "", "d_diary", "" });
		on(t, "diary/getDiaryByDay", req -> {
			Map<String, Object> d = diary(req.uid(), req.get("d_date"), false);
			Map<String, Object> m = d != null ? Store.copy(d)
					: row("d_id", "0", "d_u_id", req.uid(), "d_date", req.get("d_date"), "d_come", "0", "d_oo", "0", "d_imgs", "", "d_diary", "");
			m.put("d_imgs", pics(str(m, "d_imgs"), false));
			return Store.ok(m);
		});
		on(t, "diary/addDiary", req -> {
			String[] f = types.get(req.get("type"));
			if (f == null || user(req.uid()) == null || !req.get("d_date").matches("\\d{4}-\\d{2}-\\d{2}")
					|| "1".equals(req.get("type")) && !req.get("d_come").matches("[01]") || "2".equals(req.get("type")) && !req.get("d_oo").matches("[0-3]")) {
				return Store.ok("3000");
			}
			Map<String, Object> d = diary(req.uid(), req.get("d_date"), true);
			for (int i = 0; i < f.length; i += 2) {
				d.put(f[i], "d_imgs".equals(f[i]) ? normAll(req.get(f[i])) : req.get(f[i]));
			}
			return Store.ok("2000");
		});
		on(t, "diary/delDiary", req -> {
			String[] f = types.get(req.get("type"));
			Map<String, Object> d = diary(req.uid(), req.get("d_date"), false);
			if (f == null || d == null) {
				return fail("3000");
			}
			for (int i = 0; i < f.length; i += 2) {
				d.put(f[i], f[i + 1]);
			}
			return Store.ok("2000");
		});
	}

	// Uploads (post, review, avatar and diary pictures): keep the one file part and answer its relative path
	static void uploads(Map<String, Route> t) {
		for (String key : new String[] { "quanzi/upPic", "users/upPic", "diary/upPic" }) {
			on(t, key, req -> {
				if (req.files.isEmpty()) {
					throw new IllegalArgumentException("no file in the upload");
				}
				return row("state", "true", "res", rel(StubServer.keep(req.files.values().iterator().next())));
			});
		}
	}

	// ---- shapes of items

	/** A POST item: the post with its author, counts, absolute pictures and display date. */
	static Map<String, Object> post(Map<String, Object> p) {
		Map<String, Object> m = Store.copy(p);
		Map<String, Object> u = user(str(p, "t_u_id"));
		m.put("u_name", u == null ? "匿名用户" : str(u, "u_name"));
		m.put("u_level", u == null ? "1" : str(u, "u_level"));
		m.put("u_sex", u == null ? "2" : str(u, "u_sex"));
		m.put("u_pic", u == null ? Store.PIC + "anonymous.png" : abs(str(u, "u_pic")));
		m.put("t_images", pics(str(p, "t_images"), true));
		m.put("t_num_pinglun", String.valueOf(Store.where("post_comments", "c_t_id", str(p, "t_id")).size()));
		m.put("t_num_dashang", String.valueOf(rewarders(str(p, "t_id")).size()));
		m.put("date", str(p, "t_date"));
		return m;
	}

	/** A comment of a post, with its author, likes (and whether the viewer likes it) and its replies. */
	static Map<String, Object> comment(Map<String, Object> c, String viewer) {
		Map<String, Object> u = user(str(c, "c_u_id"));
		String id = str(c, "c_id");
		return row("c_id", id, "u_id", str(c, "c_u_id"), "u_name", u == null ? "匿名用户" : str(u, "u_name"),
				"u_pic", u == null ? Store.PIC + "anonymous.png" : abs(str(u, "u_pic")), "u_sex", u == null ? "2" : str(u, "u_sex"),
				"c_desc", str(c, "c_desc"), "c_date", str(c, "c_date"), "c_date_mill", str(c, "c_date_mill"), "c_img", pics(str(c, "c_img"), true),
				"c_zans", Store.where("comment_zans", "c_id", id).size(), "isClicked", has("comment_zans", "c_id", id, "u_id", viewer) ? "1" : "0",
				"reply", row("listCommentReply", list(Store.where("post_replies", "r_c_id", id), UserRoutes::reply)));
	}

	static Map<String, Object> reply(Map<String, Object> r) {
		return row("c_desc", str(r, "c_desc"), "c_date", str(r, "c_date"), "u_name", str(user(str(r, "r_u_id")), "u_name"));
	}

	/** The users who rewarded a post, latest first, each with the sum they gave. */
	static List<Map<String, Object>> rewarders(String tid) {
		Map<String, Map<String, Object>> by = new LinkedHashMap<>();
		for (Map<String, Object> d : sort(Store.where("post_rewards", "d_t_id", tid), "d_id")) {
			Map<String, Object> u = user(str(d, "d_u_id"));
			if (u != null) {
				add(by.computeIfAbsent(str(u, "u_id"), k -> row("u_id", k, "u_name", str(u, "u_name"), "u_pic", abs(str(u, "u_pic")), "d_nums", "0")),
						"d_nums", num(d.get("d_nums")));
			}
		}
		return new ArrayList<>(by.values());
	}

	/** CIRCLE items, with iscollect for the asking user and numsTieZi. */
	static List<Map<String, Object>> circles(Req req, List<Map<String, Object>> qs) {
		return list(qs, q -> {
			Map<String, Object> m = Store.copy(q);
			m.put("iscollect", has("circle_follows", "u_id", req.uid(), "q_id", str(q, "q_id")) ? "1" : "0");
			m.put("numsTieZi", String.valueOf(Store.where("posts", "t_q_id", str(q, "q_id")).size()));
			return m;
		});
	}

	/** The P-item of a product. */
	static Map<String, Object> product(Map<String, Object> p) {
		Map<String, Object> m = pick(p, "p_id", "p_title", "p_imgs", "p_price1", "p_price2", "p_sold");
		m.put("p_imgs", first(str(m, "p_imgs")));
		return m;
	}

	/** A public profile, with secret or unset fields as the codes 3000 / 3001. */
	static Object person(Map<String, Object> u) {
		if (u == null) {
			return fail("用户不存在");
		}
		Map<String, Object> m = pick(u, "u_id", "u_tel", "u_name", "u_pic", "u_sex", "u_constellation", "u_level", "u_heibi");
		for (String k : new String[] { "u_age", "u_sexual", "u_marriage", "u_location" }) {
			String v = str(u, k);
			m.put(k, "1".equals(u.get(k + "_secrecy")) ? "3000" : v.isEmpty() || "0".equals(v) ? "3001" : v);
		}
		m.put("u_nums_guanzhu", String.valueOf(Store.where("follows", "u_id", str(u, "u_id")).size()));
		m.put("u_nums_fensi", String.valueOf(Store.where("follows", "u_other", str(u, "u_id")).size()));
		m.put("u_nums_tiezi", String.valueOf(Store.where("posts", "t_u_id", str(u, "u_id")).size()));
		return Store.ok(m);
	}

	/** Rows of the users that the follow rows point at through key, with their latest post title. */
	static List<Map<String, Object>> fans(List<Map<String, Object>> follows, String key) {
		return list(follows, f -> {
			Map<String, Object> m = pick(user(str(f, key)), "u_id", "u_name", "u_pic", "u_login_date");
			List<Map<String, Object>> ps = newest(Store.where("posts", "t_u_id", str(f, key)));
			m.put("t_title", ps.isEmpty() ? "" : str(ps.get(0), "t_title"));
			return m;
		});
	}

	static Object myRank(Req req, String key) {
		Map<String, Object> u = user(req.uid());
		if (u == null) {
			return fail("3000");
		}
		return Store.ok(row("u_pic", rel(str(u, "u_pic")), "u_name", str(u, "u_name"), key, str(u, key), "rownum", sort(users(), key).indexOf(u) + 1));
	}

	static Object report(Req req, String key, String value, boolean known) {
		if (user(req.uid()) == null || value.isEmpty() || !known) {
			return Store.ok("3000");
		}
		Store.insert("reports", "r_id", row("u_id", req.uid(), key, value, "r_type", req.get("r_type"), "r_date", now()));
		return Store.ok("2000");
	}

	static Map<String, Object> address(Map<String, Object> a, Req req) {
		for (String k : new String[] { "username", "usertel", "citys", "address" }) {
			a.put("a_" + k, req.get(k).trim());
		}
		return a;
	}

	static Map<String, Object> myAddress(Req req) {
		Map<String, Object> a = Store.find(ADDRESSES, "a_id", req.get("a_id"));
		return a != null && req.uid().equals(a.get("a_u_id")) ? a : null;
	}

	static Object cycle(Req req, String lastdate) {
		String uid = req.get("m_u_id").isEmpty() ? req.uid() : req.get("m_u_id");
		if (user(uid) == null || req.getInt("m_mensdays", 0) <= 0 || req.getInt("m_cycledays", 0) <= 0
				|| lastdate != null && !lastdate.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return Store.ok("3000");
		}
		Map<String, Object> m = Store.find("menstrue", "m_u_id", uid);
		if (m == null) {
			m = Store.insert("menstrue", "m_id", row("m_u_id", uid, "m_lastdate", today()));
		}
		m.put("m_mensdays", String.valueOf(req.getInt("m_mensdays", 0)));
		m.put("m_cycledays", String.valueOf(req.getInt("m_cycledays", 0)));
		if (lastdate != null) {
			m.put("m_lastdate", lastdate);
		}
		return Store.ok("2000");
	}

	/** The user's diary row of a day; with create, a new empty one when there is none. */
	static Map<String, Object> diary(String uid, String date, boolean create) {
		List<Map<String, Object>> d = filter(Store.where("diary", "d_u_id", uid), r -> date.equals(r.get("d_date")));
		if (!d.isEmpty() || !create) {
			return d.isEmpty() ? null : d.get(0);
		}
		return Store.insert("diary", "d_id", row("d_u_id", uid, "d_date", date, "d_come", "0", "d_oo", "0", "d_imgs", "", "d_diary", ""));
	}

	static boolean usable(Map<String, Object> c) {
		return "0".equals(c.get("c_isused")) && str(c, "c_end").compareTo(today()) >= 0;
	}

	/** The spec row of the product with that id, or null. */
	static Map<String, Object> specOf(String pid, String specId) {
		Map<String, Object> s = Store.find(SPECS, "s_id", specId);
		return s != null && pid.equals(s.get("s_p_id")) ? s : null;
	}

	static String spec(String[] stands, int i) {
		return i < stands.length ? stands[i].trim() : "";
	}

	/** A stand-in Ping++ charge for an order; the payment stand-in only reads orderNo. */
	static Map<String, Object> charge(String no, int cents, String paymethod) {
		return row("id", "ch_" + no, "object", "charge", "orderNo", no, "order_no", no, "amount", cents,
				"channel", "4".equals(paymethod) ? "wx" : "alipay", "currency", "cny", "paid", "false");
	}

	// ---- users, points and levels

	/** The user row, with missing profile fields filled in; null for a guest or unknown id. */
	static Map<String, Object> user(String id) {
		Map<String, Object> u = Store.find("users", "u_id", id);
		if (u != null) {
			USER_DEFAULTS.forEach(u::putIfAbsent);
			u.putIfAbsent("u_yaoqing_me", "YQ" + "0000".substring(Math.min(4, id.length())) + id);
		}
		return u;
	}

	static List<Map<String, Object>> users() {
		return list(Store.table("users"), u -> user(str(u, "u_id")));
	}

	/** The users that uid invited, directly (level 1) or through 1 or 2 others (levels 2, 3). */
	static List<Map<String, Object>> invited(String uid, int level) {
		List<Map<String, Object>> layer = new ArrayList<>();
		if (user(uid) == null || level < 1 || level > 3) {
			return layer;
		}
		layer.add(user(uid));
		for (int i = 0; i < level; i++) {
			Set<String> codes = layer.stream().map(u -> str(u, "u_yaoqing_me")).collect(Collectors.toSet());
			layer = filter(users(), u -> codes.contains(str(u, "u_yaoqing_father")));
		}
		return layer;
	}

	/** Adds points (negative to spend) and writes the history row. */
	static void points(Map<String, Object> u, int n, String info) {
		add(u, "u_heibi", n);
		Store.insert("heibi", "h_id", row("h_u_id", str(u, "u_id"), "h_nums", (n > 0 ? "+" : "") + n, "h_date", now(), "h_info", info));
	}

	/** Adds experience and sets the level that it reaches. */
	static void exp(Map<String, Object> u, int n) {
		add(u, "u_jingyan", n);
		u.put("u_level", str(level(num(u.get("u_jingyan"))), "levelno"));
	}

	/** The highest level whose nummin the experience reaches. */
	static Map<String, Object> level(int exp) {
		Map<String, Object> best = row("levelno", "1", "levelname", "", "levelinfo", "", "nummin", "0");
		for (Map<String, Object> l : Store.table("levels")) {
			if (num(l.get("nummin")) <= exp && num(l.get("levelno")) >= num(best.get("levelno"))) {
				best = l;
			}
		}
		return best;
	}

	// ---- codes, pictures, numbers and small table helpers

	static String code(String tel, String kind) {
		Store.remove("auth_codes", "tel", tel, "kind", kind);
		String c = String.format("%06d", RANDOM.nextInt(1000000));
		Store.table("auth_codes").add(row("tel", tel, "kind", kind, "code", c));
		return c;
	}

	/** Whether the code is the one last sent for this phone and purpose; a right code is used up. */
	static boolean codeOk(String tel, String kind, String code) {
		return !code.isEmpty() && Store.remove("auth_codes", "tel", tel, "kind", kind, "code", code.trim()) > 0;
	}

	/** {"state":"false","res":res}: what the callers treat as a failure. */
	static Map<String, Object> fail(Object res) {
		Map<String, Object> m = Store.ok(res);
		m.put("state", "false");
		return m;
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}

	static String orderNo() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + SEQ.incrementAndGet();
	}

	static String text(String key) {
		return str(Store.find("texts", "k", key), "v");
	}

	/** An absolute picture URL: relative paths are under BASE. */
	static String abs(String path) {
		return path.isEmpty() || path.startsWith("http") ? path : BASE + path.replaceFirst("^/+", "");
	}

	/** The path of a URL without its scheme and host, for the fields the client prefixes itself. */
	static String rel(String url) {
		return url.replaceFirst("^https?://[^/]+/", "");
	}

	/** A picture as stored: from "files/" or "pic/" on (whatever prefix it came with), a bare name under files/. */
	static String norm(String p) {
		p = p.trim();
		for (String dir : new String[] { "files/", "pic/" }) {
			if (p.contains(dir)) {
				return p.substring(p.indexOf(dir));
			}
		}
		return p.isEmpty() || p.contains("/") ? p : "files/" + p;
	}

	static String normAll(String list) {
		return Arrays.stream(list.split(";")).map(UserRoutes::norm).filter(s -> !s.isEmpty()).collect(Collectors.joining(";"));
	}

	/** A ;-list of pictures made absolute, with or without the trailing ";". */
	static String pics(String list, boolean trailing) {
		String s = Arrays.stream(list.split(";")).map(String::trim).filter(x -> !x.isEmpty()).map(UserRoutes::abs).collect(Collectors.joining(";"));
		return s.isEmpty() || !trailing ? s : s + ";";
	}

	static String first(String list) {
		return list.split(";")[0].trim();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static int num(Object v) {
		return (int) dec(v);
	}

	static double dec(Object v) {
		try {
			return Double.parseDouble(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static void add(Map<String, Object> row, String key, int n) {
		row.put(key, String.valueOf(num(row.get(key)) + n));
	}

	static String str(Map<String, Object> row, String key) {
		return Store.str(row, key);
	}

	/** The ids of a ,-list ("12,15," too). */
	static List<String> ids(String csv) {
		return Arrays.stream(csv.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
	}

	/** A row of the given keys and values; numbers become strings, nested lists and maps stay. */
	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			m.put((String) kv[i], v == null ? "" : v instanceof Number ? String.valueOf(v) : v);
		}
		return m;
	}

	static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The given keys of a row ("" for missing ones), with *pic keys made absolute. */
	static Map<String, Object> pick(Map<String, Object> r, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys) {
			m.put(k, k.endsWith("pic") ? abs(str(r, k)) : str(r, k));
		}
		return m;
	}

	/** Whether some row of the table holds all the key/value pairs. */
	static boolean has(String table, String... kv) {
		return Store.table(table).stream().anyMatch(r -> {
			for (int i = 0; i < kv.length; i += 2) {
				if (!kv[i + 1].equals(r.get(kv[i]))) {
					return false;
				}
			}
			return true;
		});
	}

	/** The rows mapped through f, leaving out nulls. */
	static List<Map<String, Object>> list(List<Map<String, Object>> rows, Function<Map<String, Object>, Map<String, Object>> f) {
		return rows.stream().map(f).filter(r -> r != null).collect(Collectors.toList());
	}

	static List<Map<String, Object>> filter(List<Map<String, Object>> rows, Predicate<Map<String, Object>> p) {
		return rows.stream().filter(p).collect(Collectors.toList());
	}

	/** The rows by a numeric key, highest first (stable). */
	static List<Map<String, Object>> sort(List<Map<String, Object>> rows, String key) {
		List<Map<String, Object>> out = new ArrayList<>(rows);
		out.sort(Comparator.comparingDouble((Map<String, Object> r) -> dec(r.get(key))).reversed());
		return out;
	}

	static List<Map<String, Object>> newest(List<Map<String, Object>> posts) {
		return sort(posts, "t_id");
	}
}
