/*
 * Stand-in for the reflections server, which can't be had here: a JDK HTTP server on 127.0.0.1:80
 * that answers NetTag.BASE_URL's path from a folder holding one JSON file per day, named by the
 * date (2026-12-16.json), with the fields title, image, message, scripture, gospel_text and
 * gospel_pointer_1 to 3. A day that it holds gives them with status 1; a day that it lacks, or a
 * request without a date, gives status 0 with an error. The app reaches it through stubs/hosts,
 * which the JVM gets as -Djdk.net.hosts.file.
 */
package example.reflections;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReflectionServer implements HttpHandler {

	private static final Pattern DATE = Pattern.compile("(?:^|&)date=([^&]*)");

	private final File mFolder;
	private final HttpServer mServer;

	public ReflectionServer(File folder) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		mServer.createContext("/subs2007/api/dgems.php", this);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		Matcher m = DATE.matcher(query == null ? "" : query);
		String date = m.find() ? m.group(1) : null;
		JSONObject answer;
		try {
			File day = new File(mFolder, date + ".json");
			if (date != null && date.matches("\\d{4}-\\d{2}-\\d{2}") && day.isFile()) {
				answer = new JSONObject(new String(Files.readAllBytes(day.toPath()), StandardCharsets.UTF_8));
				answer.put("status", 1);
			} else {
				answer = new JSONObject().put("status", 0).put("error",
						date == null ? "No date was given" : "No reflection for " + date);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
