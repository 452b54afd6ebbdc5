// A stand-in for the app's web services (the SOAP drugService, userInfoService and messageVersionService,
// weather.com.cn, pm25.in and the apps' icons), which can't be had here. It listens on port 80 of the address that the hosts file
// (stubs/hosts, 127.0.0.1) gives the app's hosts and answers as shared/services.md describes, from stubs/data and from what earlier calls
// stored: users, SMS codes, boxes, submissions. Test code only; StubServer.start() starts it once per JVM.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {

	static final String DATA = "stubs/data/";
	// Robolectric loads this class once per sandbox class loader, so the stored state lives in the system
	// properties, one map for the whole JVM, and holds only JDK types.
	@SuppressWarnings("unchecked")
	static final Map<String, Object> S = (Map<String, Object>) System.getProperties()
			.computeIfAbsent("stubserver.state", k -> new ConcurrentHashMap<String, Object>());
	static final Gson GSON = new Gson();
	static JsonObject data;
	static JsonObject weather;

	/** Starts the server once per JVM; later calls do nothing. */
	public static void start() {
		load();
		synchronized (S) {
			if (S.containsKey("server")) {
				return;
			}
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.service.example"), 80), 0);
				server.createContext("/", StubServer::handle);
				server.start();
				S.put("server", server);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		System.out.println("stubserver: the web services' stand-in listens on port 80");
	}

	/** The SMS code last "sent" to this mobile, or null. */
	public static String smsCode(String mobile) {
		String[] code = map("codes").get(mobile);
		return code == null ? null : code[0];
	}

	/** Lets the code last "sent" to this mobile run past its ten minutes. */
	public static void expireCode(String mobile) {
		map("codes").get(mobile)[1] = "0";
	}

	/** Publishes a newer build: getVersion answers it, and its file is served at its url. */
	public static void publishBuild(int versionCode, String versionName, String content) {
		load();
		String path = "/download/medicinebox-" + versionCode + ".apk";
		Map<String, Object> build = new ConcurrentHashMap<String, Object>();
		build.put("versionCode", versionCode);
		build.put("versionName", versionName);
		build.put("content", content);
		build.put("url", "http://www.service.example" + path);
		S.put("build", build);
		files().put(path, ("stand-in build " + versionCode + " (" + versionName + ")\n").getBytes(StandardCharsets.UTF_8));
	}

	/** The json of each stored call of that method (insertDrugEntering, insertDrugError, insertAdvice, insertMyBox). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> stored(String method) {
		return (List<Map<String, String>>) S.computeIfAbsent("stored." + method, k -> new ArrayList<Map<String, String>>());
	}

	@SuppressWarnings("unchecked")
	static Map<String, String[]> map(String name) {
		return (Map<String, String[]>) S.computeIfAbsent(name, k -> new ConcurrentHashMap<String, String[]>());
	}

	@SuppressWarnings("unchecked")
	static Map<String, byte[]> files() {
		return (Map<String, byte[]>) S.computeIfAbsent("files", k -> new ConcurrentHashMap<String, byte[]>());
	}

	static synchronized void load() {
		if (data != null) {
			return;
		}
		try {
			data = JsonParser.parseString(Files.readString(Path.of(DATA + "data.json"))).getAsJsonObject();
			weather = JsonParser.parseString(Files.readString(Path.of(DATA + "weather.json"))).getAsJsonObject();
			// each app's icon, served at what its picurl names
			for (JsonElement app : data.getAsJsonArray("apps")) {
				String picurl = app.getAsJsonObject().get("picurl").getAsString();
				files().put("/" + picurl, Files.readAllBytes(Path.of(DATA + picurl)));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		synchronized (S) {
			if (!S.containsKey("users")) {
				for (JsonElement u : data.getAsJsonArray("users")) {
					JsonObject o = u.getAsJsonObject();
					map("users").put(o.get("mobile").getAsString(),
							new String[] { o.get("id").getAsString(), o.get("password").getAsString() });
				}
				JsonObject b = data.getAsJsonObject("build");
				publishBuild(b.get("versionCode").getAsInt(), b.get("versionName").getAsString(), b.get("content").getAsString());
			}
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			if ("POST".equals(ex.getRequestMethod())) {
				type = "text/xml; charset=UTF-8";
				body = soap(path.substring(path.lastIndexOf('/') + 1), new String(ex.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/data/cityinfo/") && path.endsWith(".html")) {
				String id = path.substring(15, path.length() - 5);
				body = weatherInfo(id).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/api/querys/pm2_5.json")) {
				body = aqi(query(ex.getRequestURI().getRawQuery(), "city")).getBytes(StandardCharsets.UTF_8);
			} else if (files().containsKey(path)) {
				type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
				body = files().get(path);
			} else {
				throw new IllegalArgumentException("not found: " + path);
			}
		} catch (RuntimeException e) {
			status = "POST".equals(ex.getRequestMethod()) ? 500 : 404;
			type = "text/plain; charset=UTF-8";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static String query(String raw, String name) {
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			if (p.startsWith(name + "=")) {
				return URLDecoder.decode(p.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	// The SOAP request's body holds one element named after the method, whose child json is a JSON object of strings.
	static String soap(String service, String xml) {
		Element method;
		Map<String, String> json = new ConcurrentHashMap<String, String>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body = (Element) f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml.getBytes(
					StandardCharsets.UTF_8))).getElementsByTagNameNS("*", "Body").item(0);
			method = firstElement(body.getFirstChild());
			for (Node n = firstElement(method.getFirstChild()); n != null; n = firstElement(n.getNextSibling())) {
				if ("json".equals(n.getLocalName())) {
					JsonObject o = JsonParser.parseString(n.getTextContent()).getAsJsonObject();
					// a null field counts as a missing one
					o.entrySet().stream().filter(e -> !e.getValue().isJsonNull())
							.forEach(e -> json.put(e.getKey(), e.getValue().getAsString()));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("not a SOAP request: " + e);
		}
		String name = method.getLocalName();
		String answer;
		synchronized (S) {
			answer = answer(service + "." + name, json);
		}
		String ns = method.getNamespaceURI();
		String open = ns == null ? "<" + name + "Response>" : "<ns2:" + name + "Response xmlns:ns2=\"" + esc(ns) + "\">";
		String close = ns == null ? "</" + name + "Response>" : "</ns2:" + name + "Response>";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + open + "<return>" + esc(answer) + "</return>" + close + "</soap:Body></soap:Envelope>";
	}

	static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String answer(String call, Map<String, String> j) {
		Map<String, String[]> users = map("users");
		Map<String, String[]> codes = map("codes");
		String mobile = j.getOrDefault("mobile", j.get("loginId"));
		String[] user = mobile == null ? null : users.get(mobile);
		switch (call) {
		case "drugService.getDrugsById":
			for (JsonObject d : drugs()) {
				if (j.containsKey("UPC") ? d.get("UPC").getAsString().equals(j.get("UPC"))
						: j.containsKey("id") && d.get("id").getAsDouble() == Double.parseDouble(j.get("id"))) {
					return d.toString();
				}
			}
			return "-502";
		case "drugService.getDrugs": {
			String text = j.getOrDefault("cpname", "").toLowerCase();
			String[] fields = "2".equals(j.get("type")) ? new String[] { "indication" }
					: "1".equals(j.get("eng")) ? new String[] { "engName", "fullCnName", "shortName1", "shortName2", "shortName3" }
					: new String[] { "showName", "commonName", "cnName" };
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject d : drugs()) {
				for (String field : fields) {
					if (d.get(field).getAsString().toLowerCase().contains(text)) {
						found.add(d);
						break;
					}
				}
			}
			if (found.isEmpty()) {
				return "-502";
			}
			int size = Integer.parseInt(j.getOrDefault("pagesize", "10"));
			int from = (Integer.parseInt(j.getOrDefault("page", "1")) - 1) * size;
			JsonArray page = new JsonArray();
			found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())).forEach(page::add);
			page.add(found.size());
			return page.toString();
		}
		case "drugService.getsmlBox":
			for (JsonElement e : data.getAsJsonArray("packages")) {
				JsonObject p = e.getAsJsonObject();
				if (p.get("qrCode").getAsString().equals(j.get("qrCode"))) {
					JsonObject head = new JsonObject();
					head.add("id", p.get("id"));
					head.add("boxName", p.get("boxName"));
					head.add("synopsis", p.get("synopsis"));
					JsonArray a = new JsonArray();
					a.add(head);
					for (JsonElement id : p.getAsJsonArray("drugs")) {
						for (JsonObject d : drugs()) {
							if (d.get("id").equals(id)) {
								a.add(d);
							}
						}
					}
					return a.toString();
				}
			}
			return "-502";
		case "drugService.insertDrugEntering":
			if (empty(j.getOrDefault("UPC", j.get("upc"))) || empty(j.get("drugName"))) {
				return "-500";
			}
			return store(call, j, "-200");
		case "drugService.insertDrugError":
			return empty(j.get("wrong")) ? "-500" : store(call, j, "-200");
		case "drugService.insertMyBox":
			for (String[] u : users.values()) {
				if (u[0].equals(j.get("userId"))) {
					j.put("id", String.valueOf(5001 + stored("insertMyBox").size()));
					return store(call, j, j.get("id"));
				}
			}
			return "-501";
		case "drugService.getWeater":
			return advice(j.get("pm"), Integer.parseInt(j.get("temperature")));
		case "drugService.getApply":
			return data.get("apps").toString();
		case "userInfoService.getMsgCode":
			if ("8".equals(j.get("msgType")) && user != null) {
				return "-505";
			}
			if ("9".equals(j.get("msgType")) && user == null) {
				return "-503";
			}
			// The code is only printed and kept for ten minutes; no SMS is sent.
			String code = String.format("%06d", new Random().nextInt(1000000));
			codes.put(mobile, new String[] { code, String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000) });
			System.out.println("stubserver: SMS code " + code + " sent to " + mobile);
			return "-200";
		case "userInfoService.regUser":
		case "userInfoService.forgetPassword": {
			boolean reg = call.endsWith("regUser");
			if (reg == (user != null)) {
				return "-501";
			}
			String[] sent = codes.get(mobile);
			if (sent == null || !sent[0].equals(j.get("msgCode"))) {
				return "-500";
			}
			if (Long.parseLong(sent[1]) < System.currentTimeMillis()) {
				return "-502";
			}
			codes.remove(mobile);
			String id = reg ? String.valueOf(users.size() + 1) : user[0];
			users.put(mobile, new String[] { id, j.get("password") });
			return reg ? id : "-200";
		}
		case "userInfoService.loginSysUser":
			return user == null ? "-500" : user[1].equals(j.get("password")) ? user[0] : "-503";
		case "userInfoService.updatePassword":
			for (String[] u : users.values()) {
				if (u[0].equals(j.get("userId"))) {
					if (!u[1].equals(j.get("oldPassword"))) {
						return "-505";
					}
					u[1] = j.get("password");
					return "-200";
				}
			}
			return "-501";
		case "messageVersionService.insertAdvice":
			return empty(j.get("content")) ? "-500" : store(call, j, "-200");
		case "messageVersionService.getVersion":
			return GSON.toJson(S.get("build"));
		default:
			throw new IllegalArgumentException("no such call: " + call);
		}
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String store(String call, Map<String, String> j, String answer) {
		stored(call.substring(call.indexOf('.') + 1)).add(j);
		return answer;
	}

	static List<JsonObject> drugs() {
		JsonArray keys = data.getAsJsonArray("keys");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : data.getAsJsonArray("drugs")) {
			JsonObject d = new JsonObject();
			for (int i = 0; i < keys.size(); i++) {
				d.add(keys.get(i).getAsString(), row.getAsJsonArray().get(i));
			}
			list.add(d);
		}
		return list;
	}

	// Weather and AQI follow from the WEATHER_ID by a fixed rule.
	static int[] weatherOf(String id) {
		int h = Math.floorMod(id.hashCode() * 31 + id.length(), 100003);
		return new int[] { h % 45 - 9, h / 45 % 5, 25 + h / 225 % 260 };
	}

	static String weatherInfo(String id) {
		if (!weather.has(id)) {
			throw new IllegalArgumentException("no such city: " + id);
		}
		int[] w = weatherOf(id);
		// The values come from weatherOf's hash of the city id, not from observations, and the
		// img1, img2 and ptime fields of weather.com.cn's cityinfo answer are left out.
		JsonObject info = new JsonObject();
		info.addProperty("city", weather.get(id).getAsString());
		info.addProperty("cityid", id);
		info.addProperty("temp1", (w[0] - 6) + "℃");
		info.addProperty("temp2", w[0] + "℃");
		info.addProperty("weather", new String[] { "晴", "多云", "阴", w[0] < 0 ? "小雪" : "小雨", w[0] < 0 ? "中雪" : "阵雨" }[w[1]]);
		JsonObject o = new JsonObject();
		o.add("weatherinfo", info);
		return o.toString();
	}

	// pm25.in's answer: the city's stations, then the city's average, each with its aqi.
	static String aqi(String city) {
		// Only aqi, area, position_name and quality are given, and no token is asked for;
		// pm25.in's pm2_5.json wants a token and also returns readings such as pm2_5, station_code
		// and time_point.
		for (Map.Entry<String, JsonElement> e : weather.entrySet()) {
			if (e.getValue().getAsString().equals(city)) {
				int aqi = weatherOf(e.getKey())[2];
				JsonArray a = new JsonArray();
				for (int i = 1; i <= 3; i++) {
					JsonObject s = new JsonObject();
					s.addProperty("aqi", i == 3 ? aqi : aqi + (i == 1 ? -6 : 6));
					s.addProperty("area", city);
					s.addProperty("position_name", i == 3 ? null : city + "监测点" + i);
					s.addProperty("quality", quality(aqi)[0]);
					a.add(s);
				}
				return a.toString();
			}
		}
		return "{\"error\":\"没有这个城市\"}";
	}

	static String[] quality(int aqi) {
		return aqi <= 50 ? new String[] { "优", "空气质量优，适合户外活动" }
				: aqi <= 100 ? new String[] { "良", "空气质量良好，可以正常户外活动" }
				: aqi <= 150 ? new String[] { "轻度污染", "轻度污染，儿童、老人及心肺病患者应减少户外活动" }
				: aqi <= 200 ? new String[] { "中度污染", "中度污染，减少户外活动，外出佩戴口罩" }
				: aqi <= 300 ? new String[] { "重度污染", "重度污染，避免户外活动，外出佩戴防护口罩" }
				: new String[] { "严重污染", "严重污染，留在室内，关闭门窗" };
	}

	// getWeater: advice for the AQI and the temperature; drugs from the table when the temperature calls for them.
	static String advice(String pm, int temperature) {
		JsonObject o = new JsonObject();
		o.addProperty("measure", pm == null ? "暂无空气质量数据" : quality(Integer.parseInt(pm))[1]);
		o.addProperty("food", temperature <= 0 ? "天气寒冷，宜吃羊肉、萝卜等温热食物，多喝热水"
				: temperature <= 15 ? "天气凉爽，宜吃山药、红枣，注意保暖"
				: temperature < 30 ? "气温适宜，饮食宜清淡，多吃蔬菜水果"
				: "天气炎热，宜喝绿豆汤、吃西瓜，多补充水分");
		String need = temperature <= 0 ? "感冒" : temperature >= 30 ? "中暑" : null;
		List<String> names = new ArrayList<String>();
		for (JsonObject d : need == null ? new ArrayList<JsonObject>() : drugs()) {
			if (d.get("indication").getAsString().contains(need)) {
				names.add(d.get("showName").getAsString());
			}
		}
		if (!names.isEmpty()) {
			o.addProperty("drug", String.join("、", names));
		}
		if (pm != null && Integer.parseInt(pm) > 100) {
			o.addProperty("influence", "雾霾天外出请佩戴防护口罩，减少开窗，回家后及时清洗面部和鼻腔");
		}
		JsonArray a = new JsonArray();
		a.add(o);
		return a.toString();
	}
}
