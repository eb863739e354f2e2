// Stand-in for the remote score server at http://www.trivia-scores.example/dominio/, which can't be
// had: it keeps each game's scores in memory and answers every request in one line of JSON.
// Run it alone on a port: java stubs/scoreserver/ScoreServer.java 8080
package scoreserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ScoreServer {
	record Entry(String name, long score, LocalDateTime time) {}

	private final Map<String, List<Entry>> games = new HashMap<>();
	private final HttpServer server;

	public ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/dominio/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		List<Entry> game = games.computeIfAbsent(query.get("g"), g -> new ArrayList<>());
		LocalDate today = LocalDate.now();
		Predicate<Entry> day = e -> e.time().toLocalDate().equals(today);
		Predicate<Entry> month = e -> YearMonth.from(e.time()).equals(YearMonth.from(today));
		Predicate<Entry> all = e -> true;
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String body = "";
		switch (path.substring(path.lastIndexOf('/') + 1)) {
			case "setScore.php":
				try {
					long score = Long.parseLong(query.get("s"));
					game.add(new Entry(query.getOrDefault("n", ""), score, LocalDateTime.now()));
					body = "{\"today\":" + rank(game, day, score) + ",\"month\":" + rank(game, month, score)
							+ ",\"all\":" + rank(game, all, score) + "}";
				} catch (NumberFormatException e) {
					status = 400;
				}
				break;
			case "getScoreToday.php": body = best(game, day); break;
			case "getScoreMonth.php": body = best(game, month); break;
			case "getScore2.php": body = best(game, all); break;
			default: status = 404;
		}
		byte[] bytes = body.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Where a score stands among the period's entries: 1 + how many scored more. */
	private static long rank(List<Entry> game, Predicate<Entry> period, long score) {
		return 1 + game.stream().filter(period).filter(e -> e.score() > score).count();
	}

	/** The period's ten best entries, best first; equal scores in the order they came in. */
	private static String best(List<Entry> game, Predicate<Entry> period) {
		return game.stream().filter(period)
				.sorted(Comparator.comparingLong(Entry::score).reversed()).limit(10)
				.map(e -> "{\"n\":" + json(e.name()) + ",\"s\":" + e.score() + "}")
				.collect(Collectors.joining(",", "[", "]"));
	}

	private static String json(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return sb.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		int port = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).port();
		System.out.println("score server on 127.0.0.1:" + port);
	}
}
