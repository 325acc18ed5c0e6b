/*
 * Stand-in for the ETV XML service (the hosts named in Global), which can't be had here. It is not
 * the real service: it answers the requests that DataManager makes, in the XML shape that
 * DataManager reads, computed from the small data files in stubs/data, which it reads anew on every
 * request (a line added to videos.tsv is a video that the service gains). News and timetable days
 * are kept there as offsets from today. Run: java stubs/etvstub/EtvStub.java [port] [data folder]
 */
package etvstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EtvStub {

	private final File data;
	/** clicks and likes reported, per lid */
	private final Map<String, Integer> clicks = new ConcurrentHashMap<>();
	private final Map<String, Integer> likes = new ConcurrentHashMap<>();
	/** the last click report, per lid, with its playDuration and curriculum ids */
	private final Map<String, Map<String, String>> lastClicks = new ConcurrentHashMap<>();

	public EtvStub(File aData) {
		data = aData;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File dir = new File(args.length > 1 ? args[1] : "stubs/data");
		HttpServer server = new EtvStub(dir).start(port);
		System.out.println("ETV stand-in on http://localhost:" + server.getAddress().getPort() + "/ serving " + dir);
	}

	/** Port 0 takes a free one. */
	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server;
	}

	public Map<String, String> lastClick(String lid) {
		return lastClicks.get(lid);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			if (path.equals("/handler.php")) {
				handler(ex, base, form(ex));
			} else if (path.equals("/news_xml_list.aspx")) {
				send(ex, 200, "text/xml", newsList(base).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/timetable_xml_list.aspx")) {
				send(ex, 200, "text/xml", timetableList().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/news/") && path.endsWith(".html")) {
				String nid = path.substring(6, path.length() - 5);
				for (String[] n : rows("news.tsv")) {
					if (n[0].equals(nid)) {
						send(ex, 200, "text/html; charset=UTF-8", n[5].getBytes(StandardCharsets.UTF_8));
						return;
					}
				}
				send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/images/") && !path.contains("..")) {
				File f = new File(new File(data, "images"), path.substring(8));
				if (f.isFile()) send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
				else send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "unknown path".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handler(HttpExchange ex, String base, Map<String, String> p) throws IOException {
		if (!"etv_app".equals(p.get("apps_id"))) {
			send(ex, 400, "text/plain", "unknown apps_id".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String action = String.valueOf(p.get("action"));
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		switch (action) {
		case "curriculum_list":
			x.append("<items>");
			for (String[] c : rows("curriculum.tsv")) {
				item(x, "cid", c[0], "kla_id", c[1], "kla_title", c[2], "kla_etitle", c[3],
						"subject_id", c[4], "subject_title", c[5], "subject_etitle", c[6],
						"level_id", c[7], "level_title", c[8], "level_etitle", c[9]);
			}
			x.append("</items>");
			break;
		case "video_list":
			String since = p.getOrDefault("Updatetime", "");
			x.append("<items>");
			for (String[] v : rows("videos.tsv")) {
				if (v[8].compareTo(since) <= 0) continue;
				String image = v[6].isEmpty() ? "" : base + "/images/" + v[6];
				item(x, "lid", v[0], "cid", v[1], "title", v[2], "etitle", v[3], "desc", v[4], "edesc", v[5],
						"imageurl", image, "videourl_hi", base + "/video/" + v[0] + "_hi.mp4?key=#key#",
						"videourl_low", base + "/video/" + v[0] + "_low.mp4?key=#key#", "status", v[7],
						"updatetime", v[8]);
			}
			x.append("</items>");
			break;
		case "timestamp":
			x.append("<response><timestamp>")
				.append(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")))
				.append("</timestamp></response>");
			break;
		case "click_count":
		case "like_count":
			String lid = p.get("lid");
			if (lid == null || lid.isEmpty()) {
				send(ex, 400, "text/plain", "no lid".getBytes(StandardCharsets.UTF_8));
				return;
			}
			(action.equals("click_count") ? clicks : likes).merge(lid, 1, Integer::sum);
			if (action.equals("click_count")) lastClicks.put(lid, p);
			x.append("<items>");
			item(x, "status", "1");
			x.append("</items>");
			break;
		case "views":
			String vlid = p.getOrDefault("lid", "");
			x.append("<items>");
			item(x, "pageview", "" + clicks.getOrDefault(vlid, 0), "likes", "" + likes.getOrDefault(vlid, 0));
			x.append("</items>");
			break;
		default:
			send(ex, 400, "text/plain", ("unknown action " + action).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "text/xml", x.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** news.tsv: nid, lang, days before today, time, title, page body */
	private String newsList(String base) throws IOException {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>");
		for (String[] n : rows("news.tsv")) {
			String day = LocalDate.now().minusDays(Integer.parseInt(n[2])).toString();
			item(x, "nid", n[0], "title", n[4], "page", base + "/news/" + n[0] + ".html", "lang", n[1],
					"datetime", day + " " + n[3]);
		}
		return x.append("</items>").toString();
	}

	/** timetable.tsv: tid, days from today, start, end, then channel, form, subject and name, each as en, zht, zhs */
	private String timetableList() throws IOException {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>");
		for (String[] t : rows("timetable.tsv")) {
			String day = LocalDate.now().plusDays(Integer.parseInt(t[1])).toString();
			item(x, "tid", t[0], "date", day, "time", t[2] + "-" + t[3], "starttime", day + " " + t[2] + ":00",
					"channel_en", t[4], "channel_zht", t[5], "channel_zhs", t[6],
					"form_en", t[7], "form_zht", t[8], "form_zhs", t[9],
					"subject_en", t[10], "subject_zht", t[11], "subject_zhs", t[12],
					"name_en", t[13], "name_zht", t[14], "name_zhs", t[15]);
		}
		return x.append("</items>").toString();
	}

	/** Tab-separated rows, the header line and blank lines left out. */
	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		List<String> lines = Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			if (!line.isBlank()) rows.add(line.split("\t", -1));
		}
		return rows;
	}

	private static void item(StringBuilder x, String... keyValues) {
		x.append("<item>");
		for (int i = 0; i < keyValues.length; i += 2) {
			x.append('<').append(keyValues[i]).append('>').append(escape(keyValues[i + 1]))
				.append("</").append(keyValues[i]).append('>');
		}
		x.append("</item>");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) body = body.isEmpty() ? query : body + "&" + query;
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
