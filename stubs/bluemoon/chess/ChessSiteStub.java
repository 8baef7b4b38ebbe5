package bluemoon.chess;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the chess web site's server behind MainActivity.ROOT_URL; the real game server is
 * not rebuilt. It answers the one request that the app makes,
 * chess/command.aspx?command=check-turn&usr=USER, with the games in the games file where it is
 * USER's turn, as "id:name;id:name", or "refresh" when there are none. It listens on loopback as an
 * HTTPS proxy, which the JVM's https.proxyHost / https.proxyPort point the app's requests for
 * games.example at: it takes each CONNECT tunnel to its own HTTPS server. That server shows a
 * certificate for games.example, made once per JVM with the JDK's keytool, that this JVM is made
 * to trust while the stand-in runs.
 */
public class ChessSiteStub {
	private static SSLContext s_tls;

	private final HttpsServer _server;
	private final ServerSocket _proxy;
	private final Path _gamesFile;
	private final AtomicInteger _requests = new AtomicInteger();
	private SSLSocketFactory _trusted;

	public ChessSiteStub(Path gamesFile) throws Exception {
		_gamesFile = gamesFile;
		_server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		_server.createContext("/chess/command.aspx", this::handle);
		_server.start();
		_proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread proxy = new Thread(this::proxy);
		proxy.setDaemon(true);
		proxy.start();
	}

	/** The site's key and certificate, and trust in that certificate alone. */
	private static synchronized SSLContext tls() throws Exception {
		if (s_tls == null) {
			Path store = Files.createTempFile("chess-site", ".p12");
			Files.delete(store);
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "site", "-keyalg", "RSA", "-dname", "CN=games.example",
					"-ext", "SAN=dns:games.example", "-validity", "2", "-storetype", "PKCS12",
					"-keystore", store.toString(), "-storepass", "stand-in").redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			int exit = keytool.waitFor();
			if (exit != 0)
				throw new IOException("keytool ended with " + exit);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(store)) {
				keys.load(in, "stand-in".toCharArray());
			}
			Files.delete(store);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, "stand-in".toCharArray());
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			s_tls = SSLContext.getInstance("TLS");
			s_tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		}
		return s_tls;
	}

	/** Points this JVM's HTTPS traffic at the stand-in, as a proxy, and trusts its certificate. */
	public void useAsProxy() throws Exception {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(_proxy.getLocalPort()));
		_trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
	}

	public int requests() {
		return _requests.get();
	}

	public void stop() {
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		if (_trusted != null)
			HttpsURLConnection.setDefaultSSLSocketFactory(_trusted);
		try {
			_proxy.close();
		} catch (IOException e) {
		}
		_server.stop(0);
	}

	/** Takes each CONNECT request, whatever host it names, as a tunnel to the HTTPS server. */
	private void proxy() {
		while (!_proxy.isClosed()) {
			try {
				Socket client = _proxy.accept();
				// Skips the request's head, up to its blank line; the client sends no more until
				// the tunnel is answered.
				BufferedReader head = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
				for (String line = head.readLine(); line != null && !line.isEmpty(); line = head.readLine())
					;
				Socket site = new Socket(InetAddress.getLoopbackAddress(), _server.getAddress().getPort());
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				pump(client, site);
				pump(site, client);
			} catch (IOException e) {
			}
		}
	}

	private static void pump(Socket from, Socket to) {
		Thread thread = new Thread(() -> {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
				to.shutdownOutput();
			} catch (IOException e) {
			}
		});
		thread.setDaemon(true);
		thread.start();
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
