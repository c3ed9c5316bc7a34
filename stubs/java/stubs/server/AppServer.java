// Stand-in for the app's own backend (portal.example, server.example, scores.example and
// api.example on port 80), written from the protocol the app speaks. It keeps in memory what it is
// sent and computes every answer from that.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServer implements HttpHandler {
	private static final String[] TABLES = { "children.csv", "behavior.csv", "addstar.csv", "reward.csv" };
	/** Per column of the app's tables: '.' as is, 'D' datetime, a digit the column default for NULL. */
	private static final String[] KINDS = { "....D...D.100", "..........D.10", "....0D10", "........D10" };
	private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?: (\\d{1,2}):(\\d{1,2}):(\\d{1,2}))?.*");
	private static final String CREATIVITY = "创意";
	private static AppServer instance;
	private static volatile boolean serving;

	/** user id -> profile fields as last sent (password, nickname, head, sex, type, ...) */
	private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
	/** "user/<id>" or "child/<id>" -> head image */
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** {childId, pid} */
	private final List<String[]> relations = new ArrayList<String[]>();
	/** child id -> CSV file name -> rows, and the child's data version */
	private final Map<String, Map<String, List<String[]>>> childData = new HashMap<String, Map<String, List<String[]>>>();
	private final Map<String, Integer> versions = new HashMap<String, Integer>();
	/** child id -> class slot 1..3 -> learning device account */
	private final Map<String, TreeMap<Integer, String>> bindings = new HashMap<String, TreeMap<Integer, String>>();
	/** device account -> lessons reported {time, competence, value, progress} */
	private final Map<String, List<String[]>> scores = new HashMap<String, List<String[]>>();

	/** Starts the server once on port 80 of the address the hosts file gives the app's hosts (127.0.0.1); a server left by another Robolectric sandbox is stopped first. */
	public static synchronized AppServer start() throws Exception {
		if (instance == null) {
			instance = new AppServer();
		}
		if (!serving) {
			MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName("stubs.server:type=AppServer");
			if (beans.isRegistered(name)) {
				beans.invoke(name, "run", null, null);
				beans.unregisterMBean(name);
			}
			final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("portal.example"), 80), 0);
			server.createContext("/", instance);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			beans.registerMBean(new StandardMBean(new Runnable() {
				public void run() {
					server.stop(0);
					serving = false;
				}
			}, Runnable.class), name);
			serving = true;
		}
		return instance;
	}

	/** A learning device reports one lesson: at time (yyyy-MM-dd HH:mm:ss), course progress in %, competence and its score. */
	public synchronized void addScore(String account, String time, int progress, String competence, int value) {
		if (!scores.containsKey(account)) {
			scores.put(account, new ArrayList<String[]>());
		}
		scores.get(account).add(new String[] { time, competence, String.valueOf(value), String.valueOf(progress) });
	}

	/** The server loses a stored file of the child: downloads still list it, and its address answers 404. */
	public synchronized void lose(String childId, String file) { childData.get(childId).put(file, null); }

	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] reply;
		try {
			Map<String, String> p = new HashMap<String, String>();
			List<Object[]> parts = new ArrayList<Object[]>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/")) {
				multipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), p, parts);
			} else {
				form(new String(body, "UTF-8"), p);
			}
			Object answer;
			synchronized (this) {
				answer = answer(ex.getRequestURI().getPath(), p, parts);
			}
			if (answer == null) {
				status = 404;
				type = "text/plain";
				reply = "Not Found".getBytes("UTF-8");
			} else if (answer instanceof byte[]) {
				type = ex.getRequestURI().getPath().endsWith(".csv") ? "text/csv; charset=GB2312" : "application/octet-stream";
				reply = (byte[]) answer;
			} else {
				reply = ascii(answer.toString()).getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain";
			reply = String.valueOf(e).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, reply.length);
		OutputStream os = ex.getResponseBody();
		os.write(reply);
		os.close();
	}

	private Object answer(String path, Map<String, String> p, List<Object[]> parts) throws Exception {
		if ("/result/index.php".equals(path)) {
			return account(p.get("a"), p, parts);
		} else if ("/result/index.php/Home/Index/checkregister/".equals(path)) {
			return new JSONObject().put("error", users.containsKey(p.get("username")) ? "1" : "0");
		} else if ("/result/index.php/Home/Index/saveimg/".equals(path)) {
			images.put("user/" + p.get("userid"), part(parts, "image"));
			return new JSONObject().put("status", "1");
		} else if (path.startsWith("/result/upload/") && path.endsWith(".png")) {
			return images.get(path.substring(15, path.lastIndexOf('.')));
		} else if ("/interface/".equals(path)) {
			return iface(p.get("mod") + "/" + p.get("act"), p, parts);
		} else if (path.startsWith("/interface/upload/") && path.endsWith(".csv")) {
			return csv(path.substring(18, path.lastIndexOf('/')), path.substring(path.lastIndexOf('/') + 1));
		} else if ("/binding.php".equals(path)) {
			return bind(p.get("bid"), p.get("pid"));
		} else if ("/unbind.php".equals(path)) {
			TreeMap<Integer, String> slots = bindings.get(p.get("bid"));
			boolean bound = slots != null && slots.values().remove(p.get("pid"));
			return new JSONObject().put("msg", bound ? "delete_success" : "fail");
		} else if ("/get_score_varege.php".equals(path)) {
			return transcript(p.get("bid"));
		}
		return null;
	}

	/** /result/index.php?m=home&c=index&a=... */
	private Object account(String a, Map<String, String> p, List<Object[]> parts) throws Exception {
		Map<String, String> user = users.get("checkname".equals(a) ? p.get("id") : p.get("username"));
		if ("check".equals(a)) {
			if (user == null || user.get("password") == null || !user.get("password").equals(p.get("password"))) {
				return new JSONObject().put("error", "0").put("msg", user == null ? "该用户不存在" : "密码错误");
			}
			return new JSONObject().put("error", "1").put("user", userJson(user));
		} else if ("register".equals(a)) {
			if (user != null || empty(p.get("username")) || empty(p.get("password"))) {
				return new JSONObject().put("result", "0");
			}
			user = new HashMap<String, String>();
			user.put("userid", p.get("username"));
			user.put("password", p.get("password"));
			users.put(p.get("username"), user);
			return new JSONObject().put("result", "1").put("user", userJson(user));
		} else if ("updatepassword".equals(a)) {
			if (user == null || empty(p.get("password"))) {
				return new JSONObject().put("result", "0");
			}
			user.put("password", p.get("password"));
			return new JSONObject().put("result", "1").put("user", userJson(user));
		} else if ("checkname".equals(a)) {
			// one URL, two readers: a nickname for the community ("name") and the stored profile
			String nickname = user == null ? null : user.get("nickname");
			String name = !empty(p.get("name")) ? p.get("name") : !empty(nickname) ? nickname : p.get("id");
			return new JSONObject().put("name", name).put("nickname", nickname == null ? "" : nickname)
					.put("sex", user == null || user.get("sex") == null ? "0" : user.get("sex"))
					.put("head", user == null || user.get("head") == null ? "" : user.get("head"))
					.put("userimg", imageUrl("server.example", "user", p.get("id")));
		} else if ("updateuserinfoauto".equals(a)) {
			user = users.get(p.get("userid"));
			if (user == null) {
				return new JSONObject().put("status", "0");
			}
			for (String key : new String[] { "nickname", "sex", "head" }) {
				if (p.get(key) != null) {
					user.put(key, p.get(key));
				}
			}
			return new JSONObject().put("status", "1");
		} else if ("setimage".equals(a)) {
			images.put("child/" + p.get("userid"), part(parts, "image"));
			return new JSONObject().put("status", "1");
		} else if ("getimage".equals(a)) {
			return new JSONObject().put("image", imageUrl("portal.example", "child", p.get("userid")));
		}
		return null;
	}

	/** http://.../interface/ with mod and act */
	private Object iface(String modAct, Map<String, String> p, List<Object[]> parts) throws Exception {
		String childId = p.get("childId"), pid = p.get("pid");
		if ("appuser/addUser".equals(modAct)) {
			Map<String, String> user = users.get(p.get("userid"));
			if (user == null) {
				user = new HashMap<String, String>();
				users.put(p.get("userid"), user);
			}
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (e.getValue() != null && !"mod".equals(e.getKey()) && !"act".equals(e.getKey())) {
					user.put(e.getKey(), e.getValue());
				}
			}
			return new JSONObject().put("status", "1");
		} else if ("relation/addRelation".equals(modAct)) {
			if (relation(childId, pid) < 0) {
				relations.add(new String[] { childId, pid });
			}
			return new JSONObject().put("status", "1");
		} else if ("relation/relationDel".equals(modAct)) {
			int i = relation(childId, pid);
			if (i >= 0) {
				relations.remove(i);
			}
			return new JSONObject().put("status", i >= 0 ? "1" : "0");
		} else if ("relation/getRelationall".equals(modAct)) {
			JSONArray data = new JSONArray();
			for (String[] r : relations) {
				if (r[1].equals(pid)) {
					data.put(new JSONObject().put("childid", r[0]).put("pid", r[1]));
				}
			}
			return new JSONObject().put("status", "1").put("data", data);
		} else if ("index/upload".equals(modAct)) {
			Integer version = versions.get(childId);
			if (version != null && !String.valueOf(version).equals(p.get("version"))) {
				return new JSONObject().put("status", "0").put("desc", "版本不正确");
			}
			version = Integer.parseInt(p.get("version")) + 1;
			Map<String, List<String[]>> files = new HashMap<String, List<String[]>>();
			for (Object[] part : parts) {
				if (Arrays.asList(TABLES).contains(part[1])) {
					files.put((String) part[1], rows((byte[]) part[2], "children.csv".equals(part[1]) ? version : null));
				}
			}
			childData.put(childId, files);
			versions.put(childId, version);
			return new JSONObject().put("status", "1").put("desc", "上传成功");
		} else if ("index/download".equals(modAct) || "index/download_childId".equals(modAct)) {
			JSONArray data = new JSONArray();
			for (String[] r : relations) {
				if ("index/download".equals(modAct) && r[1].equals(pid)) {
					paths(r[0], data);
				}
			}
			if ("index/download_childId".equals(modAct)) {
				paths(childId, data);
			}
			if (data.length() == 0) {
				return new JSONObject().put("status", "0").put("desc", pid != null ? "该父母没有孩子资料" : "该孩子没有资料");
			}
			return new JSONObject().put("status", "1").put("desc", "下载成功").put("data", data);
		}
		return null;
	}

	private Object bind(String childId, String account) throws Exception {
		int slot = account == null || account.length() < 3 ? 0 : "sml".indexOf(account.charAt(1)) + 1;
		if (empty(childId) || slot == 0) {
			return new JSONObject().put("msg", "fail");
		}
		if (!bindings.containsKey(childId)) {
			bindings.put(childId, new TreeMap<Integer, String>());
		}
		if (bindings.get(childId).containsKey(slot)) {
			return new JSONObject().put("msg", "is_join");
		}
		bindings.get(childId).put(slot, account);
		JSONObject info = new JSONObject().put("name", slot).put("account", account);
		return new JSONObject().put("msg", "insert_success").put("data", new JSONObject().put("info", info));
	}

	/** Averages of the lessons each device bound to the child reported: all, and those of its last day. */
	private Object transcript(String childId) throws Exception {
		String time = null;
		JSONArray info = new JSONArray();
		TreeMap<Integer, String> slots = bindings.get(childId);
		for (Map.Entry<Integer, String> slot : slots == null ? new TreeMap<Integer, String>().entrySet() : slots.entrySet()) {
			List<String[]> lessons = scores.get(slot.getValue());
			Object score = JSONObject.NULL;
			if (lessons != null && !lessons.isEmpty()) {
				String[] last = lessons.get(0);
				for (String[] l : lessons) {
					last = l[0].compareTo(last[0]) >= 0 ? l : last;
				}
				Map<String, int[]> all = new LinkedHashMap<String, int[]>(), today = new LinkedHashMap<String, int[]>();
				int ideas = 0;
				for (String[] l : lessons) {
					if (CREATIVITY.equals(l[1])) {
						ideas++;
					} else {
						sum(all, l[1], l[2]);
						if (l[0].startsWith(last[0].substring(0, 10))) {
							sum(today, l[1], l[2]);
						}
					}
				}
				score = new JSONObject().put("progress", Integer.parseInt(last[3])).put("info_today", averages(today))
						.put("info_all", averages(all).put(new JSONObject().put("name", CREATIVITY).put("value", ideas)));
				time = time == null || last[0].compareTo(time) > 0 ? last[0] : time;
			}
			info.put(new JSONObject().put("account", slot.getValue()).put("classtype", String.valueOf(slot.getKey())).put("score", score));
		}
		JSONObject reply = new JSONObject().put("time", time != null ? time : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		if (info.length() == 0) {
			return reply.put("msg", "fail");
		}
		return reply.put("msg", "success").put("data", new JSONObject().put("info", info));
	}

	private static void sum(Map<String, int[]> sums, String name, String value) {
		if (!sums.containsKey(name)) {
			sums.put(name, new int[2]);
		}
		sums.get(name)[0] += Integer.parseInt(value);
		sums.get(name)[1]++;
	}

	private static JSONArray averages(Map<String, int[]> sums) throws Exception {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, int[]> e : sums.entrySet()) {
			list.put(new JSONObject().put("name", e.getKey()).put("value", Math.round((float) e.getValue()[0] / e.getValue()[1])));
		}
		return list;
	}

	private int relation(String childId, String pid) {
		for (int i = 0; i < relations.size(); i++) {
			if (relations.get(i)[0].equals(childId) && relations.get(i)[1].equals(pid)) {
				return i;
			}
		}
		return -1;
	}

	/** Adds the paths of the child's stored CSV files; the app reads them from http://api.example/interface + path. */
	private void paths(String childId, JSONArray data) throws Exception {
		if (childId != null && childData.containsKey(childId)) {
			for (String file : childData.get(childId).keySet()) {
				data.put("/upload/" + URLEncoder.encode(childId, "UTF-8") + "/" + file);
			}
		}
	}

	/** Rows of an uploaded CSV (UTF-8, no header, no quoting); the children file gets the new version. */
	private static List<String[]> rows(byte[] csv, Integer version) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : new String(csv, "UTF-8").split("\r?\n")) {
			if (line.length() > 0) {
				String[] row = line.split(",", -1);
				if (version != null && row.length > 12) {
					row[12] = String.valueOf(version);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** A stored file served back as the app parses it: GB2312, datetimes in full, NULL as the column default or empty. */
	private byte[] csv(String childId, String file) throws Exception {
		Map<String, List<String[]>> files = childData.get(childId);
		if (files == null || files.get(file) == null) {
			return null;
		}
		String kinds = KINDS[Arrays.asList(TABLES).indexOf(file)];
		StringBuilder sb = new StringBuilder();
		for (String[] row : files.get(file)) {
			for (int i = 0; i < row.length; i++) {
				char kind = i < kinds.length() ? kinds.charAt(i) : '.';
				String v = row[i];
				if ("null".equals(v)) {
					v = Character.isDigit(kind) ? String.valueOf(kind) : "";
				} else if (kind == 'D') {
					Matcher m = DATE.matcher(v);
					if (m.matches()) {
						v = String.format("%s-%02d-%02d %02d:%02d:%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
								m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
								m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
					}
				}
				sb.append(i > 0 ? "," : "").append(v);
			}
			sb.append('\n');
		}
		return sb.toString().getBytes("GB2312");
	}

	private String imageUrl(String host, String kind, String id) throws Exception {
		return images.containsKey(kind + "/" + id) ? "http://" + host + "/result/upload/" + kind + "/" + URLEncoder.encode(id, "UTF-8") + ".png" : "";
	}

	private static JSONObject userJson(Map<String, String> user) throws Exception {
		String sex = user.get("sex");
		return new JSONObject().put("sex", sex != null && sex.trim().matches("\\d+") ? Integer.parseInt(sex.trim()) : 0)
				.put("isValid", user.get("isValid") != null ? user.get("isValid") : "1")
				.put("syncflag", user.get("syncflag") != null ? user.get("syncflag") : "0");
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static byte[] part(List<Object[]> parts, String name) {
		for (Object[] part : parts) {
			if (name.equals(part[0])) {
				return (byte[]) part[2];
			}
		}
		return null;
	}

	/** URL-encoded pairs; a key without '=' gets null. */
	private static void form(String s, Map<String, String> into) throws Exception {
		if (s != null && s.length() > 0) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Text parts go to p; every part also to parts as {name, filename, bytes}. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, List<Object[]> parts) throws Exception {
		String s = new String(body, "ISO-8859-1"), delimiter = "--" + boundary;
		int pos = s.indexOf(delimiter);
		while (pos >= 0 && !s.startsWith("--", pos + delimiter.length())) {
			int head = s.indexOf("\r\n\r\n", pos), next = s.indexOf("\r\n" + delimiter, head);
			if (head < 0 || next < 0) {
				break;
			}
			String headers = s.substring(pos, head);
			String name = attribute(headers, "name"), filename = attribute(headers, "filename");
			byte[] data = Arrays.copyOfRange(body, head + 4, next);
			if (filename == null) {
				p.put(name, new String(data, "UTF-8"));
			}
			parts.add(new Object[] { name, filename, data });
			pos = next + 2;
		}
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** JSON with every non-ASCII character as a \\u escape, so any client charset reads it alike. */
	private static String ascii(String json) {
		StringBuilder sb = new StringBuilder();
		for (char c : json.toCharArray()) {
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}
}
