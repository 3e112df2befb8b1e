// Stand-in for the payroll web service (webservice.php), which can't be had here: an HTTP server on
// loopback that does its work for the app's actions, from the users and branches of data.tsv beside it,
// and keeps what it is sent while it runs.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {

	static final String FOLDER = "stubs/webservice/";
	private static String url;
	final Map<String, String[]> users = new HashMap<>();
	final List<String[]> branches = new ArrayList<>();
	final List<Map<String, String>> accesses = new ArrayList<>();
	final List<Map<String, String>> attendance = new ArrayList<>();
	final List<Map<String, String>> locations = new ArrayList<>();
	final List<Map<String, String>> leaves = new ArrayList<>();
	private String base;

	// Starts the service once, on a free loopback port, and points the app's address setting at it
	public static synchronized String start() throws IOException {
		if (url == null) {
			WebService service = new WebService();
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			service.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws/";
			server.createContext("/ws/", service::handle);
			server.start();
			url = service.base + "webservice.php";
			System.setProperty("mypayrollmaster.url", url);
		}
		return url;
	}

	WebService() throws IOException {
		for (String line : Files.readAllLines(Paths.get(FOLDER + "data.tsv"))) {
			String[] f = line.split("\t");
			if (f[0].equals("user"))
				users.put(f[1], f);
			else if (f[0].equals("branch"))
				branches.add(f);
		}
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		byte[] body;
		String type = "application/json";
		try {
			if (ex.getRequestURI().getPath().endsWith("logo.png")) {
				body = Files.readAllBytes(Paths.get(FOLDER + "logo.png"));
				type = "image/png";
			} else {
				Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
				p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
				if ("leave".equals(p.get("action"))) {
					body = leave(p).getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else {
					body = answer(p).toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	JSONObject answer(Map<String, String> p) throws JSONException {
		String action = String.valueOf(p.get("action"));
		String[] user = users.get(p.get("user_id"));
		JSONObject data = new JSONObject();
		switch (action) {
		case "access":
			String password = p.get("password");
			if (user == null || (password != null && !password.equals(user[2]))) {
				int count = p.get("invalid_login") == null ? 0 : Integer.parseInt(p.get("invalid_login"));
				data.put("invalid_login", String.valueOf(count));
				data.put("locked", count >= 3 ? "Y" : "N");
				return refusal("Invalid login", data);
			}
			accesses.add(p);
			data.put("history_pkey", p.containsKey("history_pkey") ? p.get("history_pkey") : "0");
			data.put("user_id", user[1]);
			data.put("firstname", user[3]);
			data.put("lastname", user[4]);
			data.put("uploaded_time", now());
			data.put("location", location(p));
			data.put("logo", base + user[5] + "/logo.png");
			data.put("punchtype", user[6]);
			data.put("reset_login_flag", user[7]);
			return success(data);
		case "listbranches":
			if (user == null)
				return refusal("Unknown user", data);
			JSONArray list = new JSONArray();
			String[] keys = { "company_code", "branch_code", "branch_name", "address", "city", "state", "pincode",
					"latitude", "longitude", "status", "deleted" };
			for (String[] b : branches) {
				if (!b[1].equals(user[5]))
					continue;
				JSONObject branch = new JSONObject();
				for (int i = 0; i < keys.length; i++)
					branch.put(keys[i], b[i + 1]);
				list.put(branch);
			}
			return new JSONObject().put("success", 1).put("data", list);
		case "markattendance":
			return stored(user, p, attendance, "auditor_pkey");
		case "updatelocation":
			return stored(user, p, locations, "mob_location_pkey");
		case "changepassword":
			if (user == null || !user[2].equals(p.get("password")) || p.get("new_password") == null)
				return refusal("Password not changed", data);
			user[2] = p.get("new_password");
			user[7] = "N";
			data.put("password", user[2]);
			return success(data);
		default:
			return refusal("Unknown action", data);
		}
	}

	JSONObject stored(String[] user, Map<String, String> p, List<Map<String, String>> records, String key)
			throws JSONException {
		JSONObject data = new JSONObject();
		if (user == null)
			return refusal("Unknown user", data);
		records.add(p);
		data.put(key, p.get(key));
		data.put("uploaded_time", now());
		data.put("location", location(p));
		return success(data);
	}

	// The user's leave requests and a form that posts a new one back here
	String leave(Map<String, String> p) {
		String user = p.get("user_id");
		StringBuilder page = new StringBuilder("<html><body><h3>Leave requests</h3>");
		if (!users.containsKey(user))
			return page.append("<p>Unknown user</p></body></html>").toString();
		if (p.get("from") != null)
			leaves.add(p);
		page.append("<table><tr><th>From</th><th>To</th><th>Reason</th></tr>");
		for (Map<String, String> l : leaves)
			if (user.equals(l.get("user_id")))
				page.append("<tr><td>").append(html(l.get("from"))).append("</td><td>").append(html(l.get("to")))
						.append("</td><td>").append(html(l.get("reason"))).append("</td></tr>");
		return page.append("</table><form method=\"post\" action=\"webservice.php\">")
				.append("<input type=\"hidden\" name=\"action\" value=\"leave\">")
				.append("<input type=\"hidden\" name=\"user_id\" value=\"").append(html(user)).append("\">")
				.append("From <input type=\"date\" name=\"from\"> To <input type=\"date\" name=\"to\"> ")
				.append("Reason <input type=\"text\" name=\"reason\"> <input type=\"submit\" value=\"Request\">")
				.append("</form></body></html>").toString();
	}

	static String location(Map<String, String> p) {
		String sent = p.get("location");
		return sent == null || sent.isEmpty() || sent.equals("null") ? p.get("latitude") + ", " + p.get("longitude") : sent;
	}

	static JSONObject success(JSONObject data) throws JSONException {
		return new JSONObject().put("success", 1).put("data", data);
	}

	static JSONObject refusal(String message, JSONObject data) throws JSONException {
		return new JSONObject().put("success", 0).put("message", message).put("data", data);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Map<String, String> parse(String query) throws IOException {
		Map<String, String> p = new HashMap<>();
		if (query != null && !query.isEmpty())
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				p.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return p;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
