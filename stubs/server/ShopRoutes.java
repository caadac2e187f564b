// Backend stand-in (not part of the app): the shop's endpoints (home, catalogue,
// product page, finds, messages, feedback), answered from the Store.
package server;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class ShopRoutes {
	/** Where relative picture and upload paths live. */
	static final String HOST = "http://shop.example/";
	/** Tables that UserRoutes reads or writes as well. */
	static final String CART = "cart", COLLECTS = "collects", ADDRESSES = "addresses", REVIEWS = "reviews", SPECS = "specs";
	/** How far away (metres) another user still counts as nearby. */
	static final int NEAR = 50000;

	static void register(Map<String, Route> t) {
		home(t);
		themes(t);
		catalogue(t);
		productPage(t);
		trials(t);
		finds(t);
		messages(t);
		feedback(t);
		account(t);
		sharePages(t);
	}

	/** Registers a route that runs holding the Store's lock (answers read and change shared rows). */
	static void on(Map<String, Route> t, String key, Route r) {
		t.put(key, req -> {
			synchronized (Store.class) {
				return r.handle(req);
			}
		});
	}

	// Home page: hot categories, recommended posts, flash-sale banner, theme tiles, promo tiles, featured blocks
	static void home(Map<String, Route> t) {
		on(t, "products/getProductCategorys", req -> Store.page(req, categories(c -> "1".equals(c.get("c_ishot")) && !"0".equals(c.get("c_c_id")))));
		on(t, "index/getIndexCommTZ", req -> Store.page(req, list(Store.where("posts", "t_tuijian", "1"),
				p -> row("t_id", str(p, "t_id"), "t_title", str(p, "t_title"), "t_images", abs(first(str(p, "t_images")))))));
		on(t, "index/getIndexSale", req -> {
			List<Map<String, Object>> s = sales();
			return s.isEmpty() ? fail("") : Store.ok(pick(s.get(0), "s_id", "s_pic", "s_title", "s_begin", "s_end"));
		});
		on(t, "index/getThreeModel", req -> Store.page(req, list(Store.table("themes"), x -> pick(x, "t_id", "t_pic", "t_name", "t_info"))));
		on(t, "index/getHeiXiuHeiModel", req -> Store.ok(row("dates", tiles("hxh", null))));
		on(t, "index/getHotSubjectModel", req -> Store.ok(row("dates", tiles("rmzt", null),
				"prodates", items(top(sort(Store.table("products"), "p_sold", true), 3)))));
		on(t, "index/getIndexModelTop", req -> {
			Map<String, Object> b = Store.find("index_blocks", "b_place", "top");
			return b == null ? fail("") : Store.ok(block(b, false));
		});
		on(t, "index/getIndexModelFoot", req -> Store.page(req, list(Store.where("index_blocks", "b_place", "foot"), b -> block(b, true))));
		// the products behind a promo tile (home tiles, hot topics, featured blocks), by its i_id
		for (String key : new String[] { "index/getMoreHeiXiuHei", "index/getMoreProIndex", "index/getMoreHotSubject" }) {
			on(t, key, productsOf("index_tiles", "i_id", "i_p_ids"));
		}
	}

	// Theme pages behind the three home tiles: a theme's series and their products
	static void themes(Map<String, Route> t) {
		on(t, "index/getAllLiaoMei", req -> {
			Map<String, Object> th = theme(req.get("t_id"), "liaomei");
			if (th == null) {
				return fail("");
			}
			Map<String, Object> res = pick(th, "t_pic_in1", "t_pic_in2");
			res.put("Listdates", list(series(th), s -> {
				Map<String, Object> m = pick(s, "b_id", "b_name", "b_info", "b_pic", "b_pic1", "b_pic2", "b_pic3", "b_pic4");
				m.put("pros", items(products(str(s, "b_p_ids"))));
				return m;
			}));
			return Store.ok(res);
		});
		on(t, "index/getAllChuSum", req -> Store.page(req, list(series(theme("", "chusum")), s -> seriesItem(s, "p_id"))));
		on(t, "index/getAllWomenSers", req -> Store.page(req, list(series(theme("", "women")), s -> seriesItem(s, "i_p_ids"))));
		on(t, "index/getMoreProIndexFromTop", req -> {
			StringBuilder ids = new StringBuilder();
			for (Map<String, Object> s : series(theme(req.get("t_id"), null))) {
				ids.append(str(s, "b_p_ids")).append(',');
			}
			return Store.page(req, items(products(ids.toString())));
		});
		for (String key : new String[] { "index/getMoreChuSumProIndex", "index/getMoreWomenProIndex" }) {
			on(t, key, productsOf("series", "b_id", "b_p_ids"));
		}
	}

	// Catalogue: categories, brands, fixed channels, search, the filtered category list, flash sales
	static void catalogue(Map<String, Route> t) {
		on(t, "products/getAllCategorys", req -> Store.page(req, categories(c -> "0".equals(c.get("c_c_id")))));
		on(t, "products/getProductCategorys2", req -> Store.page(req, categories(c -> req.get("c_id").equals(c.get("c_c_id")))));
		on(t, "products/getBrands", req -> Store.page(req, list(filter(Store.table("brands"), b -> "1".equals(b.get("b_isshow"))),
				b -> pick(b, "b_id", "b_name", "b_pic", "b_sort", "b_isshow", "b_date"))));
		on(t, "products/getProductsByTop", req -> Store.page(req, items(filter(Store.table("products"), p -> ids(str(p, "p_tops")).contains(req.get("t_id"))))));
		on(t, "products/getProductsByBrand", req -> Store.page(req, items(Store.where("products", "b_id", req.get("b_id")))));
		on(t, "products/getProductsBySearch", req -> {
			String k = req.get("keys").trim().toLowerCase(Locale.ROOT);
			List<Map<String, Object>> ps = filter(Store.table("products"),
					p -> !k.isEmpty() && (str(p, "p_title") + " " + str(p, "p_keys")).toLowerCase(Locale.ROOT).contains(k));
			if (!ps.isEmpty() && req.getInt("pageCurrent", 1) <= 1) {
				Map<String, Object> hot = Store.find("hot_keys", "k_keys", req.get("keys").trim());
				if (hot == null) {
					Store.insert("hot_keys", "k_id", row("k_keys", req.get("keys").trim(), "k_count", "1"));
				} else {
					hot.put("k_count", String.valueOf(num(hot.get("k_count")) + 1));
				}
			}
			return Store.page(req, items(ps));
		});
		on(t, "products/getHotSearchKeys", req -> Store.ok(list(top(sort(Store.table("hot_keys"), "k_count", true), 10), k -> pick(k, "k_id", "k_keys"))));
		on(t, "products/getProductsByCategory", req -> {
			String c = req.get("c_id"), from = req.get("pricestart"), to = req.get("priceend");
			List<Map<String, Object>> ps = filter(Store.table("products"), p -> (any(c, p.get("c_id")) || any(c, p.get("c_id2")))
					&& any(req.get("c_id2"), p.get("c_id2")) && any(req.get("b_id"), p.get("b_id"))
					&& (from.isEmpty() || dec(p.get("p_price1")) >= dec(from)) && (to.isEmpty() || dec(p.get("p_price1")) < dec(to)));
			// sort: 1 best-selling, 2 newest, 3 price up, 4 price down, else as listed
			switch (req.get("sort")) {
			case "1":
				ps = sort(ps, "p_sold", true);
				break;
			case "2":
				ps = sort(ps, "p_id", true);
				break;
			case "3":
				ps = sort(ps, "p_price1", false);
				break;
			case "4":
				ps = sort(ps, "p_price1", true);
				break;
			default:
			}
			return Store.page(req, items(ps));
		});
		// the current session: the one running now, else the next one (the screen counts down to one session only)
		on(t, "products/getProductsBySale", req -> Store.ok(list(current(sales()), s -> {
			Map<String, Object> m = pick(s, "s_id", "s_title", "s_begin", "s_end", "s_begin_date", "s_end_date", "s_p_ids");
			m.put("products", list(products(str(s, "s_p_ids")), p -> {
				Map<String, Object> x = pick(p, "p_id", "p_title", "p_price1", "p_price2", "p_sold", "p_stock");
				x.put("p_imgs", abs(first(str(p, "p_imgs"))));
				return x;
			}));
			return m;
		})));
	}

	// Product page: detail, favourites, cart, review statistics and reviews
	static void productPage(Map<String, Route> t) {
		on(t, "products/getProductsDesc", req -> {
			Map<String, Object> p = Store.find("products", "p_id", req.get("p_id"));
			if (p == null) {
				return fail("");
			}
			String id = str(p, "p_id");
			List<Map<String, Object>> rs = reviewsOf(id);
			List<Map<String, Object>> specs = list(Store.where(SPECS, "s_p_id", id), s -> pick(s, "s_id", "p_name", "p_price1", "p_price2", "p_stock", "p_sold"));
			if (specs.isEmpty()) {
				// a product without specs is sold as one plain spec
				specs.add(row("s_id", "", "p_name", str(p, "p_title"), "p_price1", str(p, "p_price1"), "p_price2", str(p, "p_price2"),
						"p_stock", str(p, "p_stock"), "p_sold", str(p, "p_sold")));
			}
			Map<String, Object> m = pick(p, "p_id", "p_title", "p_title_info", "p_desc", "p_postage", "p_gift", "p_price1", "p_price2", "p_sold", "p_stock");
			m.put("isCollected", has(COLLECTS, "u_id", req.uid(), "type", "2", "o_id", id) ? "1" : "0");
			m.put("p_baoyouzhuanqu", or(str(p, "p_baoyouzhuanqu"), "0"));
			m.put("p_avg_comment", avg(rs));
			m.put("p_num_comment", String.valueOf(rs.size()));
			m.put("p_imgs", pics(str(p, "p_imgs")));
			m.put("listProducts", items(top(sort(filter(Store.where("products", "c_id", str(p, "c_id")), x -> x != p), "p_sold", true), 6)));
			m.put("listComments", list(top(rs, 3), ShopRoutes::review));
			m.put("proStand", specs);
			return Store.ok(m);
		});
		on(t, "products/addProductsCollect", req -> {
			String id = req.get("p_id");
			if (user(req.uid()) == null || Store.find("products", "p_id", id) == null) {
				return Store.ok("3002");
			}
			if (has(COLLECTS, "u_id", req.uid(), "type", "2", "o_id", id)) {
				return Store.ok("3001");
			}
			Store.insert(COLLECTS, "id", row("u_id", req.uid(), "type", "2", "o_id", id));
			return Store.ok("2000");
		});
		on(t, "products/removeCollect", req -> {
			int n = 0;
			for (String id : ids(req.get("o_id"))) {
				n += Store.remove(COLLECTS, "u_id", req.uid(), "type", req.get("type"), "o_id", id);
			}
			return Store.ok(n > 0 ? "2000" : "3002");
		});
		on(t, "orders/addToCart", req -> {
			Map<String, Object> p = Store.find("products", "p_id", req.get("p_id"));
			Map<String, Object> s = Store.find(SPECS, "s_id", req.get("s_id"));
			int n = req.getInt("nums", 0);
			if (user(req.uid()) == null || p == null || n <= 0 || s != null && !str(p, "p_id").equals(s.get("s_p_id"))) {
				return Store.ok("3000");
			}
			List<Map<String, Object>> same = filter(Store.where(CART, "c_u_id", req.uid()),
					c -> str(p, "p_id").equals(c.get("c_p_id")) && req.get("s_id").equals(str(c, "c_s_id")));
			int have = same.isEmpty() ? 0 : num(same.get(0).get("nums"));
			if (have + n > num((s == null ? p : s).get("p_stock"))) {
				return Store.ok("3001");
			}
			if (same.isEmpty()) {
				Store.insert(CART, "c_id", row("c_u_id", req.uid(), "c_p_id", str(p, "p_id"), "c_s_id", req.get("s_id"), "nums", n));
			} else {
				same.get(0).put("nums", String.valueOf(have + n));
			}
			return Store.ok("2000");
		});
		on(t, "orders/getMyCart", req -> Store.page(req, list(sort(Store.where(CART, "c_u_id", req.uid()), "c_id", false), ShopRoutes::cartRow)));
		on(t, "ping/getGoodsNums", req -> {
			List<Map<String, Object>> rs = reviewsOf(req.get("p_id"));
			Map<String, Object> m = row("p_avg_comment", avg(rs), "allcomments", rs.size(), "has_pic", filter(rs, r -> !str(r, "c_img").isEmpty()).size());
			for (String k : new String[] { "1", "2", "3" }) {
				m.put("c_satisfy" + k, String.valueOf(filter(rs, r -> k.equals(r.get("c_satisfy"))).size()));
			}
			return Store.ok(m);
		});
		on(t, "products/getCommentsByPid", req -> {
			// type: 1 all, 2 with pictures, 3/4/5 the satisfaction buckets 1/2/3; the more-reviews screen sends no pageSize
			req.params.putIfAbsent("pageSize", "30");
			String type = req.get("type");
			return Store.page(req, list(filter(reviewsOf(req.get("p_id")), r -> "2".equals(type) ? !str(r, "c_img").isEmpty()
					: type.matches("[345]") ? String.valueOf(num(type) - 2).equals(r.get("c_satisfy")) : true), ShopRoutes::review));
		});
	}

	// Free trial: trial products, their rules, applying (costs points) and the user's applications
	static void trials(Map<String, Route> t) {
		on(t, "products/getAllFreeProducts", req -> Store.page(req, list(Store.table("trials"), ShopRoutes::trial)));
		on(t, "products/getFreeProductsDesc", req -> {
			Map<String, Object> x = Store.find("trials", "p_id", req.get("p_id"));
			if (x == null) {
				return fail("");
			}
			Map<String, Object> m = trial(x);
			m.put("p_desc", str(x, "p_desc"));
			return Store.ok(m);
		});
		on(t, "ejiale/getProductsFree", req -> {
			String rules = str(Store.find("texts", "k", "free_rules"), "v");
			return rules.isEmpty() ? fail("") : Store.ok(rules);
		});
		on(t, "products/applyFreeProducts", req -> {
			Map<String, Object> u = user(req.uid());
			Map<String, Object> x = Store.find("trials", "p_id", req.get("p_id"));
			if (u == null || x == null || !"01".contains(str(x, "p_free_type")) || secondsLeft(x) <= 0
					|| req.get("o_get_uname").trim().isEmpty() || req.get("o_get_tel").trim().isEmpty() || req.get("o_address").trim().isEmpty()) {
				return Store.ok("3000");
			}
			if (has("trial_applies", "o_u_id", req.uid(), "o_p_id", str(x, "p_id"))) {
				return Store.ok("3002");
			}
			int cost = num(x.get("p_heibi"));
			if (num(u.get("u_heibi")) < cost) {
				return Store.ok("3001");
			}
			points(u, -cost, "申请试用：" + str(x, "p_title"));
			Store.insert("trial_applies", "o_id", row("o_u_id", req.uid(), "o_p_id", str(x, "p_id"), "o_info", req.get("o_info"),
					"o_get_uname", req.get("o_get_uname"), "o_get_tel", req.get("o_get_tel"), "o_citys", req.get("o_citys"),
					"o_address", req.get("o_address"), "o_heibi", cost, "o_type", "0", "o_date", now()));
			return Store.ok("2000");
		});
		on(t, "products/getMyAllFreeProducts", req -> Store.page(req, list(sort(filter(Store.where("trial_applies", "o_u_id", req.uid()),
				a -> req.get("o_type").matches("|-1") || req.get("o_type").equals(a.get("o_type"))), "o_id", true),
				a -> trial(Store.find("trials", "p_id", str(a, "o_p_id"))))));
		on(t, "products/remove", req -> Store.ok(Store.remove("trial_applies", "o_u_id", req.uid(), "o_p_id", req.get("p_id")) > 0 ? "2000" : "3000"));
	}

	// Discovery feed: types, finds, tipping the author, comments and their likes
	static void finds(Map<String, Route> t) {
		on(t, "finds/getFindTypes", req -> Store.ok(list(Store.table("find_types"), x -> pick(x, "t_id", "t_name"))));
		on(t, "finds/getAllFindByType", req -> Store.page(req, list(sort(Store.where("finds", "f_t_id", req.get("f_t_id")), "f_id", true), ShopRoutes::find)));
		on(t, "finds/getHotFinds", req -> Store.page(req, list(sort(Store.where("finds", "f_hot", "1"), "f_id", true), ShopRoutes::find)));
		on(t, "finds/getFindByFid", req -> {
			Map<String, Object> f = Store.find("finds", "f_id", req.get("f_id"));
			if (f == null) {
				return fail("");
			}
			Map<String, Object> m = find(f);
			m.put("f_info", str(f, "f_info"));
			return Store.ok(m);
		});
		on(t, "finds/findDaShang", req -> {
			Map<String, Object> u = user(req.uid());
			Map<String, Object> f = Store.find("finds", "f_id", req.get("t_id"));
			Map<String, Object> author = f == null ? null : user(str(f, "f_m_id"));
			int d = (int) dec(req.get("d_nums"));
			// 1000: cannot tip (guest, unknown find, own find); 3000: failed; 4000: too few points, the app's "您的余额不足"
			// (ConnectWeb's 4000 logout cannot toast from the worker thread), as quanzi/tieZiDaShang
			if (u == null || author == null || u == author) {
				return Store.ok("1000");
			}
			if (d <= 0) {
				return Store.ok("3000");
			}
			if (num(u.get("u_heibi")) < d) {
				return Store.ok("4000");
			}
			points(u, -d, "打赏发现：" + str(f, "f_title"));
			points(author, d, "发现获得打赏：" + str(f, "f_title"));
			return Store.ok("2000");
		});
		on(t, "finds/getFindComment", req -> Store.page(req, list(sort(Store.where("find_comments", "c_t_id", req.get("t_id")), "c_id", false), c -> {
			Map<String, Object> u = user(str(c, "c_u_id"));
			String id = str(c, "c_id");
			return row("c_id", id, "c_desc", str(c, "c_desc"), "c_u_id", str(c, "c_u_id"), "u_name", u == null ? "匿名用户" : str(u, "u_name"),
					"u_pic", u == null ? Store.PIC + "anonymous.png" : abs(str(u, "u_pic")), "u_sex", u == null ? "2" : or(str(u, "u_sex"), "2"),
					"date", date((long) dec(c.get("c_date_mill"))), "c_date_mill", str(c, "c_date_mill"),
					"c_img", pics(str(c, "c_img")), "c_zans", Store.where("find_zans", "c_id", id).size(),
					"isClicked", has("find_zans", "c_id", id, "u_id", req.uid()) ? "1" : "0");
		})));
		on(t, "finds/addFindComment", req -> {
			if (user(req.uid()) == null || Store.find("finds", "f_id", req.get("t_id")) == null
					|| req.get("c_desc").trim().isEmpty() && req.get("c_img").replace(";", "").trim().isEmpty()) {
				return Store.ok("3000");
			}
			Store.insert("find_comments", "c_id", row("c_t_id", req.get("t_id"), "c_u_id", req.uid(), "c_desc", req.get("c_desc"),
					"c_img", String.join(";", ids(req.get("c_img").replace(';', ','))), "c_date_mill", System.currentTimeMillis()));
			return Store.ok("2000");
		});
		on(t, "finds/clickCommentZans", req -> {
			String id = req.get("c_id");
			if (user(req.uid()) == null || Store.find("find_comments", "c_id", id) == null) {
				return Store.ok("3000");
			}
			if (Store.remove("find_zans", "c_id", id, "u_id", req.uid()) == 0) {
				Store.table("find_zans").add(row("c_id", id, "u_id", req.uid()));
			}
			return Store.ok("2000");
		});
	}

	// System messages: the user's list and deleting one
	static void messages(Map<String, Route> t) {
		on(t, "message/getMyMessages", req -> Store.page(req, list(sort(Store.where("messages", "m_uid", req.uid()), "m_id", true),
				m -> pick(m, "m_id", "m_uid", "m_msg", "m_date", "m_isread", "m_type", "m_code"))));
		on(t, "message/delMyMessages", req -> Store.ok(Store.remove("messages", "m_id", req.get("m_id"), "m_uid", req.uid()) > 0 ? "2000" : "3000"));
	}

	// Feedback: picture upload, adding, listing, deleting, one entry with its conversation, replying
	static void feedback(Map<String, Route> t) {
		on(t, "suggest/upPic", req -> req.files.isEmpty() ? fail("")
				: row("state", "true", "res", StubServer.keep(req.files.values().iterator().next()).substring(HOST.length())));
		on(t, "suggest/addSuggests", req -> {
			if (user(req.uid()) == null || req.get("s_qu").trim().isEmpty()) {
				return Store.ok("3000");
			}
			Store.insert("suggests", "s_id", row("s_u_id", req.uid(), "s_qu", req.get("s_qu").trim(), "s_qu_date", now(),
					"s_img", String.join(";", ids(req.get("s_img").replace(';', ','))), "s_an", "", "s_an_date", ""));
			return Store.ok("2000");
		});
		on(t, "suggest/getAllMySuggest", req -> Store.page(req, list(sort(Store.where("suggests", "s_u_id", req.uid()), "s_id", true), s -> {
			Map<String, Object> m = pick(s, "s_id", "s_u_id", "s_qu", "s_qu_date", "s_an", "s_an_date");
			m.put("s_qu_curr", String.valueOf(millis(str(s, "s_qu_date"))));
			m.put("s_img", pics(str(s, "s_img")));
			m.put("commnums", String.valueOf(Store.where("suggest_comments", "c_s_id", str(s, "s_id")).size()));
			m.put("date", str(s, "s_qu_date"));
			return m;
		})));
		on(t, "suggest/delMySuggest", req -> {
			int n = 0;
			for (String id : ids(req.get("s_id"))) {
				if (Store.remove("suggests", "s_id", id, "s_u_id", req.uid()) > 0) {
					Store.remove("suggest_comments", "c_s_id", id);
					n++;
				}
			}
			return Store.ok(n > 0 ? "2000" : "3000");
		});
		on(t, "suggest/getSuggestByDesc", req -> {
			Map<String, Object> s = Store.find("suggests", "s_id", req.get("s_id"));
			return s == null ? fail("") : Store.ok(row("s_id", str(s, "s_id"), "s_qu", str(s, "s_qu"), "s_img", pics(str(s, "s_img")),
					"comms", list(Store.where("suggest_comments", "c_s_id", str(s, "s_id")), c -> pick(c, "c_id", "c_info", "c_date"))));
		});
		on(t, "suggest/addSuggestComment", req -> {
			if (Store.find("suggests", "s_id", req.get("s_id")) == null || req.get("c_info").trim().isEmpty()) {
				return Store.ok("3000");
			}
			Store.insert("suggest_comments", "c_id", row("c_s_id", req.get("s_id"), "c_info", req.get("c_info").trim(), "c_date", now()));
			return Store.ok("2000");
		});
	}

	// Account: points, summary, default address, withdrawal, chat users, nearby users, parcel tracking
	static void account(Map<String, Route> t) {
		on(t, "users/getMyHeiBi", req -> {
			Map<String, Object> u = user(req.uid());
			if (u == null) {
				return fail("");
			}
			// a balance of exactly 4000 would read as the forced-logout code, so it goes out as 4000.0
			String h = String.valueOf(num(u.get("u_heibi")));
			Map<String, Object> m = Store.ok("4000".equals(h) ? "4000.0" : h);
			m.put("u_pic", abs(str(u, "u_pic")));
			return m;
		});
		on(t, "users/getMyIndex", req -> {
			Map<String, Object> u = user(req.uid());
			if (u == null) {
				return fail("");
			}
			String id = str(u, "u_id");
			Map<String, Object> m = pick(u, "u_id", "u_name", "u_pic");
			m.put("u_sex", or(str(u, "u_sex"), "2"));
			m.put("u_level", or(str(u, "u_level"), "1"));
			m.put("u_heibi", String.valueOf(num(u.get("u_heibi"))));
			m.put("money", money(dec(u.get("money"))));
			m.put("u_ispartnership", or(str(u, "u_ispartnership"), "0"));
			m.put("u_yaoqing_me", inviteCode(u));
			m.put("says", String.valueOf(Store.where("posts", "t_u_id", id).size() + Store.where("post_comments", "c_u_id", id).size()));
			m.put("menstrue", Store.find("menstrue", "m_u_id", id) == null ? "0" : "1");
			m.put("u_nums_guanzhu", String.valueOf(Store.where("follows", "u_id", id).size()));
			m.put("u_nums_fensi", String.valueOf(Store.where("follows", "u_other", id).size()));
			return Store.ok(m);
		});
		on(t, "address/getMyDefAddress", req -> {
			List<Map<String, Object>> a = filter(Store.where(ADDRESSES, "a_u_id", req.uid()), x -> "1".equals(x.get("a_def")));
			// the callers read "no default address" from the text "null"
			return Store.ok(a.isEmpty() ? "null" : pick(a.get(0), "a_id", "a_username", "a_usertel", "a_citys", "a_address"));
		});
		on(t, "users/applyCash", req -> {
			Map<String, Object> u = user(req.uid());
			if (u == null) {
				return fail("");
			}
			double m = dec(req.get("c_money"));
			if (m <= 0 || req.get("c_cash_name").trim().isEmpty() || req.get("c_cash_card").trim().isEmpty()) {
				return Store.ok("3000");
			}
			if (m > dec(u.get("money"))) {
				return Store.ok("2001");
			}
			u.put("money", money(dec(u.get("money")) - m));
			Store.insert("cash_applies", "c_id", row("c_u_id", req.uid(), "c_money", money(m), "c_cash_type", req.get("c_cash_type"),
					"c_cash_name", req.get("c_cash_name").trim(), "c_cash_card", req.get("c_cash_card").trim(), "c_state", "0", "c_date", now()));
			return Store.ok("2000");
		});
		on(t, "users/getUserInfos", req -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (String tel : ids(req.get("u_tels"))) {
				Map<String, Object> u = Store.find("users", "u_tel", tel);
				if (u != null) {
					out.add(pick(u, "u_tel", "u_name", "u_pic", "u_id"));
				}
			}
			return Store.ok(out);
		});
		on(t, "users/getUserByDis", req -> {
			Map<String, Object> me = user(req.uid());
			String lat = req.get("u_lat"), lng = req.get("u_lng");
			if (lat.isEmpty() || lng.isEmpty()) {
				lat = str(me, "u_lat");
				lng = str(me, "u_lng");
			} else if (me != null) {
				// where the user is now is where others find them
				me.put("u_lat", lat);
				me.put("u_lng", lng);
			}
			List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : Store.table("users")) {
				if (lat.isEmpty() || u == me || str(u, "u_lat").isEmpty() || str(u, "u_lng").isEmpty()) {
					continue;
				}
				long d = metres(dec(lat), dec(lng), dec(u.get("u_lat")), dec(u.get("u_lng")));
				if (d <= NEAR) {
					Map<String, Object> m = pick(u, "u_id", "u_name", "u_pic", "u_tel", "u_lat", "u_lng", "u_login_date");
					m.put("u_sex", or(str(u, "u_sex"), "2"));
					m.put("disc", String.valueOf(d));
					near.add(m);
				}
			}
			return Store.ok(row("listusers", Store.pageOf(req, sort(near, "disc", false))));
		});
		on(t, "orders/getLogistics", req -> {
			// KDNiao style; State 0 = no record, 2 = on the way, 3 = signed for (the latest event's state)
			List<Map<String, Object>> tr = Store.where("traces", "l_no", req.get("lognums").trim());
			return row("State", tr.isEmpty() ? "0" : str(tr.get(tr.size() - 1), "State"), "ShipperCode", req.get("witch"),
					"LogisticCode", req.get("lognums"), "Traces", list(tr, x -> pick(x, "AcceptTime", "AcceptStation")));
		});
	}

	// Share pages handed to the share SDK: a product, a find, an invitation
	static void sharePages(Map<String, Route> t) {
		on(t, "shared/sharedproducts.jsp", req -> {
			Map<String, Object> p = Store.find("products", "p_id", req.get("p_id"));
			return p == null ? html("商品已下架", "<p>该商品已下架。</p>")
					: html(str(p, "p_title"), "<img src=\"" + esc(abs(first(str(p, "p_imgs")))) + "\" width=\"100%\"><h2>" + esc(str(p, "p_title"))
							+ "</h2><p>￥" + esc(str(p, "p_price1")) + " <s>￥" + esc(str(p, "p_price2")) + "</s></p>" + str(p, "p_desc") + invite(req));
		});
		on(t, "shared/sharedfinds.jsp", req -> {
			Map<String, Object> f = Store.find("finds", "f_id", req.get("f_id"));
			return f == null ? html("内容已删除", "<p>该内容已删除。</p>")
					: html(str(f, "f_title"), "<img src=\"" + esc(abs(str(f, "f_pic"))) + "\" width=\"100%\"><h2>" + esc(str(f, "f_title")) + "</h2><p>"
							+ esc(str(user(str(f, "f_m_id")), "u_name")) + " " + esc(str(f, "f_date")) + "</p>" + str(f, "f_info") + invite(req));
		});
		on(t, "shared/shared.jsp", req -> html("邀请你加入", "<h2>一起来逛逛吧</h2>" + invite(req)));
	}

	// ---- item shapes

	/** A route listing, paged, the products that the row of table picked by the request's key names in idsKey. */
	static Route productsOf(String table, String key, String idsKey) {
		return req -> Store.page(req, items(products(str(Store.find(table, key, req.get(key)), idsKey))));
	}

	/** The P-item of a product (one picture). */
	static Map<String, Object> item(Map<String, Object> p) {
		Map<String, Object> m = pick(p, "p_id", "p_title", "p_price1", "p_price2", "p_sold");
		m.put("p_imgs", abs(first(str(p, "p_imgs"))));
		return m;
	}

	static List<Map<String, Object>> items(List<Map<String, Object>> ps) {
		return list(ps, ShopRoutes::item);
	}

	/** The products named by a ","-list of ids, each once, in list order; unknown ids are left out. */
	static List<Map<String, Object>> products(String csv) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String id : new LinkedHashSet<String>(ids(csv))) {
			Map<String, Object> p = Store.find("products", "p_id", id);
			if (p != null) {
				out.add(p);
			}
		}
		return out;
	}

	/** Shown categories that pass the test. */
	static List<Map<String, Object>> categories(Predicate<Map<String, Object>> test) {
		return list(filter(Store.table("categories"), c -> "1".equals(c.get("c_isshow")) && test.test(c)),
				c -> pick(c, "c_id", "c_c_id", "c_name", "c_pic", "c_info", "c_date", "c_sort", "c_ishot", "c_isshow"));
	}

	/** Promo tile items of one place (hxh, rmzt, top, bot), of one featured block when block is given. */
	static List<Map<String, Object>> tiles(String place, String block) {
		return list(filter(Store.where("index_tiles", "i_place", place), x -> block == null || block.equals(x.get("i_b_id"))), x -> {
			Map<String, Object> m = pick(x, "i_id", "i_title", "i_title_info", "i_pic", "i_p_ids", "i_big", "i_type");
			m.put("pronums", String.valueOf(products(str(x, "i_p_ids")).size()));
			return m;
		});
	}

	/** A featured block with its carousel (topdates) and tiles (botdates); the home foot rows take the lists as JSON text. */
	static Map<String, Object> block(Map<String, Object> b, boolean asText) {
		List<Map<String, Object>> top = tiles("top", str(b, "b_id")), bot = tiles("bot", str(b, "b_id"));
		return row("b_name", str(b, "b_name"), "b_c_id", str(b, "b_c_id"), "topdates", asText ? new Gson().toJson(top) : top,
				"botdates", asText ? new Gson().toJson(bot) : bot);
	}

	/** The theme with that t_id, or when none is asked for, the one of that kind. */
	static Map<String, Object> theme(String tId, String kind) {
		return tId.isEmpty() ? Store.find("themes", "t_kind", kind) : Store.find("themes", "t_id", tId);
	}

	static List<Map<String, Object>> series(Map<String, Object> theme) {
		return theme == null ? new ArrayList<Map<String, Object>>() : Store.where("series", "b_t_id", str(theme, "t_id"));
	}

	/** A series entry; idKey carries its product ids (one id when pronums is "1"). */
	static Map<String, Object> seriesItem(Map<String, Object> s, String idKey) {
		Map<String, Object> m = pick(s, "b_id", "b_name", "b_pic", "b_info");
		m.put("pronums", String.valueOf(products(str(s, "b_p_ids")).size()));
		m.put(idKey, str(s, "b_p_ids"));
		return m;
	}

	/** The flash-sale sessions, each at its next run (every s_every hours, else daily) that has not ended yet, soonest first. */
	static List<Map<String, Object>> sales() {
		long now = System.currentTimeMillis();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Store.table("sales")) {
			int every = num(s.get("s_every")) > 0 ? num(s.get("s_every")) : 24;
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, num(s.get("s_hour")));
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.DAY_OF_MONTH, -1);
			long length = Math.max(1, num(s.get("s_hours"))) * 3600000L;
			while (c.getTimeInMillis() + length <= now) {
				c.add(Calendar.HOUR_OF_DAY, every);
			}
			long begin = c.getTimeInMillis();
			Map<String, Object> m = Store.copy(s);
			m.putAll(row("s_begin", begin, "s_end", begin + length, "s_begin_date", date(begin), "s_end_date", date(begin + length)));
			out.add(m);
		}
		return sort(out, "s_begin", false);
	}

	/** Of sessions sorted soonest first, the ones running now, or else the first upcoming one. */
	static List<Map<String, Object>> current(List<Map<String, Object>> sessions) {
		long now = System.currentTimeMillis();
		List<Map<String, Object>> out = filter(sessions, s -> Long.parseLong(str(s, "s_begin")) <= now);
		if (out.isEmpty() && !sessions.isEmpty()) {
			out.add(sessions.get(0));
		}
		return out;
	}

	/** The reviews of a product, newest first. */
	static List<Map<String, Object>> reviewsOf(String pid) {
		return sort(Store.where(REVIEWS, "c_p_id", pid), "c_id", true);
	}

	static Map<String, Object> review(Map<String, Object> r) {
		Map<String, Object> u = user(str(r, "c_u_id"));
		return row("c_id", str(r, "c_id"), "c_desc", str(r, "c_desc"), "c_star", str(r, "c_star"), "c_date", str(r, "c_date"),
				"c_u_id", str(r, "c_u_id"), "c_p_id", str(r, "c_p_id"), "u_name", u == null ? "匿名用户" : str(u, "u_name"),
				"u_pic", u == null ? Store.PIC + "anonymous.png" : abs(str(u, "u_pic")), "u_sex", u == null ? "2" : or(str(u, "u_sex"), "2"),
				"c_img", pics(str(r, "c_img")));
	}

	static String avg(List<Map<String, Object>> reviews) {
		double sum = 0;
		for (Map<String, Object> r : reviews) {
			sum += dec(r.get("c_star"));
		}
		return String.format(Locale.ROOT, "%.1f", reviews.isEmpty() ? 0 : sum / reviews.size());
	}

	/** A cart line with its product and spec; lines whose product is gone are left out. */
	static Map<String, Object> cartRow(Map<String, Object> c) {
		Map<String, Object> p = Store.find("products", "p_id", str(c, "c_p_id"));
		if (p == null) {
			return null;
		}
		Map<String, Object> s = Store.find(SPECS, "s_id", str(c, "c_s_id"));
		Map<String, Object> price = s == null ? p : s;
		return row("c_id", str(c, "c_id"), "c_p_id", str(p, "p_id"), "c_s_id", str(c, "c_s_id"), "p_name", str(p, "p_title"),
				"s_name", str(s, "p_name"), "p_img", abs(first(str(p, "p_imgs"))), "p_price1", str(price, "p_price1"),
				"p_price2", str(price, "p_price2"), "p_stock", str(price, "p_stock"), "nums", String.valueOf(num(c.get("nums"))),
				"p_baoyouzhuanqu", or(str(p, "p_baoyouzhuanqu"), "0"));
	}

	/** A trial product as listed: applicant count and the seconds left to apply worked out now. */
	static Map<String, Object> trial(Map<String, Object> x) {
		if (x == null) {
			return null;
		}
		Map<String, Object> m = pick(x, "p_id", "p_title", "p_price1", "p_price2", "p_stock", "p_buy", "p_heibi", "p_free_type");
		m.put("p_imgs", pics(str(x, "p_imgs")));
		m.put("p_apply", String.valueOf(Store.where("trial_applies", "o_p_id", str(x, "p_id")).size()));
		m.put("p_date_end", String.valueOf(Math.max(0, secondsLeft(x))));
		return m;
	}

	static long secondsLeft(Map<String, Object> trial) {
		return Math.min(Integer.MAX_VALUE, (millis(str(trial, "p_end")) - System.currentTimeMillis()) / 1000);
	}

	/** A find item: the author's name and avatar, the comment count, and the body as plain text. */
	static Map<String, Object> find(Map<String, Object> f) {
		Map<String, Object> u = user(str(f, "f_m_id"));
		String text = str(f, "f_info").replaceAll("<[^>]*>", "").trim();
		return row("f_id", str(f, "f_id"), "f_title", str(f, "f_title"), "f_info", text.length() > 60 ? text.substring(0, 60) + "…" : text,
				"f_pic", abs(str(f, "f_pic")), "f_num_pinglun", Store.where("find_comments", "c_t_id", str(f, "f_id")).size(),
				"m_pic", abs(str(u, "u_pic")), "m_hp_name", str(u, "u_name"), "f_m_id", str(f, "f_m_id"), "f_date", str(f, "f_date"));
	}

	/** The invitation line of a share page, for the sharing user. */
	static String invite(Req req) {
		Map<String, Object> u = user(req.uid());
		return u == null ? "<p>下载App，发现更多好物。</p>" : "<p>" + esc(str(u, "u_name")) + " 邀请你加入，邀请码：" + esc(inviteCode(u)) + "</p>";
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body>" + body + "</body></html>";
	}

	// ---- users and points

	/** The user row; null for a guest or an unknown id. */
	static Map<String, Object> user(String id) {
		return Store.find("users", "u_id", id);
	}

	/** The user's invitation code; users made without one have "YQ" + their id padded to 4 digits. */
	static String inviteCode(Map<String, Object> u) {
		String id = str(u, "u_id");
		return or(str(u, "u_yaoqing_me"), "YQ" + "0000".substring(Math.min(4, id.length())) + id);
	}

	/** Adds points (negative to spend) and writes the points history row. */
	static void points(Map<String, Object> u, int n, String info) {
		u.put("u_heibi", String.valueOf(num(u.get("u_heibi")) + n));
		Store.insert("heibi", "h_id", row("h_u_id", str(u, "u_id"), "h_nums", (n > 0 ? "+" : "") + n, "h_date", now(), "h_info", info));
	}

	/** Metres between two points (haversine). */
	static long metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
	}

	// ---- small helpers

	static Map<String, Object> fail(Object res) {
		Map<String, Object> m = Store.ok(res);
		m.put("state", "false");
		return m;
	}

	/** A row of the given keys and values; numbers become strings, lists and maps stay nested. */
	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			m.put((String) kv[i], v == null ? "" : v instanceof Number ? String.valueOf(v) : v);
		}
		return m;
	}

	/** The given keys of a row ("" for missing ones), with *pic keys made absolute. */
	static Map<String, Object> pick(Map<String, Object> r, String... keys) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : keys) {
			m.put(k, k.endsWith("pic") ? abs(str(r, k)) : str(r, k));
		}
		return m;
	}

	static String str(Map<String, Object> r, String k) {
		return Store.str(r, k);
	}

	static String or(String v, String def) {
		return v.isEmpty() ? def : v;
	}

	/** Whether a filter value lets the field pass: "" and "0" stand for any. */
	static boolean any(String wanted, Object field) {
		return wanted.isEmpty() || "0".equals(wanted) || wanted.equals(field);
	}

	static boolean has(String table, String... kv) {
		return !filter(Store.table(table), r -> {
			for (int i = 0; i < kv.length; i += 2) {
				if (!kv[i + 1].equals(r.get(kv[i]))) {
					return false;
				}
			}
			return true;
		}).isEmpty();
	}

	static List<Map<String, Object>> filter(List<Map<String, Object>> rows, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			if (p.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** The rows mapped through f, leaving out nulls. */
	static List<Map<String, Object>> list(List<Map<String, Object>> rows, Function<Map<String, Object>, Map<String, Object>> f) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows) {
			Map<String, Object> m = f.apply(r);
			if (m != null) {
				out.add(m);
			}
		}
		return out;
	}

	/** The rows ordered by a numeric key (stable). */
	static List<Map<String, Object>> sort(List<Map<String, Object>> rows, String key, boolean desc) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
		Comparator<Map<String, Object>> c = Comparator.comparingDouble(r -> dec(r.get(key)));
		out.sort(desc ? c.reversed() : c);
		return out;
	}

	static List<Map<String, Object>> top(List<Map<String, Object>> rows, int n) {
		return new ArrayList<Map<String, Object>>(rows.subList(0, Math.min(n, rows.size())));
	}

	/** The entries of a ","-list ("12,15," too). */
	static List<String> ids(String csv) {
		List<String> out = new ArrayList<String>();
		for (String s : csv.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	/** An absolute URL: relative paths are under HOST. */
	static String abs(String path) {
		return path.isEmpty() || path.startsWith("http") ? path : HOST + path.replaceFirst("^/+", "");
	}

	/** A ";"-list of pictures made absolute. */
	static String pics(String list) {
		List<String> out = new ArrayList<String>();
		for (String s : list.split(";")) {
			if (!s.trim().isEmpty()) {
				out.add(abs(s.trim()));
			}
		}
		return String.join(";", out);
	}

	static String first(String list) {
		return list.split(";")[0].trim();
	}

	static double dec(Object v) {
		try {
			return Double.parseDouble(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int num(Object v) {
		return (int) dec(v);
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static String now() {
		return date(System.currentTimeMillis());
	}

	static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static long millis(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
