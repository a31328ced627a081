/*
 * Stand-in for the game's server (the service behind GameServerClient), not the real service: a small HTTP server
 * on 127.0.0.1 that answers each path the client calls in the format the client parses, from what it was sent.
 * It keeps in memory the accounts it created, the matches it dealt, the ratings it holds (the app's own rating
 * rules) and every request it received (reports, crashes, abuse reports, match results), for a test to read.
 */
package org.fenrenex.gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.fenrenex.account.PrincipalImpl;
import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.Variant;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.definition.GameSpec;
import org.fenrenex.game.rating.AbstractRatingSystem;
import org.fenrenex.game.rating.MatchCountRating;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingInfo;
import org.fenrenex.game.rating.RatingRule;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.games.card.fantan.FanTanGame;
import org.fenrenex.gamestore.client.MemoryRatingStore;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.SoftwareVersion;
import org.fenrenex.util.StringCodec;
import org.json.JSONObject;

public class GameServerStub {

	/** One request as received: its id (a report's id), path, query parameters and multipart parts. */
	public static class Received {
		public final int id;
		public final String path;
		public final Map<String, String> query;
		public final Map<String, byte[]> parts;

		Received(int id, String path, Map<String, String> query, Map<String, byte[]> parts) {
			this.id = id;
			this.path = path;
			this.query = query;
			this.parts = parts;
		}

		public String text(String part) {
			byte[] bytes = parts.get(part);
			return bytes == null ? null : new String(bytes, UTF_8);
		}
	}

	private static class Account {
		final PrincipalImpl who;
		final String password;
		final String email;
		final long created = System.currentTimeMillis();
		final Set<Long> days = new HashSet<Long>();
		int logins;

		Account(int id, String name, String password, String email) {
			this.who = new PrincipalImpl(id, name, name, new Date(created));
			this.password = password;
			this.email = email;
		}

		/** The principal line PrincipalImpl.parse reads; the alias is the password the client sends later. */
		String line() {
			return who.getId() + "," + who.getName() + "," + who.getName() + "," + password + "," + logins + ",0,"
					+ created + "," + System.currentTimeMillis() + "," + String.valueOf(email).replace(',', '*')
					+ ",Player|Online";
		}
	}

	/** A refusal: answered with this HTTP status, whose reason phrase the client shows. */
	private static class Refused extends Exception {
		final int status;

		Refused(int status) {
			this.status = status;
		}
	}

	private interface Endpoint {
		byte[] answer(Received request) throws Exception;
	}

	private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

	private final HttpServer server;
	private final GameDescriptor game;
	private final MemoryRatingStore ratings = new MemoryRatingStore(true);
	private final JsonSerializer json;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Match> matches = new LinkedHashMap<String, Match>();
	private final Map<String, Long> matchVariants = new HashMap<String, Long>();
	private final List<Received> received = new CopyOnWriteArrayList<Received>();

	public GameServerStub(GameSpec spec) throws IOException {
		this(spec, 0);
	}

	public GameServerStub(GameSpec spec, int port) throws IOException {
		game = spec.createDescriptor();
		// The same rules as the app's own ratings (GameApplication.createRatings).
		for (Variant variant : game.getVariants()) {
			ratings.registerRule(new MatchCountRating(variant, 999));
			for (RatingRule rule : spec.getRatings(variant, false))
				ratings.registerRule(rule);
		}
		// Written and read as GameServerClient reads and writes them.
		json = AbstractRatingSystem.createSerializer(game.getJavaPackage());
		json.setRestrictSerialize(false);
		json.setRestrictDeserialize(false);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		on("login", r -> account(r, false));
		on("create-account", r -> account(r, true));
		on("new-match", this::newMatch);
		on("load-game", this::loadGame);
		on("user-info", this::userInfo);
		on("report-abuse", r -> {
			user(r);
			return new byte[0];
		});
		on("submit-report", r -> String.valueOf(r.id).getBytes(UTF_8));
		on("submit-crash", r -> String.valueOf(r.id).getBytes(UTF_8));
		server.start();
	}

