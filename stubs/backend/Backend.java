// The backend replacement. The app's own server can't be had, so this small HTTP server stands in
// for it on this machine (the app's setting server_url points at http://127.0.0.1:8765/):
//   POST /update  with adId, pushType, materId, weight: records a statistics post;
//                 with version: a version check, answered with {"version":{...}} when the app is older;
//   POST /upload  multipart field uploadComment: stores the file and answers with its url;
//   GET  /...     the files under stubs/www (the web app's start page web/index.html, update.apk, image.png).
// Run from the project's root: java stubs/backend/Backend.java [port] [newest versionCode] [forceupdate] [memo]
package backend;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Backend {
	public final List<Map<String, String>> stats = Collections.synchronizedList(new ArrayList<>());
	private final File www;
	private final int newestVersion;
	private final boolean forceUpdate;
	private final String memo;
	private final HttpServer server;

	public Backend(int port, File www, int newestVersion, boolean forceUpdate, String memo) throws IOException {
		this.www = www;
		this.newestVersion = newestVersion;
		this.forceUpdate = forceUpdate;
		this.memo = memo;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (path.equals("/update")) {
			Map<String, String> form = new LinkedHashMap<>();
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
			}
			String json = "{}";
			if (form.containsKey("adId")) {
				stats.add(form);
				System.out.println("statistics: " + form);
			} else if (form.containsKey("version") && Integer.parseInt(form.get("version")) < newestVersion) {
				json = "{\"version\":{\"updateurl\":" + quote(base + "update.apk") + ",\"forceupdate\":\""
						+ forceUpdate + "\",\"memo\":" + quote(memo) + "}}";
			}
			reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/upload") && exchange.getRequestMethod().equals("POST")) {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
			String text = new String(body, StandardCharsets.ISO_8859_1);
			int part = text.indexOf("name=\"uploadComment\"");
			if (part < 0) {
				reply(exchange, 400, "text/plain", "no uploadComment".getBytes(StandardCharsets.UTF_8));
				return;
			}
			int start = text.indexOf("\r\n\r\n", part) + 4;
			int end = text.indexOf("\r\n" + boundary, start);
			File dir = new File(www, "upload");
			dir.mkdirs();
			String name = String.valueOf(System.nanoTime());
			Files.write(new File(dir, name).toPath(), java.util.Arrays.copyOfRange(body, start, end));
			reply(exchange, 200, "text/plain", (base + "upload/" + name).getBytes(StandardCharsets.UTF_8));
		} else {
			File file = new File(www, path);
			if (path.contains("..") || !file.isFile()) {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png"
					: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		int newest = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		boolean force = args.length > 2 && Boolean.parseBoolean(args[2]);
		String memo = args.length > 3 ? args[3] : "";
		new Backend(port, new File("stubs/www"), newest, force, memo);
		System.out.println("backend on http://127.0.0.1:" + port + "/ serving stubs/www");
	}
}
