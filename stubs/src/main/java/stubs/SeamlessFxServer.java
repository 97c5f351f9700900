/*
 * Stand-in for SeamlessFX and its FFC gateway, which cannot be had here: a small
 * loopback HTTP server that keeps corporates, tokens, quote subscriptions and
 * quotes in memory, prices quotes from its own rate table and executes orders
 * only against a live, unexpired quote at the quoted price. Calls come wrapped
 * in FFC envelopes on POST /ffc; unsubscribing can also be done directly with
 * DELETE /sfx/quote/subscription/<id>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeamlessFxServer {

	static final Set<String> CORPORATES = Set.of("PELTEDEX");
	static final List<String> SPOT = List.of("EURUSD", "GBPUSD", "USDJPY", "USDCHF", "EURGBP", "AUDUSD", "USDTRY");
	static final List<String> FORWARD = List.of("EURUSD", "GBPUSD", "USDJPY", "EURCHF", "USDSGD");
	// mid rates; USDTRY has none on purpose
	static final Map<String, BigDecimal> RATES = Map.of(
			"EURUSD", new BigDecimal("1.0850"), "GBPUSD", new BigDecimal("1.2700"),
			"USDJPY", new BigDecimal("151.20"), "USDCHF", new BigDecimal("0.8800"),
			"EURGBP", new BigDecimal("0.8540"), "AUDUSD", new BigDecimal("0.6600"),
			"EURCHF", new BigDecimal("0.9550"), "USDSGD", new BigDecimal("1.3450"));
	/**
	 * In this stub every price comes from the fixed mid rates above and this fixed spread, unlike
	 * a live FX quote service, which prices from the market. For EURUSD, 1.0850 × 0.0005 gives a
	 * spread of 0.0005425, so the bid is 1.0844575 and the offer is 1.0855425, rounded half up to
	 * 1.0845 and 1.0855.
	 */
	static final BigDecimal SPREAD = new BigDecimal("0.0005");
	static final Pattern TENOR = Pattern.compile("(\\d+)([DWMY])");
	static final DateTimeFormatter RFQ_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
	static final DateTimeFormatter SETTLE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final DateTimeFormatter VALID_TILL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	// a live subscription and its latest quote
	static class Subscription {
		final String symbol;
		final String side;
		final BigDecimal quantity;
		final LocalDate settlement;
		String quoteId;
		BigDecimal bid;
		BigDecimal offer;
		Instant quoteExpiry;

		Subscription(String symbol, String side, BigDecimal quantity, LocalDate settlement) {
			this.symbol = symbol;
			this.side = side;
			this.quantity = quantity;
			this.settlement = settlement;
		}
	}

	static class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final int code;

		ApiError(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	final int tokenTtlSeconds;
	final int quoteValiditySeconds;
	final Map<String, Instant> tokens = new ConcurrentHashMap<>();
	final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();

	SeamlessFxServer(int tokenTtlSeconds, int quoteValiditySeconds) {
		this.tokenTtlSeconds = tokenTtlSeconds;
		this.quoteValiditySeconds = quoteValiditySeconds;
	}

	public static HttpServer start(int port, int tokenTtlSeconds, int quoteValiditySeconds) throws IOException {
		SeamlessFxServer sfx = new SeamlessFxServer(tokenTtlSeconds, quoteValiditySeconds);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ffc", sfx::handleFfc);
		server.createContext("/sfx/quote/subscription/", sfx::handleDirectDelete);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: SeamlessFxServer <port> [tokenTtlSeconds] [quoteValiditySeconds]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		int ttl = args.length > 1 ? Integer.parseInt(args[1]) : 1800;
		int validity = args.length > 2 ? Integer.parseInt(args[2]) : 30;
		HttpServer server = start(port, ttl, validity);
		System.out.println("SeamlessFxServer listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	// POST /ffc: unwrap the envelope, answer 200 with a JSON body, errors included
	void handleFfc(HttpExchange ex) throws IOException {
		String body = readBody(ex);
		if (!"/ffc".equals(ex.getRequestURI().getPath()) || !"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "{}");
			return;
		}
		JSONObject answer;
		try {
			answer = dispatch(body);
		} catch (ApiError e) {
			answer = new JSONObject()
					.put("status", String.valueOf(e.status))
					.put("errorCode", e.code)
					.put("errorMessage", e.getMessage());
		}
		send(ex, 200, answer.toString());
	}

	JSONObject dispatch(String raw) throws ApiError {
		JSONObject env;
		try {
			env = new JSONObject(raw);
		} catch (JSONException e) {
			throw new ApiError(400, 994, "envelope is not JSON");
		}
		String url = env.optString("url", "");
		String method = env.optString("requestMethod", "");
		JSONObject param = part(env, "parameter");
		JSONObject body = part(env, "body");
		if ("/sfx/login".equals(url) && "POST".equals(method))
			return login(body);
		String auth = part(env, "header").optString("Authorization", "");
		if (!validToken(auth))
			throw new ApiError(401, 1002, "invalid or expired token");
		switch (method + " " + url) {
			case "POST /sfx/ping":
				return new JSONObject();
			case "GET /sfx/securities":
				return securities(param);
			case "POST /sfx/quote/subscription":
				return subscribe(body);
			case "DELETE /sfx/quote/subscription":
				endSubscription(param.optString("subscriptionId", ""));
				return new JSONObject();
			case "POST /sfx/quote":
				return quote(body.optString("subscriptionId", ""));
			case "POST /sfx/order":
				return order(body);
			default:
				throw new ApiError(404, 994, "no such operation: " + method + " " + url);
		}
	}

	// envelope part as an object; absent means empty
	static JSONObject part(JSONObject env, String key) {
		JSONObject o = env.optJSONObject(key);
		return o != null ? o : new JSONObject();
	}

	JSONObject login(JSONObject body) throws ApiError {
		if (!CORPORATES.contains(body.optString("corporateId", "")))
			throw new ApiError(401, 1001, "unknown corporate");
		String token = UUID.randomUUID().toString();
		tokens.put(token, Instant.now().plusSeconds(tokenTtlSeconds));
		return new JSONObject().put("token", token);
	}

	boolean validToken(String auth) {
		if (auth == null || !auth.startsWith("User "))
			return false;
		String token = auth.substring(5).trim();
		Instant expiry = tokens.get(token);
		if (expiry == null)
			return false;
		if (Instant.now().isAfter(expiry)) {
			tokens.remove(token);
			return false;
		}
		return true;
	}

	JSONObject securities(JSONObject param) throws ApiError {
		String type = param.optString("symbol-type", "");
		List<String> list;
		if ("Spot".equals(type))
			list = SPOT;
		else if ("Forward".equals(type))
			list = FORWARD;
		else
			throw new ApiError(400, 994, "unknown symbol-type: " + type);
		JSONArray symbols = new JSONArray();
		for (String s : list)
			symbols.put(new JSONObject().put("symbol", s));
		return new JSONObject().put("symbols", symbols);
	}

	JSONObject subscribe(JSONObject rfq) throws ApiError {
		LocalDate today = LocalDate.now();
		String tenor = rfq.optString("specialTenorValue", "").trim();
		LocalDate settlement;
		boolean spot;
		if (tenor.isEmpty()) {
			String date = rfq.optString("settlementDate", "");
			try {
				settlement = LocalDateTime.parse(date, RFQ_DATE).toLocalDate();
			} catch (DateTimeParseException e) {
				throw new ApiError(400, 994, "no tenor and no valid settlementDate");
			}
			spot = settlement.equals(today);
		} else {
			settlement = tenorDate(tenor, today);
			spot = tenor.equals("SP") || tenor.equals("TOM") || tenor.equals("TOD");
		}
		String symbol = rfq.optString("symbol", "");
		if (!(spot ? SPOT : FORWARD).contains(symbol))
			throw new ApiError(404, 1003, "symbol " + symbol + " not offered for " + (spot ? "spot" : "forward"));
		BigDecimal quantity = amount(rfq.opt("orderQuantity"));
		if (quantity == null)
			throw new ApiError(400, 994, "bad orderQuantity");
		String id = UUID.randomUUID().toString();
		subscriptions.put(id, new Subscription(symbol, rfq.optString("side", ""), quantity, settlement));
		return new JSONObject().put("requestId", id);
	}

	static LocalDate tenorDate(String tenor, LocalDate today) throws ApiError {
		switch (tenor) {
			case "SP": return today.plusDays(2);
			case "TOM": return today.plusDays(1);
			case "TOD": return today;
		}
		Matcher m = TENOR.matcher(tenor);
		if (!m.matches())
			throw new ApiError(400, 994, "unknown tenor: " + tenor);
		int n = Integer.parseInt(m.group(1));
		switch (m.group(2)) {
			case "D": return today.plusDays(n);
			case "W": return today.plusWeeks(n);
			case "M": return today.plusMonths(n);
			default: return today.plusYears(n);
		}
	}

	// amount as string (grouping commas allowed) or number; null when unparsable
	static BigDecimal amount(Object v) {
		if (v == null || v == JSONObject.NULL)
			return null;
		try {
			return new BigDecimal(v.toString().replace(",", "").trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	void endSubscription(String id) throws ApiError {
		if (subscriptions.remove(id) == null)
			throw new ApiError(404, 1004, "no live subscription " + id);
	}

	JSONObject quote(String id) throws ApiError {
		Subscription sub = subscriptions.get(id);
		if (sub == null)
			throw new ApiError(404, 1004, "no live subscription " + id);
		// Here repeated quotes on one subscription always carry the same bid and offer, with only
		// a new quote id and expiry, where a live service would reprice. A symbol with no mid
		// rate, such as USDTRY, gets an empty object, so its subscription never holds a quote and
		// every order on it is rejected with "no quote".
		BigDecimal mid = RATES.get(sub.symbol);
		if (mid == null)
			return new JSONObject();
		BigDecimal spread = mid.multiply(SPREAD);
		BigDecimal bid = mid.subtract(spread).setScale(4, RoundingMode.HALF_UP);
		BigDecimal offer = mid.add(spread).setScale(4, RoundingMode.HALF_UP);
		String quoteId = UUID.randomUUID().toString();
		Instant expiry = Instant.now().plusSeconds(quoteValiditySeconds);
		synchronized (sub) {
			sub.quoteId = quoteId;
			sub.bid = bid;
			sub.offer = offer;
			sub.quoteExpiry = expiry;
		}
		String settle = sub.settlement.format(SETTLE);
		String validTill = VALID_TILL.format(expiry);
		JSONObject bidQuote = new JSONObject().put("subscribeRequestId", id).put("quoteId", quoteId)
				.put("bidPx", bid).put("bidSize", sub.quantity)
				.put("settlementDate", settle).put("validTill", validTill);
		JSONObject offerQuote = new JSONObject().put("subscribeRequestId", id).put("quoteId", quoteId)
				.put("offerPx", offer).put("offerSize", sub.quantity)
				.put("settlementDate", settle).put("validTill", validTill);
		return new JSONObject().put("bidQuote", bidQuote).put("offerQuote", offerQuote);
	}

	JSONObject order(JSONObject order) {
		String reason = null;
		Subscription sub = subscriptions.get(String.valueOf(order.opt("quoteRequestId")));
		BigDecimal price = amount(order.opt("price"));
		String side = order.optString("side", "");
		if (sub == null)
			reason = "no live subscription";
		else if (!sub.symbol.equals(order.optString("symbol", "")))
			reason = "symbol does not match subscription";
		else if (price == null)
			reason = "bad price";
		else if (!side.equals("Ask") && !side.equals("Bid"))
			reason = "bad side";
		else {
			synchronized (sub) {
				if (sub.quoteId == null)
					reason = "no quote";
				else if (Instant.now().isAfter(sub.quoteExpiry))
					reason = "quote expired";
				else if (price.compareTo(side.equals("Ask") ? sub.offer : sub.bid) != 0)
					reason = "price does not match quote";
			}
		}
		if (reason != null)
			return new JSONObject().put("orderStatus", "Rejected").put("reason", reason);
		return new JSONObject().put("orderStatus", "Executed").put("orderId", UUID.randomUUID().toString());
	}

	// DELETE /sfx/quote/subscription/<id>, plain HTTP status codes
	void handleDirectDelete(HttpExchange ex) throws IOException {
		readBody(ex);
		if (!"DELETE".equals(ex.getRequestMethod())) {
			send(ex, 405, "{}");
			return;
		}
		if (!validToken(ex.getRequestHeaders().getFirst("Authorization"))) {
			send(ex, 401, "{}");
			return;
		}
		String id = ex.getRequestURI().getPath().substring("/sfx/quote/subscription/".length());
		send(ex, subscriptions.remove(id) != null ? 200 : 404, "{}");
	}

	static String readBody(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