	/** The URL to give GameServerClient (the launch intent's URL extra), e.g. http://127.0.0.1:PORT/games. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/games";
	}

	/** Every request received on a path ("submit-report", "submit-crash", "report-abuse", "new-match", ...). */
	public List<Received> getReceived(String path) {
		List<Received> list = new ArrayList<Received>();
		for (Received r : received)
			if (r.path.equals(path))
				list.add(r);
		return list;
	}

	public synchronized List<Match> getMatches() {
		return new ArrayList<Match>(matches.values());
	}

	public void stop() {
		server.stop(0);
	}

	private void on(String path, Endpoint endpoint) {
		server.createContext("/games/" + path, exchange -> {
			int status = 200;
			byte[] body = new byte[0];
			try {
				synchronized (this) {
					body = endpoint.answer(receive(path, exchange));
				}
			} catch (Refused e) {
				status = e.status;
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
			}
			exchange.sendResponseHeaders(status, 0);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	private Received receive(String path, HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
		// multipart/form-data as httpmime's MultipartEntity writes it
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
		int b = type.indexOf("boundary=");
		if (b >= 0) {
			String boundary = type.substring(b + 9).split(";")[0].replace("\"", "");
			for (String part : ("\r\n" + body).split(Pattern.quote("\r\n--" + boundary))) {
				int start = part.indexOf("\r\n\r\n");
				Matcher name = PART_NAME.matcher(part);
				if (start >= 0 && name.find() && name.start() < start)
					parts.put(name.group(1), part.substring(start + 4).getBytes(ISO_8859_1));
			}
		}
		Received r = new Received(received.size() + 1, path, query, parts);
		received.add(r);
		return r;
	}

	private Account user(Received r) throws Refused {
		Account account = accounts.get(r.query.get("name"));
		if (account == null || !Objects.equals(account.password, r.query.get("password")))
			throw new Refused(403);
		return account;
	}

	/** /login and /create-account: the principal line, each descriptor with the account's rating, DONE. */
	private byte[] account(Received r, boolean create) throws Refused {
		String name = r.query.get("name");
		Account account = accounts.get(name);
		if (create) {
			if (account != null)
				throw new Refused(409); // "Conflict": the client's "name taken"
			account = new Account(accounts.size() + 1, name, r.query.get("password"), r.query.get("email"));
			accounts.put(name, account);
		} else if (account == null || !Objects.equals(account.password, r.query.get("password"))) {
			return "!Wrong name or password\n".getBytes(UTF_8);
		}
		account.logins++;
		account.days.add(System.currentTimeMillis() / 86400000L);
		StringBuilder reply = new StringBuilder(account.line()).append('\n');
		for (RatingDescriptor d : descriptors()) {
			long[] rating = rating(account, d);
			reply.append(d).append('\n');
			if (rating != null)
				reply.append(rating[0]).append(',').append(rating[1]).append(',').append(rating[2]);
			reply.append('\n');
		}
		return reply.append("DONE\n").toString().getBytes(UTF_8);
	}

	/**
	 * /new-match: takes the result of the match with the given seed (and rates it), then deals a new match: a lead
	 * byte, then gzip of the account's ratings line ('%'), one skipped char and the Match's JSON.
	 */
	private byte[] newMatch(Received r) throws Exception {
		Account account = user(r);
		String seed = r.text("seed");
		Match played = seed == null ? null : matches.get(seed);
		if (played != null && r.text("result") != null) {
			MatchResult result = (MatchResult) json.fromJson(r.text("result"));
			json.clearInstances();
			played.getResults().add(result);
			if (result.getMatchResult() != null)
				ratings.updateRatings(matchVariants.get(seed), account.who, result, played.getResults());
		}
		long variantId = Long.parseLong(r.text("variant"));
		Variant variant = null;
		for (Variant v : game.getVariants())
			if (v.getId() == variantId)
				variant = v;
		if (variant == null)
			return ("!Unknown variant " + variantId + "\n").getBytes(UTF_8);
		GameSeed dealt = new GameSeed(variant.getSeatCount());
		Match match = new Match(matches.size() + 1, variantId, new SoftwareVersion(r.query.get("version")), dealt);
		set(match, "results", new ArrayList<MatchResult>());
		matches.put(dealt.toString(), match);
		matchVariants.put(dealt.toString(), variantId);
		StringBuilder line = new StringBuilder("%");
		for (RatingDescriptor d : descriptors()) {
			long[] rating = rating(account, d);
			if (rating != null)
				line.append(line.length() > 1 ? "," : "").append(d.getRatingTypeId()).append('|').append(rating[0])
						.append('|').append(rating[1]).append('|').append(rating[2]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('+');
		try (Writer writer = new OutputStreamWriter(new GZIPOutputStream(out), UTF_8)) {
			writer.write(line.append("\n\n").toString());
			json.write(match, writer);
		}
		return out.toByteArray();
	}

	/** /load-game: the game of a received report by its id: variant, seed, Base64 of the gzip moves, model. */
	private byte[] loadGame(Received r) throws Exception {
		user(r);
		int id = Integer.parseInt(r.query.get("id"));
		Received g = id > 0 && id <= received.size() ? received.get(id - 1) : null;
		if (g == null || !g.parts.keySet().containsAll(List.of("report", "seed", "moves", "model")))
			return ("!No game " + id + "\n").getBytes(UTF_8);
		return (new JSONObject(g.text("report")).getString("variant") + "\n" + g.text("seed") + "\n"
				+ StringCodec.encode(g.parts.get("moves")) + "\n" + g.text("model") + "\n").getBytes(UTF_8);
	}

	/** /user-info: the UserInfo of an account, with its ratings of the given variant. */
	private byte[] userInfo(Received r) throws Exception {
		user(r);
		int id = Integer.parseInt(r.query.get("userId"));
		if (id < 1 || id > accounts.size())
			throw new Refused(404);
		Account account = new ArrayList<Account>(accounts.values()).get(id - 1);
		List<RatingInfo> infos = new ArrayList<RatingInfo>();
		for (RatingDescriptor d : ratings.getDescriptors(Long.parseLong(r.query.get("variant")))) {
			long[] rating = rating(account, d);
			if (rating != null)
				infos.add(set(new RatingInfo(), "ratingTypeId", d.getRatingTypeId(), "rating", rating[0], "value",
						rating[1], "ranking", (int) rating[2]));
		}
		return json.toJson(set(new UserInfo(), "creation", new Date(account.created), "loginDays",
				account.days.size(), "displayName", account.who.getName(), "ratings", infos)).getBytes(UTF_8);
	}

	private List<RatingDescriptor> descriptors() {
		List<RatingDescriptor> list = new ArrayList<RatingDescriptor>();
		for (Long key : new ArrayList<Long>(ratings.getKeys()))
			list.addAll(ratings.getDescriptors(key));
		return list;
	}

	/** The account's rating, value and match count for a descriptor, or null when it has none. */
	private long[] rating(Account account, RatingDescriptor d) {
		Rating rating = ratings.getRatings(d.getRatingKey(), account.who, false).get(d.getRatingTypeId());
		Integer count = ratings.getRatingLevels(d.getRatingKey(), account.who).get(d.getRatingTypeId());
		return rating == null ? null
				: new long[] { rating.getRating(), rating.getValue(), count == null ? 0 : count.intValue() };
	}

	/** Sets private fields of classes that the server fills and the client only reads. */
	private static <T> T set(T object, Object... fieldsAndValues) throws ReflectiveOperationException {
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			Field field = object.getClass().getDeclaredField((String) fieldsAndValues[i]);
			field.setAccessible(true);
			field.set(object, fieldsAndValues[i + 1]);
		}
		return object;
	}

	/** Starts the server for Fan Tan on the port given (0 or none: any free port) and prints its base URL. */
	public static void main(String[] args) throws IOException {
		GameServerStub stub = new GameServerStub(new FanTanGame(new SoftwareVersion()),
				args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(stub.getBaseUrl());
	}
}
