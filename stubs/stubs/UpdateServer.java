package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the apps' update-info server, which can't be had here. It answers GET and POST for
 * a path with the file of that name in DIR, and 404 when there is none; it serves only what DIR
 * holds. Run: java stubs/stubs/UpdateServer.java DIR PORT (port 0 picks a free one).
 */
public class UpdateServer {

	public static HttpServer start(final File dir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			File file = new File(dir, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body != null ? " 200" : " 404"));
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("serving " + args[0] + " at http://localhost:" + server.getAddress().getPort());
	}
}
