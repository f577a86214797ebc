/*
 * A stand-in for the statistics server, which can't be had here. Run: java stubs/StatsServer.java PORT
 * It records and prints each delivery that the library POSTs (its JSON: app, device, hash) and
 * answers 200, or 400 to a body without a hash. A GET answers what it recorded, a line each.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class StatsServer {
	public static void main(String[] args) throws Exception {
		List<String> deliveries = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		// One thread handles the requests in turn
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes());
			boolean post = "POST".equals(exchange.getRequestMethod());
			boolean hash = body.contains("\"hash\":");
			if (post && hash) {
				String delivery = exchange.getRequestURI() + " " + body;
				deliveries.add(delivery);
				System.out.println(delivery);
			}
			byte[] answer = String.join("\n", deliveries).getBytes();
			exchange.sendResponseHeaders(post && !hash ? 400 : 200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}
}
