/*
 * Stand-in for the app's news server, which cannot be had here. A small HTTP server on 127.0.0.1
 * that answers the app's requests from the data files in stubs/data: ShowMobile objectnum=1 (the
 * columns of a topview), objectnum=2 (a page of a column's articles, newest first, or by ratio for
 * a rank list; with articleid the ones after it), objectnum=3 (one article), ShowImg (an image
 * under stubs/data/img) and /video/ (a clip under stubs/data/video).
 * Run: java org.drarivel.xnews_es.stubs.NewsServer [port] and point -Dxnews.server at the printed URL.
 */
package org.drarivel.xnews_es.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsServer {
	/** Articles per page, as the app's lists grow by 20. */
	static final int PAGE = 20;
	static final File DATA = new File("stubs/data");

	/** Starts a server on 127.0.0.1 (port 0: any free one) and returns its base URL. */
	public static String start(int port) throws IOException {
		List<String[]> columns = read("columns.tsv"), articles = read("articles.tsv"), ranks = read("ranks.tsv");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ShowMobile", ex -> {
			Map<String, String> q = query(ex);
			String body;
			try {
				int objectnum = Integer.parseInt(q.get("objectnum"));
				body = objectnum == 1 ? columns(columns, q.get("topview"))
						: objectnum == 2 ? list(articles, ranks, q)
						: objectnum == 3 ? content(articles, q, "http://" + ex.getRequestHeaders().getFirst("Host"))
						: null;
			} catch (NumberFormatException e) {
				body = null;
			}
			send(ex, body == null ? null : body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		});
		server.createContext("/ShowImg", ex -> file(ex, "img", query(ex).get("path")));
		server.createContext("/video/", ex -> file(ex, "video", ex.getRequestURI().getPath().substring(6)));
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
		Thread.currentThread().join();
	}

	/** Rows of a tab-separated file; lines starting with # are comments. */
	static List<String[]> read(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	// columns.tsv: topview colcatcode seqnum cnname enname esname
	static String columns(List<String[]> columns, String topview) {
		StringBuilder sb = new StringBuilder("{\"columns\":[");
		for (String[] c : columns) {
			if (c[0].equals(topview)) {
				sb.append(sb.charAt(sb.length() - 1) == '[' ? "{" : ",{").append("\"colcatcode\":").append(c[1])
						.append(",\"cnname\":").append(str(c[3])).append(",\"enname\":").append(str(c[4]))
						.append(",\"esname\":").append(str(c[5])).append(",\"seqnum\":").append(c[2])
						.append(",\"topview\":").append(c[0]).append('}');
			}
		}
		return sb.append("]}").toString();
	}

	// articles.tsv: articleid topview colcatcode pubtime ruleid thumburi title abstract author content videourl
	// ranks.tsv: topview colcatcode articleid ratio
	static String list(List<String[]> articles, List<String[]> ranks, Map<String, String> q) {
		String topview = q.get("topview"), colcatcode = q.get("colcatcode");
		List<String[]> items = new ArrayList<String[]>();
		Map<String[], String> ratio = new HashMap<String[], String>();
		for (String[] a : articles) {
			if (a[1].equals(topview) && a[2].equals(colcatcode)) {
				items.add(a);
			}
		}
		items.sort(Comparator.comparing((String[] a) -> a[3]).thenComparing(a -> Long.parseLong(a[0])).reversed());
		for (String[] r : ranks) {
			if (r[0].equals(topview) && r[1].equals(colcatcode)) {
				String[] a = article(articles, r[2]);
				items.add(a);
				ratio.put(a, r[3]);
			}
		}
		if (!ratio.isEmpty()) {
			items.sort(Comparator.comparing((String[] a) -> Integer.parseInt(ratio.get(a))).reversed());
		}
		int from = 0;
		if (q.get("articleid") != null) {
			from = items.indexOf(article(items, q.get("articleid"))) + 1;
			if (from == 0) {
				from = items.size();
			}
		}
		StringBuilder sb = new StringBuilder("{\"newslist\":[");
		for (int i = from; i < items.size() && i < from + PAGE; i++) {
			String[] a = items.get(i);
			sb.append(i == from ? "{" : ",{").append("\"articleid\":").append(a[0])
					.append(",\"abstract\":").append(str(a[7])).append(",\"contenturi\":").append(str(uri(a)))
					.append(",\"pubtime\":").append(str(a[3])).append(",\"ruleid\":").append(a[4])
					.append(",\"thumburi\":").append(str(a[5])).append(",\"title\":").append(str(a[6]))
					.append(",\"topview\":").append(a[1]);
			if (ratio.containsKey(a)) {
				sb.append(",\"ratio\":").append(ratio.get(a));
			}
			sb.append('}');
		}
		return sb.append("]}").toString();
	}

	/** One article by articleid, or by contenturi when no articleid is given; null if none. */
	static String content(List<String[]> articles, Map<String, String> q, String base) {
		String[] a = null;
		for (String[] b : articles) {
			if (q.get("articleid") != null ? b[0].equals(q.get("articleid")) : uri(b).equals(q.get("contenturi"))) {
				a = b;
			}
		}
		if (a == null) {
			return null;
		}
		String photo = a[5].contains("photo_cnml") ? str(a[5].replace("_s.", "_m.")) : "null";
		String video = a[10].isEmpty() || a[10].startsWith("http") ? a[10] : base + a[10];
		return "{\"ruleid\":" + a[4] + ",\"title\":" + str(a[6]) + ",\"contenturi\":" + str(uri(a))
				+ ",\"content\":" + str(a[9].replace("|", "\r\n")) + ",\"author\":" + str(a[8])
				+ ",\"pubtime\":" + str(a[3]) + ",\"photouri\":" + photo + ",\"thumburi\":" + str(a[5])
				+ ",\"videourl\":" + str(video) + "}";
	}

	static String[] article(List<String[]> articles, String id) {
		for (String[] a : articles) {
			if (a[0].equals(id)) {
				return a;
			}
		}
		return null;
	}

	static String uri(String[] a) {
		return "/content/" + a[0] + ".htm";
	}

	/** A JSON string; everything beyond ASCII is escaped, so the answer reads the same in any charset. */
	static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			int eq = p.indexOf('=');
			if (eq > 0) {
				q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** Sends the file at path under stubs/data/dir, or 404 when there is none. */
	static void file(HttpExchange ex, String dir, String path) throws IOException {
		File f = new File(new File(DATA, dir), path == null ? "" : path);
		send(ex, f.isFile() ? Files.readAllBytes(f.toPath()) : null, f.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg");
	}

	static void send(HttpExchange ex, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}
}
