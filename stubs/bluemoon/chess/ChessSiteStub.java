package bluemoon.chess;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the chess web site's server behind MainActivity.ROOT_URL; the real game server is
 * not rebuilt. It answers the one request that the app makes,
 * chess/command.aspx?command=check-turn&usr=USER, with the games in the games file where it is
 * USER's turn, as "id:name;id:name", or "refresh" when there are none. It listens on loopback and
 * takes the absolute-form requests of an HTTP proxy, so the JVM's http.proxyHost / http.proxyPort
 * point the app's requests for games.example at it.
 */
public class ChessSiteStub {
	private final HttpServer _server;
	private final Path _gamesFile;
	private final AtomicInteger _requests = new AtomicInteger();

	public ChessSiteStub(Path gamesFile) throws IOException {
		_gamesFile = gamesFile;
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/chess/command.aspx", this::handle);
		_server.start();
	}

	/** Points this JVM's HTTP traffic at the stand-in, as a proxy. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(_server.getAddress().getPort()));
	}

	public int requests() {
		return _requests.get();
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		_requests.incrementAndGet();
		String command = null, user = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
			if (kv[0].equals("command"))
				command = value;
			else if (kv[0].equals("usr"))
				user = value;
		}
		if (!"check-turn".equals(command) || user == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = (checkTurn(user) + "\r\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String checkTurn(String user) throws IOException {
		StringBuilder games = new StringBuilder();
		for (String line : Files.readAllLines(_gamesFile, StandardCharsets.UTF_8)) {
			String[] game = line.split(",");
			if (line.startsWith("#") || game.length < 3 || !game[2].trim().equals(user))
				continue;
			if (games.length() > 0)
				games.append(';');
			games.append(game[0].trim()).append(':').append(game[1].trim());
		}
		return games.length() == 0 ? "refresh" : games.toString();
	}
}
