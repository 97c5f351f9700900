/*
 * Tests SeamlessFX quotes, both through the quote action and by calling TreasuryFFC2SFXComponent
 * directly, against the replacement server that Portal starts. Cases cover bid and offer sides,
 * pairs requested in the reverse of the listed symbol, per-request pair orientation across
 * threads, and the spot and forward security lists. They also cover polling that ends without a
 * quote, rejecting a subscription, the login token and its renewal, and error codes mapped to
 * messages. Tests that stop or restart the server or change seamlessfx.connection.value restore
 * both in finally, so later tests find a working server on the same port.
 */
package com.peltedex.portal.treasury;

import static com.peltedex.portal.treasury.Portal.CUSTOMER;
import static com.peltedex.portal.treasury.Portal.FT_SFX;
import static com.peltedex.portal.treasury.Portal.FX_SPOT;
import static com.peltedex.portal.treasury.Portal.of;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.peltedex.portal.treasury.interfaces.components.TreasuryFFC2SFXComponent;
import com.peltedex.portal.treasury.seamlessfx.exceptions.SeamlessFXBusinessException;
import com.peltedex.portal.treasury.services.seamlessfx.FxTokenService;
import com.peltedex.portal.treasury.services.seamlessfx.SeamlessFxTokenService;
import com.peltedex.portal.treasury.utils.JSONBuilderSFX;
import com.misys.portal.cash.beans.Quote;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.apache.turbine.Turbine;
import org.apache.turbine.services.TurbineServices;
import org.apache.turbine.util.RunData;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.SeamlessFxServer;

/** SeamlessFX quotes, their reject, the token and the localized errors. */
class SeamlessFxQuoteTest {

	@BeforeAll
	static void start() throws Exception {
		Portal.start();
	}

	/**
	 * Looks up the registered token service by its SERVICE_NAME on each call.
	 */
	static FxTokenService tokens() {
		return (FxTokenService) TurbineServices.getInstance().getService(FxTokenService.SERVICE_NAME);
	}

	@Test
	void fxAndFtQuotesArePricedFromTheSeamlessFxQuote() throws Exception {
		JSONObject fx = Portal.quote(FX_SPOT, CUSTOMER);
		assertEquals(5, fx.getInt("status"), fx.toString());
		assertEquals(1.0855, fx.getDouble("rate"), 1e-9); // offer side: mid 1.0850 plus spread
		assertEquals(1000000, fx.getDouble("amount"), 0.001);
		// 1,000,000 × 1.0855 = 1,085,500.
		assertEquals(1085500, fx.getDouble("counterAmount"), 1);

		JSONObject ft = Portal.quote(FT_SFX, CUSTOMER);
		assertEquals(5, ft.getInt("status"), ft.toString());
		assertEquals(1.0845, ft.getDouble("rate"), 1e-9); // bid side
		assertEquals(1000, ft.getDouble("debitAmount"), 0.001);
		// A debit amount of 1000 at the bid of 1.0845 gives 1084.5 to transfer.
		assertEquals(1084.5, ft.getDouble("transferAmount"), 0.01);
	}

	@Test
	void flippedPairIsQuotedOnTheListedSymbolAndTheOtherAmountDerived() throws Exception {
		// USD against EUR is requested. The expected rate is the EURUSD bid, and the counter
		// amount is the USD amount divided by it: 1,000,000 / 1.0845 ≈ 922,083.91.
		JSONObject fx = Portal.quote(FX_SPOT, CUSTOMER, of("fx_cur_code=USD", "counter_cur_code=EUR"));
		assertEquals(5, fx.getInt("status"), fx.toString());
		assertEquals(1.0845, fx.getDouble("rate"), 1e-9); // EURUSD bid, flipped
		assertEquals(1000000 / 1.0845, fx.getDouble("counterAmount"), 1);
		assertEquals("EUR", fx.getString("counterCurrency"));

		JSONObject large = Portal.quote(FX_SPOT, CUSTOMER, of("fx_cur_code=USD", "counter_cur_code=EUR", "fx_amt=12345678.91"));
		// With 12,345,678.91 as the amount, the 0.005 tolerance requires the result to be right to
		// the cent.
		assertEquals(12345678.91 / 1.0845, large.getDouble("counterAmount"), 0.005); // to the cent
	}

