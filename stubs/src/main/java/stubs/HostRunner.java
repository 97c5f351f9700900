/*
 * Stand-in for the portal host's part of the start: starts Turbine with the host configuration
 * (which takes in the project's settings), builds a request as the portal does (RunData with the
 * runner's user and the parameters) and runs the action named, or runs the registered daemons.
 * Actions, daemons, services and components are found by the names the configuration gives.
 *
 *   java stubs.HostRunner <action> [name=value ...]   prints the action's response
 *   java stubs.HostRunner daemons                     prints each daemon's status and result
 *
 * The configuration folder is the system property portal.conf (default stubs/conf).
 */
package stubs;

import com.misys.portal.cash.product.ab.common.Account;
import com.misys.portal.core.daemon.Daemon;
import com.misys.portal.core.daemon.DaemonConfig;
import com.misys.portal.core.daemon.DaemonEntry;
import com.misys.portal.security.GTPUser;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;
import org.apache.turbine.Turbine;
import org.apache.turbine.modules.ActionLoader;
import org.apache.turbine.services.rundata.DefaultTurbineRunData;
import org.apache.turbine.util.RunData;
import org.apache.turbine.util.TurbineConfig;
import org.apache.turbine.util.parser.DefaultParameterParser;

public class HostRunner {

	/** Starts Turbine once, with the TurbineResources.properties of the folder. */
	public static synchronized void start(String confDir) {
		if (Turbine.getConfiguration() == null) {
			new TurbineConfig(confDir, "TurbineResources.properties").initialize();
		}
	}

	/** The runner's user, kept from request to request as the host keeps it in the session. */
	private static GTPUser user;

	/** A request of the runner's user with these parameters. */
	public static synchronized RunData request(Map<String, String> parameters) {
		Configuration conf = Turbine.getConfiguration();
		if (user == null) {
			user = new GTPUser(conf.getString("host.user.name"), conf.getString("host.user.language"));
		}
		for (String number : conf.getStringArray("host.user.accounts")) {
			Account account = new Account();
			account.getAccount_no().setValue(number);
			String means = conf.getString("host.account." + number + ".settlement_means");
			if (means != null) {
				account.string("settlement_means").setValue(means);
			}
			user.getAccounts().getAccounts().put(number, account);
		}
		DefaultParameterParser parser = new DefaultParameterParser();
		parameters.forEach(parser::add);
		DefaultTurbineRunData data = new DefaultTurbineRunData();
		data.setParameterParser(parser);
		data.setUser(user);
		data.setResponse((HttpServletResponse) Proxy.newProxyInstance(HostRunner.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> null));
		return data;
	}

	/** Runs the action and gives the response it set for the browser. */
	public static String runAction(String action, Map<String, String> parameters) throws Exception {
		RunData data = request(parameters);
		ActionLoader.getInstance().exec(data, action);
		return new String((byte[]) data.getTemplateInfo().getTemp("xmlHttpRequestResponse"), StandardCharsets.UTF_8);
	}

	/** Runs each registered daemon once and gives its status and result, a line each. */
	public static String runDaemons() throws ReflectiveOperationException {
		StringBuilder out = new StringBuilder();
		for (String name : Turbine.getConfiguration().getStringArray("daemon.entry")) {
			Daemon daemon = (Daemon) Class.forName(Turbine.getConfiguration().getString("daemon." + name + ".classname"))
					.getDeclaredConstructor().newInstance();
			daemon.init(new DaemonConfig(), new DaemonEntry(name));
			daemon.run();
			out.append(name).append(": status ").append(daemon.getStatus()).append(", result ")
					.append(daemon.getResult()).append('\n');
		}
		return out.toString();
	}

	public static void main(String[] args) throws Exception {
		start(System.getProperty("portal.conf", "stubs/conf"));
		if ("daemons".equals(args[0])) {
			System.out.print(runDaemons());
		} else {
			Map<String, String> parameters = new LinkedHashMap<>();
			for (int i = 1; i < args.length; i++) {
				parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
			}
			System.out.println(runAction(args[0], parameters));
		}
		System.exit(0);
	}
}
