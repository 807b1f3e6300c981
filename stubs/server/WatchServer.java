// Stand-in for the watch platform's server: answers the app's (and the watches') actions from in-memory state.
// Run: java WatchServer.java <port> <data file>
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public class WatchServer {
	private static final String[] PROFILE = {"OperateBy", "DevelopeBy", "NewVersionId", "DownloadPageUrl", "HttpProxy", "DownloadUrl"};
	/** Actions that need this account's binding to the watch TermId. */
	private static final Set<String> BOUND_ACTIONS = Set.of("GetMyBindingDetail", "ForceBinding", "Unbinding", "GetTermParams",
			"SetTermParams", "ResetSosPhone", "GetAlarmList");

	private static class Binding {
		final String account, imei, phone, relation, nickname;
		String status = "1"; // "1" waiting for the watch, "0" confirmed

		Binding(String account, String imei, String phone, String relation, String nickname) {
			this.account = account;
			this.imei = imei;
			this.phone = phone;
			this.relation = relation;
			this.nickname = nickname;
		}
	}

	private record Alarm(long time, String type, String desc) {
	}

	private static class Watch {
		String main, familyNumbers, sosSent; // sosSent: the family numbers last sent to the watch
		final List<Binding> bindings = new ArrayList<>();
		final List<Alarm> alarms = new ArrayList<>();

		Binding find(String account) {
			return bindings.stream().filter(b -> b.account.equals(account)).findFirst().orElse(null);
		}
	}

	private final Map<String, String> profile = new HashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Watch> watches = new LinkedHashMap<>();
	private HttpServer http;

	public static void main(String[] args) throws IOException {
		System.out.println("listening on " + start(Integer.parseInt(args[0]), args[1]).port());
	}

	public static WatchServer start(int port, String dataFile) throws IOException {
		WatchServer s = new WatchServer();
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(Path.of(dataFile))) {
			p.load(r);
		}
		for (String k : p.stringPropertyNames()) {
			if (k.startsWith("profile.")) {
				s.profile.put(k.substring(8), p.getProperty(k));
			} else if (k.startsWith("account.")) {
				s.passwords.put(k.substring(8), md5(p.getProperty(k)));
			}
		}
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s::exchange);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void exchange(HttpExchange ex) throws IOException {
		try (ex) {
			Map<String, String> in = new HashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int i = pair.indexOf('=');
				if (!pair.isEmpty()) {
					in.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
							i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
			Map<String, String> out = handle(ex.getRequestURI().getPath().substring(1), in);
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = out.entrySet().stream()
					.map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
					.collect(Collectors.joining("&")).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
	}

	/** Does the action's work and returns the answer, or null for an unknown action. */
	public synchronized Map<String, String> handle(String action, Map<String, String> in) {
		Map<String, String> out = new LinkedHashMap<>();
		out.put("StatusCode", "0");
		out.put("Result", "0");
		String term = p(in, "TermId");
		Watch w = watches.get(term);
		if (action.equals("GetAppProfile")) {
			for (String k : PROFILE) {
				out.put(k, profile.getOrDefault(k, ""));
			}
			return out;
		} else if (action.equals("TermConfirm") || action.equals("TermAlarm")) {
			if (w == null) {
				return result(out, "1");
			}
			if (action.equals("TermConfirm")) {
				w.bindings.forEach(b -> b.status = "0");
			} else {
				String t = p(in, "ReportTime");
				w.alarms.add(0, new Alarm(t.matches("\\d{1,18}") ? Long.parseLong(t) : System.currentTimeMillis(), p(in, "AlarmType"), p(in, "AlarmDesc")));
				w.alarms.sort(Comparator.comparingLong(Alarm::time).reversed());
			}
			return out;
		} else if (!BOUND_ACTIONS.contains(action) && !Set.of("Login", "Logout", "ChangeMyPassword", "GetMyBindingList", "Binding").contains(action)) {
			return null;
		}
		String account = p(in, "Account");
		String pw = passwords.get(account);
		if (pw == null || !pw.equalsIgnoreCase(p(in, "Password"))) {
			out.put("StatusCode", "1");
			return result(out, "1");
		}
		Binding mine = w == null ? null : w.find(account);
		if (mine == null && BOUND_ACTIONS.contains(action)) {
			return result(out, "1");
		}
		switch (action) {
			case "ChangeMyPassword" -> passwords.put(account, p(in, "NewPassword").toLowerCase());
			case "GetMyBindingList" -> {
				int n = 0;
				for (Map.Entry<String, Watch> e : watches.entrySet()) {
					Binding b = e.getValue().find(account);
					if (b != null) {
						Binding main = e.getValue().find(e.getValue().main);
						String[][] fields = {{"TermId", e.getKey()}, {"Imei", b.imei}, {"Phone", b.phone}, {"Relation", b.relation},
								{"Nickname", b.nickname}, {"HeadImageUrl", "/images/default_baby_headimage.png"},
								{"MainAccount", main.account}, {"MainRelation", main.relation}, {"Status", b.status}};
						for (String[] f : fields) {
							out.put(f[0] + n, f[1]);
						}
						n++;
					}
				}
				out.put("Count", String.valueOf(n));
			}
			case "Binding" -> {
				if (mine != null) {
					return result(out, "1");
				}
				if (w == null) {
					w = new Watch();
					w.main = account;
					w.familyNumbers = account + ":" + p(in, "Relation") + ":";
					watches.put(term, w);
				}
				w.bindings.add(new Binding(account, p(in, "Imei"), p(in, "Phone"), p(in, "Relation"), p(in, "Nickname")));
				out.put("MainBinding", account.equals(w.main) ? "1" : "0");
			}
			case "GetMyBindingDetail" -> out.put("Status", mine.status);
			case "ForceBinding" -> mine.status = "1";
			case "Unbinding" -> {
				w.bindings.remove(mine);
				if (w.bindings.isEmpty()) {
					watches.remove(term);
				} else if (account.equals(w.main)) {
					w.main = w.bindings.get(0).account;
				}
			}
			case "GetTermParams" -> {
				out.put("FamilyNumbers", w.familyNumbers);
				out.put("BindingAccounts", w.bindings.stream().map(b -> b.account).collect(Collectors.joining(",")));
			}
			case "SetTermParams" -> {
				if (!account.equals(w.main)) {
					return result(out, "2");
				}
				w.familyNumbers = p(in, "FamilyNumbers");
			}
			case "ResetSosPhone" -> w.sosSent = w.familyNumbers;
			case "GetAlarmList" -> {
				for (int i = 0; i < w.alarms.size(); i++) {
					Alarm a = w.alarms.get(i);
					out.put("AlarmType" + i, a.type());
					out.put("AlarmDesc" + i, a.desc());
					out.put("ReportTime" + i, String.valueOf(a.time()));
				}
				out.put("Count", String.valueOf(w.alarms.size()));
			}
			default -> { // Login, Logout: the account check is all
			}
		}
		return out;
	}

	private static Map<String, String> result(Map<String, String> out, String code) {
		out.put("Result", code);
		return out;
	}

	private static String p(Map<String, String> in, String key) {
		String v = in.get(key);
		return v == null ? "" : v;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
