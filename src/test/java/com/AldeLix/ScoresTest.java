/*
 * Robolectric tests that call the score methods of Manipulador against a local ScoreServer, then
 * check the javascript: URL the app loads back into its WebView. Before each test a new server
 * starts on a free port, and the JVM's HTTP proxy properties are pointed at it so that plain-HTTP
 * requests to any host reach it. The properties are cleared afterwards so that later tests connect
 * directly again.
 */
package com.AldeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {
	private ScoreServer server;
	private AldeLix app;
	private Manipulador scores;

	/** The app's score host resolves nowhere: the JVM's proxy settings send it to the stand-in. */
	@Before
	public void startTheScoreServer() throws Exception {
		// Port 0 lets the system choose a free port, which port() then reads back.
		server = new ScoreServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = Robolectric.buildActivity(AldeLix.class).setup().get();
		scores = (Manipulador) shadowOf(app.webview).getJavascriptInterface("androidInterface");
	}

	@After
	public void stopTheScoreServer() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * The page call that the app made last, with the JavaScript escapes read back. Its raw form
	 * carries no quote but the two around the argument.
	 */
	private String pageCall() {
		String raw = shadowOf(app.webview).getLastLoadedUrl();
		// Only the two quotes around the argument may appear, so every quote in the JSON or in a
		// name must arrive as a backslash-u escape.
		assertEquals(raw, 2, raw.chars().filter(c -> c == '\'' || c == '"').count());
		Matcher escape = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(raw);
		return escape.replaceAll(e -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(e.group(1), 16))));
	}

	@Test
	public void sendingAScoreAnswersItsPositionAndStoresTheTrimmedName() {
		// The name carries spaces to trim, an ampersand that must survive the query string, and a
		// quote that must survive the page call.
		scores.setScoresToServer(" Ann & Bo' ", "120");
		assertEquals("javascript:setResumenPosicion('{\"today\":1,\"month\":1,\"all\":1}')", pageCall());

		scores.setScoresToServer("Cy", "150");
		assertEquals("javascript:setResumenPosicion('{\"today\":1,\"month\":1,\"all\":1}')", pageCall());
		scores.getScoresFromServer("3");
		assertEquals("javascript:setScoresFromServer('[{\"n\":\"Cy\",\"s\":150},{\"n\":\"Ann & Bo'\",\"s\":120}]')",
				pageCall());
	}

	@Test
	public void eachListGoesToItsPageFunctionBestFirst() {
		scores.setScoresToServer("Ann", "80");
		scores.setScoresToServer("Bo", "95");
		String list = "('[{\"n\":\"Bo\",\"s\":95},{\"n\":\"Ann\",\"s\":80}]')";
		scores.getScoresFromServer("3");
		assertEquals("javascript:setScoresFromServer" + list, pageCall());
		scores.getScoresFromServer("2");
		assertEquals("javascript:setScoresFromServerMonth" + list, pageCall());
		scores.getScoresFromServer("1");
		assertEquals("javascript:setScoresFromServerDay" + list, pageCall());
		// Any list number other than 2 or 3, here 4, falls through to the day list, as 1 does.
		scores.getScoresFromServer("4");
		assertEquals("javascript:setScoresFromServerDay" + list, pageCall());
	}

	@Test
	public void aBadScoreGetsAnEmptyAnswerAndAServerDownGetsNull() {
		scores.setScoresToServer("Ann", "abc");
		// The server answers a score that is not a number with status 400 and no body, and the
		// page receives that empty text.
		assertEquals("javascript:setResumenPosicion('')", pageCall());
		server.stop();
		scores.getScoresFromServer("1");
		// With the server stopped the request fails, and the page receives the text null.
		assertEquals("javascript:setScoresFromServerDay('null')", pageCall());
	}
}