	@Test
	void eachRequestKeepsItsOwnPairOrientation() throws Exception {
		// One component is shared by two requests. This checks that the orientation of the first,
		// flipped request is not overwritten by a second request run on another thread.
		TreasuryFFC2SFXComponent component = new TreasuryFFC2SFXComponent();
		RunData flipped = Portal.request(FX_SPOT, CUSTOMER, of("fx_cur_code=USD", "counter_cur_code=EUR"));
		component.getValidCurrencyPairs(flipped, "EUR", "USD", new JSONBuilderSFX(), new JSONObject());
		Thread other = new Thread(() -> assertDoesNotThrow(() -> component.getValidCurrencyPairs(
				Portal.request(FX_SPOT, CUSTOMER), "USD", "EUR", new JSONBuilderSFX(), new JSONObject())));
		other.start();
		other.join();
		JSONObject bid = new JSONObject().put("subscribeRequestId", "S1").put("quoteId", "Q1")
				.put("settlementDate", "19/12/2026").put("bidPx", 1.0845).put("bidSize", 1000);
		JSONObject offer = new JSONObject(bid.toMap()).put("offerPx", 1.0855).put("offerSize", 1000);
		// Given both sides, the result for the flipped request must be the bid 1.0845. This shows
		// the component still uses that request's orientation after the other thread ran.
		Quote quote = component.updateValuesFX(new JSONObject().put("bidQuote", bid).put("offerQuote", offer), flipped);
		assertEquals(1.0845, quote.getRate().doubleValue(), 1e-9); // the bid side of the flipped pair
	}

	@Test
	void forwardRequestAfterSpotRequestsIsCheckedAgainstTheForwardList() throws Exception {
		// Empties both static lists through reflection, so the test starts with no cached security
		// lists whatever ran before.
		for (String list : new String[] { "SPOT_SECURITY_LIST", "FORWARD_SECURITY_LIST" }) {
			Field field = TreasuryFFC2SFXComponent.class.getDeclaredField(list);
			field.setAccessible(true);
			((List<?>) field.get(null)).clear();
		}
		// Two spot quotes fill the spot list first, and the forward request for EURCHF must then
		// be checked against the forward list.
		Portal.quote(FX_SPOT, CUSTOMER);
		Portal.quote(FX_SPOT, CUSTOMER);
		JSONObject forward = Portal.quote(FX_SPOT, CUSTOMER, of("subproductcode=FWD", "fx_cur_code=EUR",
				"counter_cur_code=CHF", "value_period=m", "value_days=1")); // EURCHF is listed for forwards only
		assertEquals(5, forward.getInt("status"), forward.toString());
		assertEquals(0.9555, forward.getDouble("rate"), 1e-9);
	}

	@Test
	void quotePollingWithoutAnswerEndsInStatus41() throws Exception {
		// The server is expected to answer no quote for USD against TRY, so polling gives up with
		// status 41.
		JSONObject answer = Portal.quote(FX_SPOT, CUSTOMER, of("fx_cur_code=USD", "counter_cur_code=TRY"));
		assertEquals(41, answer.getInt("status"));
	}

	@Test
	void rejectEndsTheSubscription() throws Exception {
		// A reject needs the recId of a live subscription, taken here from a fresh quote.
		String subscription = Portal.quote(FX_SPOT, CUSTOMER).getString("recId");
		String[] reject = of("operation=REJECT", "rec_id=" + subscription);
		assertEquals(3, Portal.quote(FX_SPOT, CUSTOMER, reject).getInt("status"));
		assertEquals(1004, Portal.quote(FX_SPOT, CUSTOMER, reject).getInt("status")); // no longer live

		// Direct calls leave their result in the component's environment under response: status 3
		// for a live subscription, and nothing for one that has already ended.
		TreasuryFFC2SFXComponent component = new TreasuryFFC2SFXComponent();
		component.unsubscribeQuote(Portal.quote(FX_SPOT, CUSTOMER).getString("recId"));
		assertEquals(3, ((Quote) component.getEnvironment().getEntry("response")).getStatus());
		TreasuryFFC2SFXComponent again = new TreasuryFFC2SFXComponent();
		again.unsubscribeQuote(subscription);
		assertNull(again.getEnvironment().getEntry("response"));
	}

