// Stand-in for the maker's two web services, which can't be reached here: password retrieval and
// the more-apps list. The app keeps its URLs; a JVM proxy setting (-Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=PORT) sends its requests here, in proxy form.
// Run: java stubs/server/StandInServer.java PORT MAIL_FOLDER
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class StandInServer {

	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

	/**
	 * Serves both services on the port (0 takes a free one) of the loopback address; retrieved
	 * passwords are written as mails into the folder. The more-apps catalogue is read from
	 * more_apps.json in stubs/server/ of the working directory.
	 */
	public static HttpServer start(int port, final File mailFolder) throws IOException {
		final File catalogue = new File("stubs/server/more_apps.json");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/get_psd/request_psd.php", new HttpHandler() {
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
		return server;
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
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Stand-in server on 127.0.0.1:" + server.getAddress().getPort());
	}
}
