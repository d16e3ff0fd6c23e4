// Stand-in for the tiptoi catalog server (static.catalog.example: product databases, images and downloads): serves
// the files under a root folder (stubs/catalog) as io/HttpDownloadClient expects them: Last-Modified, 304 on an
// unchanged If-Modified-Since, 404 for a missing file. In *.xml files it replaces @BASE@ by its own base URL.
package de._3m5.ravensburger.tiptoi.stubs;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Logger;

public class CatalogServer {

	private static final Logger log = new LazyInstanceLogger(CatalogServer.class);

	private static final String BASE_PLACEHOLDER = "@BASE@";

	private static final Map<String, String> CONTENT_TYPES = Map.of(
			"xml", "application/xml; charset=UTF-8",
			"png", "image/png",
			"wav", "audio/wav",
			"zip", "application/zip");

	private final HttpServer server;
	private final Path root;
	/**
	 * Start time in seconds. The XML holds this server's port, so it counts as changed at every start: a copy cached
	 * from an earlier server on another port is fetched again.
	 */
	private final long startSeconds = Instant.now().getEpochSecond();

	private CatalogServer(int port, Path root) throws IOException {
		this.root = root.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static CatalogServer start(int port, Path root) throws IOException {
		CatalogServer catalog = new CatalogServer(port, root);
		catalog.server.start();
		// no log line here: in a test the program shares this JVM, and the first log call would set up log4j before it does
		return catalog;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			log.debug("{} {}", exchange.getRequestMethod(), file);
			if (!file.startsWith(root) || !Files.isRegularFile(file)) {
				send(exchange, 404, "text/plain; charset=UTF-8", ("Not found: " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String extension = FilenameUtils.getExtension(file.getFileName().toString()).toLowerCase();
			long modified = Files.getLastModifiedTime(file).toInstant().getEpochSecond();
			if ("xml".equals(extension)) {
				modified = Math.max(modified, startSeconds);
			}
			exchange.getResponseHeaders().set("Last-Modified",
					DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochSecond(modified).atZone(ZoneOffset.UTC)));
			String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
			if (ifModifiedSince != null && parseSeconds(ifModifiedSince) >= modified) {
				exchange.sendResponseHeaders(304, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file);
			if ("xml".equals(extension)) {
				body = new String(body, StandardCharsets.UTF_8).replace(BASE_PLACEHOLDER, getUrl()).getBytes(StandardCharsets.UTF_8);
			}
			send(exchange, 200, CONTENT_TYPES.getOrDefault(extension, "application/octet-stream"), body);
		} finally {
			exchange.close();
		}
	}

	private static long parseSeconds(String httpDate) {
		try {
			return ZonedDateTime.parse(httpDate, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
		} catch (DateTimeParseException e) {
			return Long.MIN_VALUE;
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		boolean head = "HEAD".equals(exchange.getRequestMethod()); // JavaFX Media asks HEAD before GET
		exchange.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