	@Test
	void tokenIsKeptWhileValidAndRenewedWhenNot() throws Exception {
		// Two calls in a row must return the same token. After the restart the server no longer
		// knows the old token, so the next call gets a new one, which is then reused.
		String token = tokens().getToken();
		assertEquals(token, tokens().getToken());
		Portal.restartServer();
		String renewed = tokens().getToken();
		assertNotEquals(token, renewed);
		assertEquals(renewed, tokens().getToken());
	}

	@Test
	void failedLoginIsABusinessErrorAlsoWhenTheServiceIsFirstLoaded() throws Exception {
		int port = Portal.server.getAddress().getPort();
		Portal.server.stop(0);
		HttpServer notJson = null;
		try {
			// With no server listening, getNewToken throws the business exception.
			assertThrows(SeamlessFXBusinessException.class, () -> tokens().getNewToken());
			// Loading the class anew runs its static initialization again. This must not throw,
			// whether the server is down or answers with a page that is not JSON.
			assertDoesNotThrow(() -> loadAnew(SeamlessFxTokenService.class));
			notJson = Portal.notJsonServer(port);
			assertDoesNotThrow(() -> loadAnew(SeamlessFxTokenService.class));
		} finally {
			if (notJson != null) {
				notJson.stop(0);
			}
			Portal.server = SeamlessFxServer.start(port, 1800, 30);
		}
	}

	/** Loads and initializes the class again, as a fresh start does. */
	static void loadAnew(Class<?> type) throws Exception {
		// A child class loader that defines only the given class itself from its class file bytes
		// and delegates every other name to the parent. The result is a new class whose static
		// state starts fresh.
		ClassLoader fresh = new ClassLoader(type.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(type.getName())) {
					return super.loadClass(name, resolve);
				}
				try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] bytes = in.readAllBytes();
					return defineClass(name, bytes, 0, bytes.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};
		// Passing true as the initialize argument runs the static initializers of the newly
		// defined class.
		Class.forName(type.getName(), true, fresh);
	}

	@Test
	void seamlessFxErrorsAreLocalizedByCode() throws Exception {
		assertEquals("SeamlessFX does not quote this currency pair.",
				new SeamlessFXBusinessException(1003, "x").getLocalizedErrors("en"));
		assertEquals("A technical error occurred, please try again later.", // 1002 is not shown in detail
				new SeamlessFXBusinessException(1002, "x").getLocalizedErrors("en"));
		// With an empty text, getMessage gives the generic exception text.
		assertEquals("Seamless FX Exception", new SeamlessFXBusinessException(1002, "").getMessage());

		// An unknown connection value plus a restart, which discards the current token, makes the
		// next login fail with code 1001.
		Turbine.getConfiguration().setProperty("seamlessfx.connection.value", "UNKNOWN");
		try {
			Portal.restartServer();
			SeamlessFXBusinessException refused = assertThrows(SeamlessFXBusinessException.class,
					() -> tokens().getNewToken());
			assertEquals(1001, refused.getErrorCode());
			// The quote action reports the same refusal as status 20, with the localized message
			// in opicsError.
			JSONObject answer = Portal.quote(FX_SPOT, CUSTOMER);
			assertEquals(20, answer.getInt("status"));
			assertEquals("The connection to SeamlessFX was refused.", answer.getString("opicsError"));
		} finally {
			Turbine.getConfiguration().setProperty("seamlessfx.connection.value", "PELTEDEX");
		}
		// Once the value is restored, a token can be obtained again.
		assertFalse(tokens().getToken().isEmpty());
	}
}
