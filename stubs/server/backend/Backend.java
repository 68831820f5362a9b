// Stand-in for the haulage service's backend, which can't be had: a small HTTP server with real logic over
// stubs/server/data.json (drivers, orders and their states, notices, wallet, points, app version), kept in memory.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Backend {
	static final String HOST = "driver.haulage.example";
	static final int OK = 100, EMPTY = 110, REFUSED = 200, NO_DRIVER = 300, BAD_CODE = 400, REGISTERED = 500;
	static final Set<String> DRIVER_PATHS = new HashSet<>(Arrays.asList("init", "order/graborders", "order/graborder",
			"order/grabstatus", "order/getpushorder", "order/list", "order/detail", "order/proceed", "order/arrive",
			"order/received", "order/complete", "order/cancel", "order/customallot", "driver/center/reportposition",
			"driver/center/wallet", "driver/center/integral", "notice/list"));

	private static HttpServer server;
	private static final Object LOCK = new Object();
	private static JSONObject data, cities, version;
	private static final List<JSONObject> drivers = new ArrayList<>(), orders = new ArrayList<>(),
			notices = new ArrayList<>(), wallet = new ArrayList<>(), points = new ArrayList<>();
	private static final Map<String, String> smsCodes = new HashMap<>();
	private static byte[] apk;

	/** Starts the server once per class loader; if another server already holds the port, does nothing. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			load(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/server/data.json"))),
					StandardCharsets.UTF_8));
			HttpServer s;
			try {
				s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
			} catch (BindException e) {
				System.err.println("backend: port 80 of " + HOST + " already in use, not started here");
				return;
			}
			s.createContext("/", Backend::handle);
			s.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}));
			Thread starter = new Thread(s::start); // the dispatcher inherits daemon, so a test JVM can still exit
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (IOException | InterruptedException e) {
			throw new RuntimeException("backend: cannot start", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		if (server == null) {
			System.exit(1);
		}
		System.out.println("backend listening on " + server.getAddress());
		Thread.currentThread().join();
	}

	/** The SMS text last "sent" to this phone by login/getcode (the code is text.substring(9, 13)), or null. */
	public static String lastSms(String phone) {
		return System.getProperty("backend.sms." + phone); // JVM-wide, so any class loader sees it
	}

	/** A parameter ("version", "clientid", ...) of the driver's last init, or null; JVM-wide like lastSms. */
	public static String lastInit(long driverid, String param) {
		String q = System.getProperty("backend.init." + driverid);
		return q == null ? null : JSON.parseObject(q).getString(param);
	}

	// ---------------------------------------------------------------- data

	static void load(String json) {
		data = JSON.parseObject(json);
		cities = data.getJSONObject("cities");
		version = data.getJSONObject("version");
		for (Object o : data.getJSONArray("drivers")) {
			drivers.add((JSONObject) o);
		}
		JSONObject places = data.getJSONObject("places"), codes = data.getJSONObject("requirecodes");
		for (Object x : data.getJSONArray("orders")) {
			JSONObject o = (JSONObject) x;
			JSONArray addrvos = new JSONArray();
			for (Object a : o.getJSONArray("addrs")) {
				JSONArray t = (JSONArray) a;
				JSONObject addr = places.getJSONObject(t.getString(0)).clone();
				addr.put("id", o.getLongValue("orderid") * 10 + addrvos.size() + 1);
				addr.put("contact", t.getString(1));
				addr.put("phone", t.getString(2));
				addrvos.add(addr);
			}
			o.put("addrvos", addrvos);
			JSONArray rc = new JSONArray();
			for (Object c : o.getJSONArray("codes")) {
				rc.add(codes.getJSONObject((String) c));
			}
			o.put("requirecodes", rc);
			if ("".equals(o.getString("remarks"))) {
				o.remove("remarks"); // no remark goes out as none (null), as the app reads it
			}
			o.put("servicestime", when(o.getString("servicestime")));
			if (o.containsKey("finishtime")) {
				o.put("finishtime", when(o.getString("finishtime")));
			}
			o.put("addtime", Math.min(System.currentTimeMillis(), o.getLongValue("servicestime")) - 3600_000L);
			price(o);
			orders.add(o);
		}
		for (Object x : data.getJSONArray("notices")) {
			JSONObject n = (JSONObject) x;
			n.put("addtime", when(n.getString("addtime")));
			notices.add(n);
		}
		for (Object x : data.getJSONArray("wallet")) {
			JSONObject w = (JSONObject) x;
			if (w.containsKey("orderid")) {
				JSONObject o = order(w.getLongValue("orderid"));
				w.put("viewName", "订单收入 #" + o.get("orderid"));
				w.put("money", o.getDoubleValue("allprice"));
			}
			wallet.add(entry(w.getLongValue("driverid"), w.getString("viewName"), "money", w.get("money"), when(w.getString("at"))));
		}
		for (Object x : data.getJSONArray("points")) {
			JSONObject p = (JSONObject) x;
			points.add(entry(p.getLongValue("driverid"), p.getString("viewName"), "integral", p.get("integral"), when(p.getString("at"))));
		}
		for (Object x : data.getJSONArray("pointRules")) {
			JSONObject r = (JSONObject) x;
			for (int i = 1; i <= r.getIntValue("count"); i++) {
				points.add(entry(r.getLongValue("driverid"), r.getString("viewName"), "integral", r.get("integral"),
						System.currentTimeMillis() - (long) (i * r.getDoubleValue("everyDays") * 86400_000L)));
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(); // an apk-shaped zip, ~48 KB so progress shows
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"cn.dalsaren.driver\" versionName=\"" + version.getString("appversion") + "\"/>")
					.getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("classes.dex"));
			byte[] filler = new byte[48 * 1024];
			// A fixed seed, so the download has the same bytes every time the data is loaded. Its
			// size is the only thing the upgrade answer takes from it.
			new Random(7).nextBytes(filler);
			zip.write(filler);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		apk = bytes.toByteArray();
	}

	/** "yyyy-MM-dd HH:mm:ss", or an offset from now such as "-40d", "+2h", "-5m", "-30s". */
	static long when(String s) {
		Matcher m = Pattern.compile("([+-]?\\d+(?:\\.\\d+)?)([dhms])").matcher(s.trim());
		if (!m.matches()) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
			} catch (java.text.ParseException e) {
				throw new IllegalArgumentException("bad date in data: " + s);
			}
		}
		long unit = "d".equals(m.group(2)) ? 86400_000L : "h".equals(m.group(2)) ? 3600_000L : "m".equals(m.group(2)) ? 60_000L : 1000L;
		return System.currentTimeMillis() + (long) (Double.parseDouble(m.group(1)) * unit);
	}

	static JSONObject entry(long driverid, String viewName, String amountKey, Object amount, long addTime) {
		JSONObject e = new JSONObject();
		e.put("driverid", driverid);
		e.put("viewName", viewName);
		e.put(amountKey, amount);
		e.put("addTime", addTime);
		return e;
	}

	/** Route length over the stops, and the price by the city's fee standard (start price covers startkm). */
	static void price(JSONObject o) {
		JSONArray a = o.getJSONArray("addrvos");
		double km = 0;
		for (int i = 1; i < a.size(); i++) {
			km += km(a.getJSONObject(i - 1), a.getJSONObject(i));
		}
		JSONObject city = cities.getJSONObject(o.getString("cityid"));
		double extra = round1(Math.max(0, km - city.getDoubleValue("startkm")) * city.getDoubleValue("kmprice"));
		o.put("durationkm", round1(km));
		o.put("startprice", city.getDoubleValue("startprice"));
		o.put("superprice", extra);
		o.put("price", city.getDoubleValue("kmprice"));
		o.put("allprice", round1(city.getDoubleValue("startprice") + extra));
		o.put("couponsprice", o.getDoubleValue("couponsprice"));
	}

	static double km(JSONObject a, JSONObject b) { // haversine
		double la1 = Math.toRadians(a.getDoubleValue("lat")), la2 = Math.toRadians(b.getDoubleValue("lat"));
		double dla = la2 - la1, dlo = Math.toRadians(b.getDoubleValue("lng") - a.getDoubleValue("lng"));
		double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	static double round1(double v) {
		return Math.round(v * 10) / 10.0;
	}

	static JSONObject order(long id) {
		for (JSONObject o : orders) {
			if (o.getLongValue("orderid") == id) {
				return o;
			}
		}
		return null;
	}

	static JSONObject driverById(long id) {
		for (JSONObject d : drivers) {
			if (d.getLongValue("driverid") == id) {
				return d;
			}
		}
		return null;
	}

	static JSONObject driverByPhone(String phone) {
		for (JSONObject d : drivers) {
			if (d.getString("phone").equals(phone)) {
				return d;
			}
		}
		return null;
	}

	static List<JSONObject> open() {
		return orders.stream().filter(o -> o.getIntValue("state") == 0).collect(Collectors.toList());
	}

	static boolean holds(JSONObject d, JSONObject o) {
		return o != null && o.getLongValue("driverid") == d.getLongValue("driverid") && o.getIntValue("state") != 0;
	}

	// ---------------------------------------------------------------- HTTP

	static void handle(HttpExchange ex) throws IOException {
		try (InputStream body = ex.getRequestBody()) {
			ByteArrayOutputStream form = new ByteArrayOutputStream();
			for (int b; (b = body.read()) >= 0;) {
				form.write(b); // a POST's form-encoded parameters; the others come in the query string
			}
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			q.putAll(query(form.toString("UTF-8")));
			if (path.startsWith("/photo/") && path.endsWith(".png")) {
				JSONObject d = driverById(num(path.substring(7, path.length() - 4)));
				if (d == null) {
					send(ex, 404, "text/plain", "no photo".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "image/png", photo(d.getIntValue("driverid")));
				}
			} else if (path.equals("/apk/" + version.getString("name") + ".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else if (path.startsWith("/explain/fubz")) {
				send(ex, 200, "text/html; charset=utf-8", feePage(q.get("cityid")).getBytes(StandardCharsets.UTF_8));
			} else {
				JSONObject r;
				synchronized (LOCK) {
					r = api(path.replaceAll("^/+|/+$", ""), q);
				}
				if (r == null) {
					r = res(404, "unknown path " + path);
				}
				send(ex, r.getIntValue("code") == 404 ? 404 : 200, "application/json;charset=utf-8",
						JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=utf-8", JSON.toJSONString(res(501, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	static JSONObject res(int code, Object value) {
		JSONObject r = new JSONObject();
		r.put("code", code);
		r.put("value", value);
		return r;
	}

	// ---------------------------------------------------------------- endpoints

	static JSONObject api(String p, Map<String, String> q) {
		switch (p) {
			case "login/val": {
				JSONObject d = driverByPhone(String.valueOf(q.get("username")));
				return d != null && d.getString("password").equals(q.get("password")) ? res(OK, userInfo(d)) : res(NO_DRIVER, "用户名或密码错误");
			}
			case "login/getcode": {
				String phone = q.get("phone");
				if (phone != null && phone.matches("1\\d{10}")) {
					// The code is random for each request and is kept only in smsCodes and in a
					// JVM-wide system property, which lastSms reads. Nothing is sent to the phone
					// here. A later getcode for the same phone replaces the earlier code.
					String code = String.format("%04d", new Random().nextInt(10000));
					smsCodes.put(phone, code);
					System.setProperty("backend.sms." + phone, "您的注册验证码是：" + code + "，请勿泄露。");
				}
				return res(OK, "验证码已发送");
			}
			case "login/validate": {
				String phone = q.get("phone"), password = q.get("password");
				if (phone != null && driverByPhone(phone) != null) {
					return res(REGISTERED, "该手机号已注册");
				}
				if (phone == null || password == null || password.isEmpty() || q.get("code") == null
						|| !q.get("code").equals(smsCodes.get(phone))) {
					return res(BAD_CODE, "验证码错误");
				}
				smsCodes.remove(phone);
				// Every new driver goes into city "1", placed at that city's point, with an empty
				// car type, plate and work time.
				JSONObject city = cities.getJSONObject("1"), d = new JSONObject();
				d.put("driverid", drivers.stream().mapToLong(x -> x.getLongValue("driverid")).max().orElse(0) + 1);
				d.put("phone", phone);
				d.put("password", password);
				d.put("name", "司机" + phone.substring(phone.length() - 4));
				d.put("cityid", 1);
				d.put("cartype", "");
				d.put("platenum", "");
				d.put("orderscore", 5);
				d.put("balance", 0);
				d.put("workstatus", 0);
				d.put("worktime", "");
				d.put("lng", city.get("lng"));
				d.put("lat", city.get("lat"));
				drivers.add(d);
				return res(OK, userInfo(d));
			}
			case "driver/center/upgrade": {
				if (compare(version.getString("appversion"), q.getOrDefault("version", "0")) <= 0) {
					return res(EMPTY, "当前已是最新版本");
				}
				JSONObject v = new JSONObject();
				for (String k : new String[]{"content", "name", "mainversion", "subversion", "channel", "appversion", "ifforce"}) {
					v.put(k, version.get(k));
				}
				if (compare(version.getString("minversion"), q.getOrDefault("version", "0")) > 0) {
					v.put("ifforce", 1); // below the oldest supported version
				}
				v.put("downloadurl", "http://" + HOST + "/apk/" + version.getString("name") + ".apk");
				v.put("appsize", String.valueOf(apk.length));
				return res(OK, v);
			}
		}
		if (!DRIVER_PATHS.contains(p)) {
			return null;
		}
		JSONObject d = driverById(num(String.valueOf(q.get("driverid"))));
		if (d == null || (q.containsKey("phone") && !d.getString("phone").equals(q.get("phone")))) {
			return res(NO_DRIVER, "司机不存在");
		}
		long driverid = d.getLongValue("driverid");
		JSONObject o = order(num(String.valueOf(q.get("orderid"))));
		switch (p) {
			case "init":
				d.put("clientid", q.get("clientid"));
				d.put("appversion", q.get("version"));
				System.setProperty("backend.init." + driverid, JSON.toJSONString(q));
				return res(OK, initVo(d));
			case "order/graborders":
				return list(open().stream().map(x -> orderVo(x, d)).collect(Collectors.toList()), q);
			case "order/graborder":
				position(d, q);
				if (o == null) {
					return res(REFUSED, "订单不存在");
				}
				if (o.getIntValue("state") != 0) {
					return res(REFUSED, "订单已被抢");
				}
				o.put("driverid", driverid);
				o.put("state", 1);
				return res(OK, "抢单成功");
			case "order/grabstatus":
				return res(OK, holds(d, o) ? 1 : 0);
			case "order/getpushorder":
				return o == null ? res(REFUSED, "订单不存在") : res(OK, pushOrderVo(o, d));
			case "order/list": {
				Set<Integer> states = new HashSet<>();
				for (String s : String.valueOf(q.get("status")).split(",")) {
					states.add((int) num(s));
				}
				return list(orders.stream().filter(x -> x.getLongValue("driverid") == driverid && states.contains(x.getIntValue("state")))
						.sorted(Comparator.comparingLong((JSONObject x) -> x.getLongValue("servicestime")).reversed())
						.map(x -> orderVo(x, d)).collect(Collectors.toList()), q);
			}
			case "order/detail":
				boolean visible = o != null && (o.getIntValue("state") == 0 || holds(d, o)); // open or his own
				return visible ? res(OK, orderVo(o, d)) : res(REFUSED, "订单不存在");
			case "order/proceed":
				return move(d, o, 1, 2);
			case "order/arrive":
				return move(d, o, 2, 3);
			case "order/received":
				return move(d, o, 3, 4);
			case "order/complete": {
				JSONObject r = move(d, o, 4, 6);
				if (r.getIntValue("code") == OK) {
					long now = System.currentTimeMillis();
					wallet.add(entry(driverid, "订单收入 #" + o.get("orderid"), "money", o.getDoubleValue("allprice"), now));
					d.put("balance", round1(d.getDoubleValue("balance") + o.getDoubleValue("allprice")));
					points.add(entry(driverid, "完成订单 #" + o.get("orderid"), "integral", data.getIntValue("pointsPerOrder"), now));
				}
				return r;
			}
			case "order/cancel":
				if (!holds(d, o) || o.getIntValue("state") > 4) {
					return res(REFUSED, "订单不能取消");
				}
				o.put("state", 100);
				o.put("finishtime", System.currentTimeMillis());
				o.put("cancelreason", "司机取消");
				return res(OK, "订单已取消");
			case "order/customallot":
				if (!holds(d, o) || o.getIntValue("state") > 4) {
					return res(REFUSED, "订单不能改派");
				}
				o.put("driverid", 0);
				o.put("state", 0);
				return res(OK, "订单已重新派单");
			case "driver/center/reportposition":
				position(d, q);
				if (q.get("workstatus") != null && num(q.get("workstatus")) >= 0) {
					d.put("workstatus", num(q.get("workstatus")));
				}
				return res(OK, "上报成功");
			case "driver/center/wallet": {
				int year = (int) num(String.valueOf(q.get("year"))), month = (int) num(String.valueOf(q.get("month")));
				List<JSONObject> list = mine(wallet, driverid).stream().filter(w -> inMonth(w.getLongValue("addTime"), year, month))
						.collect(Collectors.toList());
				JSONObject v = new JSONObject();
				v.put("income", round1(list.stream().mapToDouble(w -> w.getDoubleValue("money")).filter(m -> m > 0).sum()));
				v.put("balance", d.getDoubleValue("balance"));
				v.put("list", list);
				return res(list.isEmpty() ? EMPTY : OK, v);
			}
			case "driver/center/integral": {
				List<JSONObject> page = page(mine(points, driverid), q);
				JSONObject v = new JSONObject();
				v.put("integral", integral(driverid));
				v.put("list", page);
				return res(page.isEmpty() ? EMPTY : OK, v);
			}
			case "notice/list": {
				List<JSONObject> list = new ArrayList<>(notices);
				list.sort(Comparator.comparingLong((JSONObject n) -> n.getLongValue("addtime")).reversed());
				return res(list.isEmpty() ? EMPTY : OK, list);
			}
		}
		return null;
	}

	/** A state move: only the holder, only from the expected state; the answer is the new state. */
	static JSONObject move(JSONObject d, JSONObject o, int from, int to) {
		if (!holds(d, o) || o.getIntValue("state") != from) {
			return res(REFUSED, "订单状态不对");
		}
		o.put("state", to);
		if (to == 6) {
			o.put("finishtime", System.currentTimeMillis());
		}
		return res(OK, to);
	}

	static void position(JSONObject d, Map<String, String> q) {
		double lng = dbl(String.valueOf(q.get("lng"))), lat = dbl(String.valueOf(q.get("lat")));
		if (Math.abs(lng) <= 180 && Math.abs(lat) <= 90 && Math.abs(lng) > 1e-6 && Math.abs(lat) > 1e-6) { // NaN fails too
			d.put("lng", lng);
			d.put("lat", lat);
		}
	}

	static JSONObject list(List<JSONObject> all, Map<String, String> q) {
		List<JSONObject> page = page(all, q);
		return res(page.isEmpty() ? EMPTY : OK, page);
	}

	static List<JSONObject> page(List<JSONObject> all, Map<String, String> q) {
		long size = Math.max(1, q.containsKey("maxresult") ? num(q.get("maxresult")) : 30);
		long from = (Math.max(1, num(String.valueOf(q.get("currentpage")))) - 1) * size;
		return from >= all.size() ? new ArrayList<>() : all.subList((int) from, (int) Math.min(all.size(), from + size));
	}

	/** The driver's wallet or point entries, newest first, without the driverid key. */
	static List<JSONObject> mine(List<JSONObject> entries, long driverid) {
		return entries.stream().filter(e -> e.getLongValue("driverid") == driverid)
				.sorted(Comparator.comparingLong((JSONObject e) -> e.getLongValue("addTime")).reversed())
				.map(e -> {
					JSONObject c = e.clone();
					c.remove("driverid");
					return c;
				}).collect(Collectors.toList());
	}

	static int integral(long driverid) {
		return points.stream().filter(e -> e.getLongValue("driverid") == driverid).mapToInt(e -> e.getIntValue("integral")).sum();
	}

	static boolean inMonth(long millis, int year, int month) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month;
	}

	/** Compares dotted version names numerically: "1.10" > "1.9" > "1". */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long u = i < x.length ? Math.max(0, num(x[i])) : 0, v = i < y.length ? Math.max(0, num(y[i])) : 0;
			if (u != v) {
				return Long.compare(u, v);
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- value objects

	static JSONObject userInfo(JSONObject d) {
		JSONObject u = new JSONObject();
		for (String k : new String[]{"driverid", "phone", "cityid", "name", "platenum", "orderscore"}) {
			u.put(k, d.get(k));
		}
		u.put("photo", "http://" + HOST + "/photo/" + d.get("driverid") + ".png");
		u.put("workstatus", d.getString("workstatus"));
		u.put("ordercou", stats(d.getLongValue("driverid"), false)[0]);
		return u;
	}

	/** {completed, cancelled} orders of the driver, overall or in the current month. */
	static int[] stats(long driverid, boolean thisMonth) {
		Calendar now = Calendar.getInstance();
		int[] r = new int[2];
		for (JSONObject o : orders) {
			if (o.getLongValue("driverid") != driverid) {
				continue;
			}
			if (thisMonth && !inMonth(o.getLongValue("finishtime"), now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)) {
				continue;
			}
			if (o.getIntValue("state") == 6) {
				r[0]++;
			}
			if (o.getIntValue("state") == 100) {
				r[1]++;
			}
		}
		return r;
	}

	static JSONObject initVo(JSONObject d) {
		long id = d.getLongValue("driverid");
		JSONObject v = userInfo(d);
		v.remove("ordercou");
		v.put("cartype", d.get("cartype"));
		v.put("workstatus", d.getIntValue("workstatus"));
		v.put("balance", (int) Math.round(d.getDoubleValue("balance")));
		v.put("integral", integral(id));
		String[] prefix = {"", "month"};
		for (int m = 0; m < 2; m++) {
			boolean month = m == 1;
			int[] mine = stats(id, month);
			long better = drivers.stream().filter(x -> stats(x.getLongValue("driverid"), month)[0] > mine[0]).count();
			v.put(prefix[m] + "ordercou", mine[0]);
			v.put(prefix[m] + "ranking", better + 1);
			v.put(prefix[m] + "successratio", mine[0] + mine[1] == 0 ? 0 : Math.round(100f * mine[0] / (mine[0] + mine[1])));
		}
		v.put("orderReleaseCou", open().size());
		v.put("beforeStr", "当前有");
		v.put("afterStr", "个订单可抢");
		v.put("cityname", cities.getJSONObject(d.getString("cityid")).getString("name"));
		v.put("servicenhone", data.getString("servicephone"));
		v.put("worktime", d.getString("worktime"));
		return v;
	}

	static double driverDistance(JSONObject o, JSONObject d) {
		JSONObject first = o.getJSONArray("addrvos").getJSONObject(0);
		return d.containsKey("lng") ? round1(km(d, first)) : 0;
	}

	static JSONObject orderVo(JSONObject o, JSONObject d) {
		JSONObject v = new JSONObject();
		for (String k : new String[]{"orderid", "realname", "phone", "cityid", "addrvos", "remarks", "state", "durationkm", "allprice",
				"price", "startprice", "superprice", "couponsprice", "cancelreason", "servicestime", "finishtime", "addtime", "timetype", "paytype"}) {
			v.put(k, o.get(k));
		}
		if (!o.getJSONArray("requirecodes").isEmpty()) {
			v.put("requirecodes", o.get("requirecodes")); // the list row reads [0]
		}
		v.put("id", o.get("orderid"));
		// Every order gets source 1 here, whatever the data says.
		v.put("source", 1);
		v.put("isPay", o.getIntValue("state") == 6 ? 1 : 0);
		v.put("distance", (int) Math.round(o.getDoubleValue("durationkm")));
		// For example, a durationkm of 7.4 gives 14.8, which rounds to 15 minutes. There is no
		// timing from traffic or from the actual route.
		v.put("duration", (int) Math.round(o.getDoubleValue("durationkm") * 2)); // minutes at 30 km/h
		v.put("expfinishtime", o.getLongValue("servicestime") + v.getIntValue("duration") * 60_000L);
		v.put("payprice", round1(o.getDoubleValue("allprice") - o.getDoubleValue("couponsprice")));
		JSONObject first = o.getJSONArray("addrvos").getJSONObject(0);
		v.put("lng", first.getString("lng"));
		v.put("lat", first.getString("lat"));
		v.put("driverdistance", driverDistance(o, d));
		return v;
	}

	static JSONObject pushOrderVo(JSONObject o, JSONObject d) {
		JSONObject v = new JSONObject();
		for (String k : new String[]{"orderid", "timetype", "addrvos", "remarks", "allprice", "price", "couponsprice", "paytype"}) {
			v.put(k, o.get(k));
		}
		if (!o.getJSONArray("requirecodes").isEmpty()) {
			v.put("requirecodes", o.get("requirecodes"));
		}
		v.put("distance", o.getDoubleValue("durationkm"));
		v.put("servicetime", o.get("servicestime"));
		// A fixed 0 for every order.
		v.put("serviceprice", 0);
		v.put("driverdistance", driverDistance(o, d));
		return v;
	}

	// ---------------------------------------------------------------- photo and fee page

	static byte[] photo(int driverid) throws IOException {
		// Each photo is a plain 96×96 square of one colour, with its hue taken from driverid. For
		// example, driverid 3 gives a hue of 0.69. No uploaded picture is served.
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((driverid * 0.23f) % 1f, 0.6f, 0.85f);
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String feePage(String cityid) {
		JSONObject c = cityid == null ? null : cities.getJSONObject(cityid.trim());
		String body = c == null ? "<h2>收费标准</h2><p>该城市暂未开通服务，暂无收费标准。</p>"
				: "<h2>" + c.getString("name") + "收费标准</h2><table border=\"1\" cellpadding=\"6\">"
				+ "<tr><td>起步价</td><td>" + c.get("startprice") + "元（含" + c.get("startkm") + "公里）</td></tr>"
				+ "<tr><td>超出里程</td><td>" + c.get("kmprice") + "元/公里</td></tr></table>"
				+ "<p>途经多个地址时按实际路线里程计费，优惠券在总价中抵扣。</p>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>收费标准</title>"
				+ "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>";
	}
}
