// Stand-in for the game's web server, which is not part of the code: games.example server.php
// (the games list, and the app's posted stats) and hall.php (the hall of fame), www.replays.example
// server.php (replays), www.game-server.example server.php and game.php (the game server's posts).
// It listens on 127.0.0.1 at the port given on its command line; runs point the code's unchanged URLs
// at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so requests arrive in absolute form
// and are answered by host and path. It keeps in memory what is posted and serves what it computes
// from that; an empty store serves empty lists.
package webserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WebServer implements HttpHandler {

	public static String sTime = "WEB - ";
	public static void println(String cad) { System.out.println(sTime + cad); }

	// attributes of a touch event, as Replay reads them
	static final String[] ME = { "getX", "getY", "a", "mx", "my", "k", "kx", "ky", "ct" };

	class Server {
		String aid, port, host, date;
		Map<String, String> players = new HashMap<String, String>();
	}

	class Result {
		String kind, level, nick, date;
		long time;
	}

	class Partida {
		String id, name, brand, width, height, map, k;
		List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	}

	Map<String, Server> servers = new LinkedHashMap<String, Server>();	// by aid and port
	List<Result> results = new ArrayList<Result>();
	TreeMap<Long, Partida> games = new TreeMap<Long, Partida>();		// by Game value
	Map<String, Partida> current = new HashMap<String, Partida>();		// poster -> its game

	public static HttpServer start(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.createContext("/", new WebServer());
		s.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		HttpServer s = start(Integer.parseInt(args[0]));
		println("listening on 127.0.0.1:" + s.getAddress().getPort());
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() == null ? "www.game-server.example" : uri.getHost();
			String path = uri.getPath();
			String peer = ex.getRemoteAddress().getAddress().getHostAddress();
			if (ex.getRequestMethod().equals("POST")) {
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				String cs = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "ISO-8859-1";
				List<String[]> p = form(new String(readAll(ex.getRequestBody()), "ISO-8859-1"), cs);
				if (path.endsWith("game.php"))
					println("crash " + get(p, "aid") + " " + get(p, "msg") + "\n" + get(p, "trace"));
				else if (host.equals("www.game-server.example"))
					serverEvent(p, peer);
				else
					appEvent(p, peer);
				reply(ex, 200, "");
			} else {
				List<String[]> q = form(uri.getRawQuery(), "UTF-8");
				if (path.equals("/hall.php"))
					reply(ex, 200, hall(get(q, "level")));
				else if (path.equals("/server.php") && host.equals("www.replays.example"))
					reply(ex, 200, replay(get(q, "level_game"), get(q, "last_replay")));
				else if (path.equals("/server.php") && "l".equals(get(q, "g")))
					reply(ex, 200, gameList());
				else
					reply(ex, 404, "");
			}
		} catch (Exception e) {
			println(" Bad request " + ex.getRequestURI() + " " + e);
			reply(ex, 400, "");
		} finally {
			ex.close();
		}
	}

	// ServerCom: aid, port, rev, then id and one event
	void serverEvent(List<String[]> p, String peer) {
		String key = get(p, "aid") + " " + get(p, "port");
		String server = get(p, "server"), user = get(p, "user"), id = get(p, "id");
		Server s = servers.get(key);
		if (s == null && "start".equals(server)) {
			s = new Server();
			s.aid = get(p, "aid");
			s.port = get(p, "port");
			s.host = peer;
			s.date = now();
			servers.put(key, s);
		}
		if (s == null) return;
		if ("stop".equals(server) || "destroy".equals(server)) servers.remove(key);
		else if ("clear".equals(server)) s.players.clear();
		if (get(p, "user_new") != null) s.players.put(id, get(p, "user_new"));
		if ("quit".equals(user)) s.players.remove(id);
	}

	// TaterMenu's batches: headers aid, nick, brand, width, height; then Game and StartGame,
	// touches (getX ... ct, one event from each getX on), level results (l or lb, then t)
	void appEvent(List<String[]> p, String peer) throws IOException {
		String who = get(p, "aid") != null ? get(p, "aid") : peer;
		Partida game = current.get(who);
		Map<String, String> me = null;
		Result r = null;
		for (String[] kv : p) {
			String k = kv[0], v = kv[1];
			if (k.equals("Game")) {
				game = new Partida();
				game.id = v;
				game.name = get(p, "nick");
				game.brand = get(p, "brand");
				game.width = get(p, "width");
				game.height = get(p, "height");
				games.put(Long.parseLong(v), game);
				current.put(who, game);
				me = null;
			} else if (k.equals("StartGame") && game != null) {
				List<String[]> q = form(v, "ISO-8859-1");
				game.map = get(q, "map");
				game.k = get(q, "k");
			} else if (k.equals("getX")) {
				me = new HashMap<String, String>();
				if (game != null) game.events.add(me);
			} else if (k.equals("l") || k.equals("lb")) {
				r = new Result();
				r.kind = k;
				r.level = v;
				r.nick = get(p, "nick");
				r.date = now();
			} else if (k.equals("t") && r != null) {
				r.time = Long.parseLong(v);
				results.add(r);
				r = null;
			}
			if (me != null && Arrays.asList(ME).contains(k)) me.put(k, v);
		}
	}

	String gameList() {
		StringBuilder sb = new StringBuilder("<gamelist>");
		for (Server s : servers.values())
			sb.append("<game").append(attr("name", s.aid)).append(attr("host", s.host)).append(attr("port", s.port))
				.append(attr("num_players", "" + s.players.size())).append(attr("date", s.date)).append("/>");
		return xml(sb.append("</gamelist>"));
	}

	String hall(String level) {
		List<Result> l = new ArrayList<Result>();
		for (Result r : results)
			if (r.kind.equals("l") && r.level.equals(level)) l.add(r);
		Collections.sort(l, new Comparator<Result>() {
			public int compare(Result a, Result b) { return Long.compare(a.time, b.time); }
		});
		StringBuilder sb = new StringBuilder("<level>");
		for (Result r : l)
			sb.append("<player").append(attr("nick", r.nick)).append(attr("time", "" + r.time)).append(attr("date", r.date)).append("/>");
		return xml(sb.append("</level>"));
	}

	// the game asked for, else the next one after the last replayed, else the latest
	String replay(String game, String last) {
		Partida g = games.get(number(game, -1));
		if (g == null && games.higherEntry(number(last, Long.MIN_VALUE)) != null)
			g = games.higherEntry(number(last, Long.MIN_VALUE)).getValue();
		if (g == null && !games.isEmpty())
			g = games.lastEntry().getValue();
		StringBuilder sb = new StringBuilder("<gameReplays>");
		if (g != null) {
			sb.append("<info").append(attr("t", g.id)).append(attr("name", g.name)).append(attr("brand", g.brand)).append("/>");
			sb.append("<screen").append(attr("width", g.width)).append(attr("height", g.height)).append("/>");
			sb.append("<map").append(attr("map", g.map)).append(attr("k", g.k)).append("/>");
			List<Map<String, String>> l = new ArrayList<Map<String, String>>(g.events);
			Collections.sort(l, new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> a, Map<String, String> b) {
					return Long.compare(number(a.get("ct"), 0), number(b.get("ct"), 0));
				}
			});
			for (Map<String, String> me : l) {
				sb.append("<me");
				for (String k : ME) sb.append(attr(k, me.get(k)));
				sb.append("/>");
			}
		}
		return xml(sb.append("</gameReplays>"));
	}

	static long number(String s, long def) {
		try { return Long.parseLong(s); } catch (Exception e) { return def; }
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String xml(StringBuilder sb) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sb;
	}

	static String attr(String name, String value) {
		if (value == null) return "";
		return " " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
			.replace("\"", "&quot;") + "\"";
	}

	// form or query pairs, in order, duplicates kept
	static List<String[]> form(String s, String cs) throws IOException {
		List<String[]> l = new ArrayList<String[]>();
		if (s == null || s.length() == 0) return l;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			l.add(new String[] { URLDecoder.decode(k, cs), URLDecoder.decode(v, cs) });
		}
		return l;
	}

	static String get(List<String[]> l, String key) {
		for (String[] kv : l)
			if (kv[0].equals(key)) return kv[1];
		return null;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) bo.write(b, 0, n);
		return bo.toByteArray();
	}

	static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}
}
