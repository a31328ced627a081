/*
 * Talks to a game server over HTTP POST to log in or create accounts, load saved games, submit
 * match results, fetch user info, report abuse and upload bug or crash reports. Most requests put
 * the game name, account type, name, alias, device id and client version in the URL query, and
 * send the account's notes in a G4AToken header. A login response replaces the session's account
 * and refills an in-memory rating store, which match submissions later update. getRatings picks
 * that store or the offline ratings depending on login state. One restricted JSON serializer
 * decodes responses and encodes moves and results.
 */
package org.fenrenex.gamestore.client;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.fenrenex.account.PrincipalImpl;
import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.Variant;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.lifecycle.StageCounterImpl;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.HiddenModelImpl;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PrivateModelImpl;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.model.ValueHolder;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.rating.AbstractRatingSystem;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingSystem2;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.game.table.TableModelImpl;
import org.fenrenex.json.BinaryEncoded;
import org.fenrenex.json.JsonSerializer;
import org.json.JSONObject;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.IoUtil;
import org.fenrenex.util.SettingsStore;
import org.fenrenex.util.SoftwareVersion;
import org.fenrenex.util.StringCodec;

public class GameServerClient {

	/**
	 * Server notice from the last postSync call, taken from a leading "#" line. It is reset to
	 * null when that line is absent, and no other request changes it.
	 */
	private String message;

	/**
	 * Not final: setBaseUrl replaces it, and every URL builder reads it at call time.
	 */
	private String baseUrl;

	private final SoftwareVersion version;

	private final GameDescriptor game;

	private final RatingSystem2 offlineRatings;

	private final AccountManager session;

	/**
	 * Cleared and refilled from each successful login response, then updated in place with the
	 * ratings returned by submitNewMatch.
	 */
	private final MemoryRatingStore serverRatings;

	/**
	 * Configured once here. loadGame and submitNewMatch call clearInstances after their reads.
	 */
	private final JsonSerializer json;

	/**
	 * Built once and reused for every request. Each method releases the response entity so the
	 * connection goes back to the pool.
	 */
	private final DefaultHttpClient httpClient;

	public GameServerClient(String baseUrl, SoftwareVersion version,
			GameDescriptor game, String deviceId,
			SettingsStore settingsStore, RatingSystem2 offlineRatings) {
		this.baseUrl = baseUrl;
		this.version = version;
		this.game = game;
		this.offlineRatings = offlineRatings;
		this.session = new AccountManager(deviceId, settingsStore);
		this.serverRatings = new MemoryRatingStore(true);

		// Starts from the rating system's serializer for the game's package, then allowlists the
		// extra response classes.
		this.json = AbstractRatingSystem.createSerializer(game.getJavaPackage());

		// responses carry matches, user info and game models besides the
		// rating serializer's classes; nothing else is read from them
		this.json.setRestrictDeserialize(true);
		this.json.allowClass(Match.class);
		this.json.allowClass(UserInfo.class);
		this.json.allowClass(StageCounterImpl.class);
		this.json.allowClass(TableModelImpl.class);
		this.json.setCacheEnabled(true);

		// Created last, after every field the request methods read has been set.
		httpClient = createHttpClient();

	}

