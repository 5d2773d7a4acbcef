// Stand-in for the app's server, which can't be had: on localhost at the given port, it answers
// each POST with the text of its form field json. Start: java -cp target/classes callserver.CallServer PORT
package callserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class CallServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String json = "";
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String field : form.split("&")) {
				if (field.startsWith("json=")) {
					json = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
				}
			}
			// The plugin reads the answer as HTML, so the text is escaped to come back unchanged.
			byte[] body = json.replace("&", "&amp;").replace("<", "&lt;").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("CallServer on http://localhost:" + args[0] + "/");
	}
}
