package at.jku.ssw.worms.score.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.jku.ssw.worms.score.PersistenceManagerFactoryProvider;
import at.jku.ssw.worms.score.Score;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.jdo.PersistenceManager;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the web application (web.xml, servlets, JSP, JDO over H2) in Jetty on 127.0.0.1
 * and sends the scores encrypted as the game does.
 */
public class ScoreServletTest {

	/**
	 * Must agree with the address the server binds in startServer.
	 */
	private static final String BASE = "http://127.0.0.1:25081";
	/**
	 * Matches one table row such as <tr><td>Alice</td><td>1200</td></tr>; the lazy group stays
	 * inside the first cell, and the score may be negative.
	 */
	private static final Pattern ROW = Pattern.compile("<tr><td>(.*?)</td><td>(-?\\d+)</td></tr>");
	/**
	 * The test attaches a handler to this logger to capture what the servlet logs.
	 */
	private static final Logger SERVLET_LOG = Logger.getLogger(ScoreServlet.class.getName());

	private static Server server;
	private static final HttpClient client = HttpClient.newHttpClient();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new Server(new InetSocketAddress("127.0.0.1", 25081));
		// Adds annotation processing to Jetty's default configuration list, ahead of the
		// jetty-web.xml step.
		Configuration.ClassList.setServerDefault(server).addBefore(
				JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
		// The path is relative, so the test has to run from the score module directory.
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// Classes on the test classpath come from the parent loader first, so the webapp and this
		// test use the same provider class and database.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void clearScores() {
		PersistenceManager pm = PersistenceManagerFactoryProvider.get().getPersistenceManager();
		try {
			pm.newQuery(Score.class).deletePersistentAll();
		} finally {
			pm.close();
		}
	}

	@Test
	public void storesEachPlayerByGetAndPost() throws Exception {
		submit("1200:3:Alice");
		String page = send(HttpRequest.newBuilder(URI.create(BASE + "/score.do"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("score=" + encrypt("800:1:Bob"))));
		assertEquals(List.of("Alice 1200", "Bob 800"), rows(page));
		// A blank player name is expected to appear as "Anonymous" in the table.
		submit("50:2: ");
		assertEquals(List.of("Alice 1200", "Bob 800", "Anonymous 50"), rows(view()));
	}

	@Test
	public void keepsTheHigherScoreOfAPlayer() throws Exception {
		submit("1200:3:Alice");
		// 500 is below Alice's 1200, so the stored score stays; 1500 then replaces it.
		assertEquals(List.of("Alice 1200"), rows(submit("500:4:Alice")));
		assertEquals(List.of("Alice 1500"), rows(submit("1500:4:Alice")));
	}

	@Test
	public void showsTheTopTenInOrder() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Since 5 and 12 share no factor, i * 5 % 12 for i = 0..11 gives 0, 5, 10, 3, 8, 1, 6,
			// 11, 4, 9, 2, 7, so each score from 100 to 1200 is sent once, out of order.
			int score = (i * 5 % 12 + 1) * 100;
			submit(score + ":1:P" + score);
		}
		List<String> expected = new ArrayList<>();
		// Only the ten highest, 1200 down to 300, in descending order; 200 and 100 are left out.
		for (int score = 1200; score >= 300; score -= 100) {
			expected.add("P" + score + " " + score);
		}
		assertEquals(expected, rows(view()));
	}

	@Test
	public void logsAScoreThatDoesNotDecryptAndShowsTheView() throws Exception {
		// A stored score shows that the view still renders after the bad request.
		submit("700:1:Alice");
		List<LogRecord> records = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		SERVLET_LOG.addHandler(handler);
		try {
			// "garbage" does not decrypt, yet the response is still the view with the earlier
			// score.
			assertEquals(List.of("Alice 700"), rows(get("/score.do?score=garbage")));
		} finally {
			// Removed in finally so a failing assertion does not leave the handler on the shared
			// logger.
			SERVLET_LOG.removeHandler(handler);
		}
		// Exactly one record at SEVERE is expected for the bad input.
		assertEquals(1, records.size());
		assertEquals(Level.SEVERE, records.get(0).getLevel());
	}

	private static String view() throws Exception {
		return get("/view.do");
	}

	/**
	 * The URL-safe Base64 alphabet has no '+' or '/', so the value goes into the query without
	 * further encoding.
	 */
	private static String submit(String plain) throws Exception {
		return get("/score.do?score=" + encrypt(plain));
	}

	private static String get(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(BASE + path)).GET());
	}

	/**
	 * Every page must return 200 and contain a table, including the pages for rejected input.
	 */
	private static String send(HttpRequest.Builder request) throws Exception {
		HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, response.statusCode());
		assertTrue(response.body().contains("<table>"));
		return response.body();
	}

	/**
	 * Returns the rows in page order, each as name and score joined by a space.
	 */
	private static List<String> rows(String page) {
		List<String> rows = new ArrayList<>();
		Matcher m = ROW.matcher(page);
		while (m.find()) {
			rows.add(m.group(1) + " " + m.group(2));
		}
		return rows;
	}

	/** Encrypts as the Worms game does for Cryptor.decrypt. */
	private static String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Key and transformation have to be identical to Cryptor's, or decryption fails.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("WormsHighScores!".getBytes(StandardCharsets.US_ASCII), "AES"));
		return Base64.getUrlEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

}