	/**
	 * Sets up HTTP/1.1 with UTF-8 content, and registers port 80 for http and port 443 for https
	 * with the library's default SSL factory and browser-compatible hostname verifier. Any
	 * exception during setup falls back to a DefaultHttpClient with library defaults, so the
	 * constructor does not fail here.
	 */
	public DefaultHttpClient createHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			// Register the "http" and "https" protocol schemes, they are
			// required by the default operator to look up socket factories.
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// The pooling manager lets the single client serve requests from several threads.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getLoginUrl() {
		return baseUrl + "/login";
	}

	public String getCreateAccountUrl() {
		return baseUrl + "/create-account";
	}

	public String getMessage() {
		return message;
	}

	public Set<Variant> getVariants() {
		return game.getVariants();
	}

	public AccountManager getSession() {
		return session;
	}

	/**
	 * Returns null until the session reports a change. After that it returns the server store
	 * while logged in, otherwise the offline ratings.
	 */
	public RatingSystem2 getRatings() {
		if (!session.isModified())
			return null;

		if (session.isLoggedIn())
			return serverRatings;
		else
			return offlineRatings;
	}

	/**
	 * Sends the account's alias in the password slot. The query starts with '?', so the builder
	 * must not already hold a query.
	 */
	private void appendCredentials(StringBuilder builder, PrincipalImpl account) {
		appendAccountParams(builder, AccountType.forAccount(account), account
				.getName(), account.getAlias());
	}

	/**
	 * Builds "?gameName=G&type=T&name=N&password=P&devid=D&version=V". The password part is
	 * omitted when null. Name, password and device id are URL-encoded: a name "a b" becomes "a+b".
	 * The game name, type and version are appended as-is.
	 */
	private void appendAccountParams(StringBuilder builder, AccountType type,
			String name, String password) {
		try {
			builder.append("?gameName=").append(game.getName());
			builder.append('&').append("type").append('=').append(
					type.toString());
			builder.append('&').append("name").append('=').append(
					URLEncoder.encode(name, "UTF-8"));
			if (password != null)
				builder.append('&').append("password").append('=')
						.append(
								URLEncoder.encode(password,
										"UTF-8"));
			builder.append('&').append("devid").append('=')
					.append(
							URLEncoder.encode(session.getDeviceId(),
									"UTF-8"));
			builder.append('&').append("version").append('=')
					.append(version.toString());

		} catch (UnsupportedEncodingException e) {
			// can't really happen, the language definition mandates UTF-8
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds email and game id after the account parameters, then passes the query to postSync. The
	 * notes become the header value. The result is null on success, otherwise an error text.
	 */
	public String requestAccount(String url, AccountType accountType,
			String alias, String password, String notes, String eMail) {
		StringBuilder sb = new StringBuilder(url);
		try {
			appendAccountParams(sb, accountType, alias, password);
			sb.append('&').append("email").append('=').append(
					URLEncoder.encode(eMail, "UTF-8")).append('&').append(
					"game").append('=').append(this.game.getId());
		} catch (UnsupportedEncodingException e) {
			// can't really happen, the language definition mandates UTF-8
			throw new RuntimeException(e);
		}
		return postSync(sb.toString(), notes);
	}

	// Strips the query string, which carries the account credentials.
	private static String withoutQuery(String url) {
		int query = url.indexOf('?');
		return query < 0 ? url : url.substring(0, query);
	}

	/**
	 * Reads, in order: an optional "#message" line; then either "!error" or an account line; then
	 * descriptor and rating line pairs until "DONE" or end of stream. It returns null on success,
	 * the reason phrase on a non-200 status, the text after '!' on a server error, or the
	 * exception message on I/O failure.
	 */
	private String postSync(String url, String notes) {
		System.err.println("TRYING URL: " + withoutQuery(url));
		HttpPost post = new HttpPost(url);
		post.addHeader("G4AToken", notes);
		HttpEntity entity = null;

		try {
			HttpResponse resp = httpClient.execute(post);
			entity = resp.getEntity();
			StatusLine statusLine = resp.getStatusLine();
			if (statusLine.getStatusCode() != HttpStatus.SC_OK)
				return statusLine.getReasonPhrase();

			InputStream is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String firstLine = reader.readLine().trim();
			// A notice line comes before the account line. Without a notice, message is cleared so
			// the previous one is not shown again.
			if (firstLine.startsWith("#")) {
				message = firstLine.substring(1);
				firstLine = reader.readLine().trim();
			} else {
				message = null;
			}

			// A "!" line is a server-side refusal. Returning at this point leaves the session and
			// the stored ratings as they were.
			if (firstLine.startsWith("!")) {
				return firstLine.substring(1);
			}

			System.err.println("LINE: " + "'" + firstLine + "'");

			PrincipalImpl account = (PrincipalImpl) PrincipalImpl
					.parse(firstLine);
			// Copies the notes onto the account so later requests read them back through
			// getNotes() for the same header.
			account.setNotes(notes);

			session.login(account);

			// Cleared only after login, so ratings from a previous account do not mix with the new
			// one.
			serverRatings.clear();

			String line = reader.readLine();
			// Each entry is two lines: a descriptor, then "rating,deviation,matchCount" or an
			// empty line. With an empty line the descriptor is still registered but no rating is
			// stored. For example "1500,350,0" stores rating 1500, deviation 350 and 0 matches.
			while (line != null && !line.equals("DONE")) {

				RatingDescriptor descriptor = RatingDescriptor.parse(line);
				serverRatings.registerDescriptor(descriptor);
				line = reader.readLine();

				// Read in the actual rating
				if (!line.equals("")) {
					String[] split = line.split(",");

					long rating = Long.parseLong(split[0]);
					long ratingDeviation = Long.parseLong(split[1]);
					int matchCount = Integer.parseInt(split[2]);

					serverRatings.updateRating(account.getId(), descriptor,
							rating, ratingDeviation, matchCount);
				}

				line = reader.readLine();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			// Releases the connection on every exit path, including the early returns above.
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	// GAME

	public SavedGame loadGame(int matchId) throws LoadGameFailedException {
		// The response holds four lines: the variant id or "!error", the seed, the moves as
		// encoded gzip, and the model JSON. Failures carry the HTTP status, or 200 for a server
		// "!" error, or -1 for an unsupported variant or an I/O error. A ClientProtocolException
		// is wrapped in a RuntimeException.
		String url = baseUrl + "/load-game";
		PrincipalImpl account = session.getCurrentAccount();
		HttpEntity entity = null;

		try {
			StringBuilder builder = new StringBuilder(url);

			appendCredentials(builder, account);
			builder.append('&').append("id=").append(matchId);

			String uri = builder.toString();
			HttpPost post = new HttpPost(uri);
			post.addHeader("G4AToken", account.getNotes());

			HttpResponse resp = httpClient.execute(post);
			entity = resp.getEntity();
			StatusLine statusLine = resp.getStatusLine();
			if (statusLine.getStatusCode() != HttpStatus.SC_OK
					|| entity == null) {
				if (entity != null)
					entity.consumeContent();
				throw new LoadGameFailedException(statusLine.getReasonPhrase(),
						statusLine.getStatusCode());
			}
			InputStream is = entity.getContent();

			// The body is decompressed only when the server declares gzip encoding.
			Header contentEncoding = resp
					.getFirstHeader("Content-Encoding");
			if (contentEncoding != null
					&& contentEncoding.getValue().equalsIgnoreCase(
							"gzip")) {
				is = new GZIPInputStream(is);
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));

			String firstLine = reader.readLine();
			if (firstLine.startsWith("!")) {
				reader.close();
				throw new LoadGameFailedException(firstLine.substring(1), 200);
			}

			long variantId = Long.parseLong(firstLine);

			// Rejects any variant id that does not match one of the game's own variants.
			if (!isSupportedVariant(variantId)) {
				reader.close();
				throw new LoadGameFailedException("Unsupported variant: "
						+ variantId, -1);
			}

			String seedString = reader.readLine();
			String movesGzipBase64 = reader.readLine();
			String modelJson = reader.readLine();

			reader.close();

			GameSeed gameSeed = new GameSeed(seedString);

			// The moves line is decoded to bytes, which are gzip-compressed JSON for the nested
			// move list.
			byte[] movesGzip = StringCodec.decode(movesGzipBase64);

			Reader moveReader = new InputStreamReader(new GZIPInputStream(
					new ByteArrayInputStream(movesGzip)));

			@SuppressWarnings("unchecked")
			List<List<PlayerMove>> movesList = (List<List<PlayerMove>>) json
					.read(moveReader);
			// Drops instance state from the moves read before the model is decoded from its own
			// line.
			json.clearInstances();

			GameModel model = (GameModel) json.fromJson(modelJson);

			return new SavedGame(matchId, variantId, gameSeed, movesList, model);
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new LoadGameFailedException(e.getMessage(), -1);
		} finally {
			// The entity may already have been consumed on the non-200 path. Consuming it again
			// here keeps release in one place for all exits.
			try {
				if (entity != null)
					entity.consumeContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts a multipart body with the variant, the forfeit flag, and, when non-null, the seed and
	 * the JSON result. The catch covers the whole body, so any failure, including ones thrown
	 * inside it, is logged and leaves as a LoadMatchFailedException with code -1 and the original
	 * message.
	 */
	public Match submitNewMatch(long variantId, int playerNb,
			MatchResult result, GameSeed seed, boolean forfeit)
			throws LoadMatchFailedException {
		HttpEntity entity = null;

		try {
			PrincipalImpl account = session.getCurrentAccount();

			String uri = buildUrl(baseUrl + "/new-match", account);
			HttpPost post = new HttpPost(uri);
			post.addHeader("G4AToken", account.getNotes());

			MultipartEntity multiPart = new MultipartEntity();

			multiPart.addPart("variant",
					new StringBody(String.valueOf(variantId)));
			multiPart.addPart("forfeit",
					new StringBody(String.valueOf(forfeit)));

			if (seed != null)
				multiPart.addPart("seed", new StringBody(seed.toString()));
			if (result != null)
				addResult(multiPart, result);

			post.setEntity(multiPart);

			HttpResponse resp = httpClient.execute(post);
			entity = resp.getEntity();

			StatusLine statusLine = resp.getStatusLine();
			if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
				System.err.println("Failed: " + statusLine.getStatusCode()
						+ ", reason: " + statusLine.getReasonPhrase()
						+ ", statusLine: " + statusLine + ", url: "
						+ withoutQuery(uri));
				throw new LoadMatchFailedException(statusLine.getReasonPhrase(),
						statusLine.getStatusCode());
			}

			InputStream is = entity.getContent();

			// The first raw byte is a marker. '!' means a plain-text error line follows. Any other
			// byte is consumed, and the gzip stream starts at the next byte.
			char c = (char) is.read();
			if (c == '!') {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				String error = reader.readLine();
				throw new LoadMatchFailedException(error, HttpStatus.SC_OK);
			}

			GZIPInputStream gzin = new GZIPInputStream(new BufferedInputStream(
					is));
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					gzin));

			// One character is always consumed before the match JSON: either '%' followed by a
			// ratings line and then another marker character, or a single marker on its own.
			char c2 = (char) reader.read();

			if (c2 == '%') {
				// there are ratings to download
				String firstLine = reader.readLine().trim();
				if (!firstLine.equals("")) {
					// The line holds comma-separated entries of the form
					// "descriptorId|rating|deviation|matchCount", such as "7|1520|80|12". The pipe
					// is escaped because split takes a regex. Ids not registered at login are
					// logged and skipped.
					String[] ratingSplits = firstLine.split(",");
					for (String ratingString : ratingSplits) {
						String[] split = ratingString.split("\\|");
						long descriptorId = Long.parseLong(split[0]);
						long rating = Long.parseLong(split[1]);
						long deviation = Long.parseLong(split[2]);
						int matchCount = Integer.parseInt(split[3]);
						RatingDescriptor descriptor = serverRatings
								.findDescriptor(descriptorId);
						if (descriptor == null) {
							System.err.println("Unknown descriptor: "
									+ descriptorId + ", spec: " + ratingString);
						} else {
							serverRatings.updateRating(account.getId(),
									descriptor, rating, deviation, matchCount);
						}
					}
				}

				c2 = (char) reader.read();
			}

			Match match = (Match) json.read(reader);
			json.clearInstances();
			match.isFinished();

			return match;
		} catch (Exception e) {
			System.err.println("error reading match: " + e.getMessage());
			e.printStackTrace();
			throw new LoadMatchFailedException(e.getMessage(), -1);
		} finally {
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Serializes the result with the shared serializer into the "result" part.
	 */
	public void addResult(MultipartEntity entity, MatchResult matchResult)
			throws IOException {
		String matchResultJson = json.toJson(matchResult);
		entity.addPart("result", new StringBody(matchResultJson));
	}

	/**
	 * A linear scan over the game's variants, matching on id.
	 */
	private boolean isSupportedVariant(long variantId) {
		for (Variant v : getVariants()) {
			if (v.getId() == variantId)
				return true;
		}
		return false;
	}

	// USER INFO

	public UserInfo getUserInfo(int userId, long variant) {
		// Returns null on a non-200 status or an I/O error. userId and variant are appended after
		// the query that buildUrl produces.
		PrincipalImpl account = session.getCurrentAccount();

		String uri = buildUrl(baseUrl + "/user-info", account);
		HttpEntity entity = null;

		StringBuilder builder = new StringBuilder(uri);
		builder.append('&').append("userId").append('=').append(userId);
		builder.append('&').append("variant").append('=').append(variant);

		String requestUrl = builder.toString();

		HttpPost post = new HttpPost(requestUrl);
		post.addHeader("G4AToken", account.getNotes());

		try {

			HttpResponse resp = httpClient.execute(post);
			entity = resp.getEntity();

			StatusLine statusLine = resp.getStatusLine();
			if (statusLine.getStatusCode() != HttpStatus.SC_OK)
				return null;

			InputStream is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			return (UserInfo) json.read(reader);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	// REPORT ABUSE

	public boolean reportAbuse(int userId, String displayName, String note) {
		// Returns true only for status 200 and ignores the body. The display name and note are
		// URL-encoded, and the user id is appended as a number.
		PrincipalImpl account = session.getCurrentAccount();

		String uri = buildUrl(baseUrl + "/report-abuse", account);
		StringBuilder builder = new StringBuilder(uri);
		try {
			builder.append('&').append("userId").append('=')
					.append(userId).append('&').append(
							"displayName").append('=').append(
							URLEncoder.encode(displayName, "UTF-8")).append('&').append(
							"note").append('=').append(
							URLEncoder.encode(note, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// can't really happen, the language definition mandates UTF-8
			throw new RuntimeException(e);
		}

		String requestUrl = builder.toString();

		HttpPost post = new HttpPost(requestUrl);
		post.addHeader("G4AToken", account.getNotes());

		HttpResponse resp = null;
		try {
			resp = httpClient.execute(post);
			int statusCode = resp.getStatusLine().getStatusCode();
			return statusCode == HttpStatus.SC_OK;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (resp != null) {
				try {
					resp.getEntity().consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	// REPORT

	public int submitReport(PrincipalImpl who, JSONObject report,
			byte[] screenshot, GameSeed gameSeed,
			GameModel<?, ?, ?> model,
			List<List<PlayerMove>> moves, byte[] log)
			throws IOException {
		// Signs the upload with the given principal's credentials in the URL and the header.
		return sendReport(who, report, screenshot, gameSeed, model, moves, log,
				getReportUrl(who));
	}

	public int submitCrash(JSONObject report, byte[] screenshot,
			GameSeed gameSeed, GameModel model, List<List<PlayerMove>> moves, byte[] log)
			throws IOException {
		// Sends no principal, so no header is added. getCrashUrl adds credentials only while the
		// session is logged in.
		return sendReport(null, report, screenshot, gameSeed, model, moves,
				log, getCrashUrl());
	}

	/**
	 * Synchronized on this client, so report uploads run one at a time. The whole body is read,
	 * gunzipped if declared, and must be an integer, which becomes the return value: " 42\n"
	 * returns 42. A non-numeric body is thrown as an IOException whose message is the body.
	 */
	private synchronized int sendReport(PrincipalImpl who, JSONObject report,
			byte[] screenshot, GameSeed gameSeed,
			GameModel<?, ?, ?> model,
			List<List<PlayerMove>> moves, byte[] log, String url)
			throws IOException {

		MultipartEntity multipartEntity = buildReportEntity(report, screenshot,
				gameSeed, model, moves, log, json);

		HttpPost post = new HttpPost(url);
		if (who != null)
			post.addHeader("G4AToken", who.getNotes());
		post.setEntity(multipartEntity);
		HttpResponse resp = httpClient.execute(post);

		InputStream is = resp.getEntity().getContent();
		Header contentEncoding = resp
				.getFirstHeader("Content-Encoding");

		if (contentEncoding != null
				&& contentEncoding.getValue().equalsIgnoreCase(
						"gzip")) {
			is = new GZIPInputStream(is);
		}

		String content = IoUtil.readAll(is);
		is.close();

		try {
			return Integer.parseInt(content.trim());
		} catch (NumberFormatException e) {
			throw new IOException(content);
		}

	}

	/**
	 * The report part is always added. Every other part is added only when its argument is
	 * non-null.
	 */
	private static MultipartEntity buildReportEntity(JSONObject report,
			byte[] screenshot, GameSeed gameSeed,
			GameModel<?, ?, ?> model,
			List<List<PlayerMove>> moves, byte[] log, JsonSerializer json) {
		MultipartEntity multipartEntity = new MultipartEntity();
		addReport(multipartEntity, report);
		if (screenshot != null)
			addScreenshot(multipartEntity, screenshot);
		if (gameSeed != null)
			addSeed(multipartEntity, gameSeed);
		if (moves != null)
			addMoves(multipartEntity, moves, json);
		if (model != null)
			addModel(multipartEntity, model);
		if (log != null)
			addLog(multipartEntity, log);
		return multipartEntity;
	}

	/**
	 * Skips null content. The part name is passed to the body as well.
	 */
	private static void addBinaryPart(MultipartEntity entity, String partName,
			byte[] content) {
		if (content != null)
			entity.addPart(partName, new ByteArrayBody(partName, content));
	}

	private static void addScreenshot(MultipartEntity entity, byte[] screenshot) {
		addBinaryPart(entity, "screenshot", screenshot);
	}

	private static void addReport(MultipartEntity entity, JSONObject report) {
		try {
			entity.addPart("report", new StringBody(report.toString()));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static void addModel(MultipartEntity entity,
			GameModel<?, ?, ?> model) {
		// Models whose class carries @BinaryEncoded are replaced by a stripped copy. The hidden
		// and private models keep only their random generators. The public model keeps the stage
		// counter, table, stage, active flag, last move, past moves and, for a ValueHolder, its
		// value.
		if (model.getClass().getAnnotation(BinaryEncoded.class) != null) {
			StrippedPublicModel stripped = new StrippedPublicModel();

			HiddenModelImpl hiddenModel = new HiddenModelImpl();

			int n = model.getPrivateModelCount();
			PrivateModel[] privateModels = new PrivateModel[n];
			for (int i = 0; i < n; i++) {
				privateModels[i] = new PrivateModelImpl();
				privateModels[i].setRandomGenerator(model.getPrivateModel(i)
						.getRandomGenerator());
			}

			PublicModel publicModel = model.getPublicModel();
			stripped.setData(publicModel.getStageCounter());
			stripped.setData(publicModel.getTableModel());
			stripped.setData(publicModel.getStage());
			stripped.setData(publicModel.isActive());
			stripped.setData(publicModel.getLastMove());
			stripped.getPastMoves().addAll(publicModel.getPastMoves());
			if (publicModel instanceof ValueHolder) {
				stripped.setData(((ValueHolder) publicModel).getValue());
			}

			hiddenModel
					.setRandomGenerator(model.getHiddenModel().getRandomGenerator());
			model = new StrippedGameModel(hiddenModel, stripped,
					privateModels);
		}
		try {
			// Uses a fresh serializer with default settings rather than the shared restricted one.
			String json = new JsonSerializer().toJson(model);
			entity.addPart("model", new StringBody(json));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void addSeed(MultipartEntity entity, GameSeed gameSeed) {
		try {
			entity.addPart("seed", new StringBody(gameSeed.toString()));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static void addMoves(MultipartEntity entity,
			List<List<PlayerMove>> moves, JsonSerializer json) {
		try {
			// JSON is written through gzip into memory. Closing the writer flushes it and writes
			// the gzip trailer, which must happen before toByteArray or the bytes would be
			// incomplete. The writer uses the platform default charset.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			GZIPOutputStream gzos = new GZIPOutputStream(os);
			OutputStreamWriter writer = new OutputStreamWriter(gzos);
			json.write(moves, writer);
			writer.close();
			addBinaryPart(entity, "moves", os.toByteArray());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void addLog(MultipartEntity entity, byte[] log) {
		// Adds the part without a null check, so it relies on buildReportEntity having checked
		// log.
		entity.addPart("log", new ByteArrayBody("log", log));
	}

	/**
	 * Adds the credentials query, then appends gameName again after it.
	 */
	private String buildUrl(String base, PrincipalImpl account) {
		StringBuilder builder = new StringBuilder(base);
		appendCredentials(builder, account);
		builder.append('&').append("gameName").append('=').append(
				this.game.getName());
		return builder.toString();
	}

	/**
	 * With a principal the URL carries the full credentials. Without one it carries only the game
	 * name.
	 */
	private String getReportUrl(PrincipalImpl who) {
		StringBuilder builder = new StringBuilder(baseUrl);
		builder.append("/submit-report");
		if (who != null)
			appendCredentials(builder, who);
		else
			builder.append("?gameName=").append(this.game.getName());
		return builder.toString();
	}

	/**
	 * When logged out, the URL has no query at all, not even the game name.
	 */
	private String getCrashUrl() {
		StringBuilder builder = new StringBuilder(baseUrl);
		builder.append("/submit-crash");
		if (session.isLoggedIn())
			appendCredentials(builder, session.getCurrentAccount());
		return builder.toString();
	}

	public SoftwareVersion getVersion() {
		return version;
	}

}
