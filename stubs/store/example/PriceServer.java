package store.example;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the price server at store.example: records the body of each POST to the price
 * log. Runs and tests reach it on 127.0.0.1 through -Djdk.net.hosts.file=stubs/hosts.
 */
public final class PriceServer {
	public static final String PATH = "/webcontent/function/GetjarPrice.jsp";

	private final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
	private final HttpServer server;

	public PriceServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, exchange -> {
			boolean post = "POST".equals(exchange.getRequestMethod());
			if (post) {
				bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			exchange.sendResponseHeaders(post ? 200 : 405, -1);
			exchange.close();
		});
		server.start();
	}

	/** The next body received, or null after the given seconds. */
	public String nextBody(long seconds) throws InterruptedException {
		return bodies.poll(seconds, TimeUnit.SECONDS);
	}

	public void stop() {
		server.stop(1);
	}
}
