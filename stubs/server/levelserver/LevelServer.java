// Stand-in for the level-download server: serves the level packs (*.zip) in its folder, found by
// the request path's file name, with a Content-Length; anything else is 404. The app reaches it
// through the JVM's http.proxyHost and http.proxyPort settings, so it receives the app's absolute
// URLs. Run: java stubs/server/levelserver/LevelServer.java [port] [folder]
package levelserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class LevelServer {
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
			if (file.getName().endsWith(".zip") && file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "stubs/server/levelserver");
		HttpServer server = start(port, folder);
		System.out.println("level server on 127.0.0.1:" + server.getAddress().getPort() + " serving " + folder);
	}
}
