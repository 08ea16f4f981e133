/*
 * Stand-in for the five queue sites: a small server on this machine that serves the files of the
 * folder it is given, as they are at each request, over http on port 18080 and over https (MIRA's
 * feed) on port 18443, with the localhost key that the build makes in target/localhost.p12.
 * The URLs in src/main/res/values/values.xml point at it.
 *
 * Run from the project's root: java stubs/sites/FeedServer.java target/localhost.p12 stubs/sites/feeds
 */
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FeedServer
{
	public static void main(String[] args) throws Exception
	{
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[0]))
		{
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 18443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);

		Path folder = Paths.get(args[1]).toAbsolutePath().normalize();
		for (HttpServer server : new HttpServer[] { https, http })
		{
			server.createContext("/", exchange ->
			{
				Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
				byte[] body = file.startsWith(folder) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
				String type = URLConnection.guessContentTypeFromName(file.toString());
				if (type != null)
					exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null)
					exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
		}
		System.out.println("Serving " + folder + " at http://localhost:18080/ and https://localhost:18443/");
	}
}
