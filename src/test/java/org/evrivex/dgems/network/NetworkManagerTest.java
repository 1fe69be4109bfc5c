/*
 * Tests NetworkManager.getReflection, which fills the Reflection it is given in place from the
 * server's JSON reply. A status-1 reply copies the content, a status-0 reply sets status and error
 * but keeps the content, and a body that is not JSON changes nothing. ask() presets status -1 and
 * title "kept", so each test can see which fields the reply overwrote.
 */
package org.evrivex.dgems.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.evrivex.dgems.Launch;
import org.evrivex.dgems.data.Reflection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

	@Rule
	public Launch app = new Launch();

	private static Reflection ask(int daysAgo) {
		Reflection reflection = new Reflection();
		reflection.networkDate = Launch.date(daysAgo);
		reflection.status = -1;
		reflection.title = "kept";
		NetworkManager.getInstance().getReflection(reflection);
		return reflection;
	}

	@Test
	public void statusOneFillsTheReflection() throws Exception {
		// Only the title is passed here; the scripture, gospel text and pointers that follow come
		// from what app.day serves.
		app.day(2, "Feast");
		Reflection reflection = ask(2);
		assertEquals(1, reflection.status);
		assertEquals("Feast", reflection.title);
		assertEquals("Mt 5:1-12", reflection.scripture);
		// gospel_text keeps its HTML markup as served.
		assertEquals("<p>Blessed are the <u>poor in spirit</u>.</p>", reflection.gospel_text);
		assertEquals("Third pointer", reflection.gospel_pointer_3);
		assertNull(reflection.error);
	}

	@Test
	public void statusZeroGivesTheErrorAndKeepsTheContent() {
		// With no day given, the server has no file for that date and answers status 0 with its
		// "No reflection for" error.
		Reflection reflection = ask(2);
		assertEquals(0, reflection.status);
		assertEquals("No reflection for " + Launch.date(2), reflection.error);
		assertEquals("kept", reflection.title);
	}

	@Test
	public void aBodyThatIsNotJsonChangesNothing() throws Exception {
		app.serverDown();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] body = "<html>Service unavailable</html>".getBytes();
				exchange.sendResponseHeaders(503, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			Reflection reflection = ask(0);
			// After a 503 with an HTML body the object is exactly as ask() left it: status -1,
			// title "kept", no error.
			assertEquals(-1, reflection.status);
			assertEquals("kept", reflection.title);
			assertNull(reflection.error);
		} finally {
			// stop(0) frees port 80 at once for the next test.
			server.stop(0);
		}
	}
}
