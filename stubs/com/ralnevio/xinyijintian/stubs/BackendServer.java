/*
 * Stand-in for the app's backend: a small working replacement on this machine (the JDK's HTTP
 * server) for image upload and the SOAP calls bbsforumpublish and share. Run it by itself with
 * mvn -B compile exec:java -Dexec.mainClass=com.ralnevio.xinyijintian.stubs.BackendServer -Dexec.args="8080 /tmp/uploads"
 */
package com.ralnevio.xinyijintian.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * POST /upload?pic=P&thumb=T stores the posted picture under P and a copy scaled to THUMB_SIZE
 * under T, and answers "1"; "0" for a missing or outside path, "2" for what is not a picture.
 * POST /service takes a SOAP 1.1 call and answers JSON {"info", "msg"}: info "500" with the result
 * as JSON text in msg, or another info with a message. Points and experience awarded come from
 * the settings backend.publish.points, backend.publish.exp, backend.share.points and
 * backend.share.exp; a share is rewarded once per user and page.
 */
public class BackendServer {

	public static final int THUMB_SIZE = 100;

	private final HttpServer server;
	private final Path root;
	private final Set<String> shares = Collections.synchronizedSet(new HashSet<String>());

	public BackendServer(int port, File root) throws IOException {
		this.root = root.toPath().toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/upload", exchange -> reply(exchange, upload(exchange)));
		server.createContext("/service", exchange -> reply(exchange, call(exchange)));
		server.start();
	}

	public static void main(String[] args) throws IOException {
		BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? new File(args[1]) : Files.createTempDirectory("backend").toFile());
		System.out.println("backend on port " + backend.getPort() + ", files in " + backend.root);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private String upload(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		byte[] bytes = exchange.getRequestBody().readAllBytes();
		Path pic = inRoot(query.get("pic"));
		Path thumb = inRoot(query.get("thumb"));
		if (pic == null || thumb == null) {
			return "0";
		}
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		if (image == null) {
			return "2";
		}
		Files.createDirectories(pic.getParent());
		Files.write(pic, bytes);
		double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
		int width = Math.max(1, (int) (image.getWidth() * scale));
		int height = Math.max(1, (int) (image.getHeight() * scale));
		BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		small.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
		Files.createDirectories(thumb.getParent());
		String name = thumb.getFileName().toString();
		return ImageIO.write(small, name.substring(name.lastIndexOf('.') + 1), thumb.toFile()) ? "1" : "2";
	}

	private Path inRoot(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		Path resolved = root.resolve(path.replaceFirst("^/+", "")).normalize();
		return resolved.startsWith(root) && !resolved.equals(root) ? resolved : null;
	}

	private String call(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String method;
		try {
			Element body = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getDocumentElement().getLastChild();
			Element call = (Element) body.getFirstChild();
			method = call.getTagName();
			for (Node child = call.getFirstChild(); child != null; child = child.getNextSibling()) {
				params.put(child.getNodeName(), child.getTextContent());
			}
		} catch (Exception e) {
			return answer("400", "unreadable call: " + e.getMessage());
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		if ("bbsforumpublish".equals(method)) {
			String missing = missing(params, "bbsforumid", "userid", "type");
			if (missing != null) {
				return answer("400", "missing " + missing);
			}
			result.put("replyid", params.get("replyid"));
			result.put("bbsforumid", params.get("bbsforumid"));
			result.put("userid", params.get("userid"));
			result.put("type", params.get("type"));
			result.put("add_jifen", Integer.getInteger("backend.publish.points", 5));
			result.put("add_empiric", Integer.getInteger("backend.publish.exp", 10));
		} else if ("share".equals(method)) {
			String missing = missing(params, "userid", "sharetype", "shareid");
			if (missing != null) {
				return answer("400", "missing " + missing);
			}
			if (!shares.add(params.get("userid") + "/" + params.get("sharetype") + "/" + params.get("shareid"))) {
				return answer("300", "已分享过,不再获得奖励");
			}
			result.put("add_jifen", Integer.getInteger("backend.share.points", 2));
			result.put("add_empiric", Integer.getInteger("backend.share.exp", 1));
		} else {
			return answer("404", "unknown method " + method);
		}
		return answer("500", new Gson().toJson(result));
	}

	private static String missing(Map<String, String> params, String... names) {
		for (String name : names) {
			if (params.get(name) == null || params.get(name).isEmpty()) {
				return name;
			}
		}
		return null;
	}

	private static String answer(String info, String msg) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("info", info);
		reply.put("msg", msg);
		return new Gson().toJson(reply);
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
