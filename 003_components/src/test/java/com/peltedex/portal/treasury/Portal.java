package com.peltedex.portal.treasury;

import com.peltedex.portal.treasury.common.TreasurySFXServiceImpl;

import com.misys.portal.cash.product.fx.common.ForeignExchange;
import com.misys.portal.cash.product.fx.common.ForeignExchangeFile;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.turbine.Turbine;
import org.apache.turbine.services.TurbineServices;
import org.apache.turbine.util.RunData;
import org.json.JSONObject;

import stubs.HostRunner;
import stubs.SeamlessFxServer;

/**
 * Starts the program for the tests as the host does: the replacement server on a free loopback
 * port, then Turbine with the project's settings, pointed at that port before any class reads it.
 */
final class Portal {

	static final String[] CUSTOMER = { "applicant_reference=CUST01", "bank=BANKA" };
	static final String[] FX_SPOT = { "productcode=FX", "subproductcode=SPOT", "operation=REQUEST", "fx_cur_code=EUR",
			"counter_cur_code=USD", "fx_amt=1000000", "counter_amt=NaN", "contract_type=01", "value_period=SPOT",
			"debit_act_no=1001" };
	static final String[] FT_SFX = { "productcode=FT", "subproductcode=TRINT", "operation=REQUEST", "ft_type=01",
			"ordering_currency=EUR", "transfer_currency=USD", "ft_cur_code=EUR", "ft_amount=1000",
			"execution_tenor=SPOT", "ordering_account=1001", "transfer_account=2001" };
	static HttpServer server;

	static synchronized void start() throws IOException {
		if (server == null) {
			server = SeamlessFxServer.start(0, 1800, 30);
			HostRunner.start("../stubs/conf");
			Turbine.getConfiguration().setProperty("sfx.server.port", server.getAddress().getPort());
		}
	}

	/** A new server on the same port: the tokens, subscriptions and quotes of the old one are gone. */
	static void restartServer() throws IOException {
		int port = server.getAddress().getPort();
		server.stop(0);
		server = SeamlessFxServer.start(port, 1800, 30);
	}

	/** A server on the port that answers every call with a page that is not JSON. */
	static HttpServer notJsonServer(int port) throws IOException {
		HttpServer notJson = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		notJson.createContext("/", exchange -> {
			byte[] body = "<html>maintenance</html>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		notJson.start();
		return notJson;
	}

	/** "name=value" pairs, later ones overriding earlier ones. */
	static Map<String, String> params(String[]... groups) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String[] group : groups) {
			for (String pair : group) {
				params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		return params;
	}

	/** Runs the quote action for the runner's user and gives the JSON it returns. */
	static JSONObject quote(String[]... groups) throws Exception {
		return new JSONObject(HostRunner.runAction("TreasuryRequestForQuoteSearchAction", params(groups)));
	}

	static RunData request(String[]... groups) {
		return HostRunner.request(params(groups));
	}

	static TreasurySFXServiceImpl service() {
		return (TreasurySFXServiceImpl) TurbineServices.getInstance().getService("TreasurySFXService");
	}

	static String[] of(String... pairs) {
		return pairs;
	}

	/** An FX deal of the customer at bank BANKA. */
	static ForeignExchangeFile fxDeal(String subProduct, String counterCurrency) {
		ForeignExchangeFile file = new ForeignExchangeFile();
		file.getRef_id().setValue("FX100" + System.nanoTime() % 1000);
		file.getTnx_id().setValue("1");
		file.getMain_bank().getAbbv_name().setValue("BANKA");
		ForeignExchange fx = file.getForeignExchange();
		fx.getApplicant_reference().setValue("CUST01");
		fx.getSub_product_code().setValue(subProduct);
		fx.getTrade_id().setValue("T1");
		fx.getFx_cur_code().setValue("EUR");
		fx.<BigDecimal>value("fx_amt").setValue(new BigDecimal("1000000"));
		fx.getCounter_cur_code().setValue(counterCurrency);
		return file;
	}
}
