// Stand-in for the maker's two web services, which can't be reached here: password retrieval, over
// HTTPS, and the more-apps list, over HTTP. The app keeps its URLs; the JVM's proxy settings send
// its requests here (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -Dhttps.proxyHost=127.0.0.1
// -Dhttps.proxyPort=PORT): a plain request comes in proxy form, an HTTPS one opens a CONNECT tunnel.
// The password service answers with the certificate for app-service.example in stand-in.p12 beside
// this file, which the client must trust (-Djavax.net.ssl.trustStore=stubs/server/stand-in.p12
// -Djavax.net.ssl.trustStorePassword=stand-in).
// Run: java stubs/server/StandInServer.java PORT MAIL_FOLDER
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

	/** The password service's key and certificate, and their password. */
	private static final File KEYSTORE = new File("stubs/server/stand-in.p12");
	private static final char[] KEYSTORE_PASSWORD = "stand-in".toCharArray();

	private final ServerSocket proxy;
	private final HttpServer http;
	private final HttpsServer https;

	private StandInServer(ServerSocket proxy, HttpServer http, HttpsServer https) {
		this.proxy = proxy;
		this.http = http;
		this.https = https;
	}

	/**
	 * Serves both services behind a proxy on the port (0 takes a free one) of the loopback address;
	 * retrieved passwords are written as mails into the folder. The more-apps catalogue is read
	 * from more_apps.json in stubs/server/ of the working directory.
	 */
	public static StandInServer start(int port, final File mailFolder) throws IOException {
		final File catalogue = new File("stubs/server/more_apps.json");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secure.createContext("/get_psd/request_psd.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = readForm(exchange);
				String to = form.get("to");
				if (to == null || !EMAIL.matcher(to).matches() || form.get("data") == null) {
					answer(exchange, 200, "failed");
					return;
				}
				mailFolder.mkdirs();
				String mail = "To: " + to + "\nLanguage: " + form.get("lang") + "\nSubject: Your password\n\n"
						+ "Your password is: " + form.get("data") + "\n";
				Files.write(new File(mailFolder, "mail-" + System.nanoTime() + ".txt").toPath(),
						mail.getBytes(StandardCharsets.UTF_8));
				answer(exchange, 200, "success");
			}
		});
		server.createContext("/moreapp/app_info.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = readForm(exchange);
				if (!form.containsKey("os") || !form.containsKey("from") || !form.containsKey("app_version")) {
					answer(exchange, 400, "missing os, from or app_version");
					return;
				}
				answer(exchange, 200, new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
			}
		});
		server.start();
		secure.start();
		final StandInServer standIn = new StandInServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), server, secure);
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!standIn.proxy.isClosed()) {
					try {
						final Socket client = standIn.proxy.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								standIn.relay(client);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return standIn;
	}

	/** The proxy's port, for both http.proxyPort and https.proxyPort. */
	public int getPort() {
		return proxy.getLocalPort();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		http.stop(0);
		https.stop(0);
	}

	/**
	 * Reads a request head from the client: a CONNECT is answered and tunnelled to the HTTPS
	 * server, any other request is handed on whole to the HTTP server.
	 */
	private void relay(final Socket client) {
		try {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				head.write(b);
				if (b == '\n' && head.toString("ISO-8859-1").endsWith("\r\n\r\n"))
					break;
			}
			final Socket backend;
			if (head.toString("ISO-8859-1").startsWith("CONNECT ")) {
				backend = new Socket("127.0.0.1", https.getAddress().getPort());
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			} else {
				backend = new Socket("127.0.0.1", http.getAddress().getPort());
				backend.getOutputStream().write(head.toByteArray());
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					pipe(backend, client);
				}
			}).start();
			pipe(client, backend);
		} catch (IOException e) {
			close(client);
		}
	}

	/** Copies from one socket to the other until either ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other direction closed the sockets
		} finally {
			close(from);
			close(to);
		}
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The key store with the password service's key and certificate; a client trusts it. */
	public static KeyStore keyStore() throws IOException, GeneralSecurityException {
		KeyStore store = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(KEYSTORE);
		try {
			store.load(in, KEYSTORE_PASSWORD);
		} finally {
			in.close();
		}
		return store;
	}

	private static SSLContext tls() throws IOException {
		try {
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore(), KEYSTORE_PASSWORD);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Stand-in server on 127.0.0.1:" + server.getPort());
	}
}
