/*
 * Runs the registered daemons through HostRunner and checks the ping daemon's single output line.
 * It expects status 2 with result 1 when the server answers, including after a restart has
 * discarded the token, and result 2 when the server answers with HTML.
 */
package com.peltedex.portal.treasury;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.HostRunner;

/** The registered ping daemon, run as the host runs it. */
class PingDaemonTest {

	@BeforeAll
	static void start() throws Exception {
		Portal.start();
	}

	@Test
	void pingEndsWithStatus2AndResult1AlsoWhenTheTokenMustBeRenewed() throws Exception {
		assertEquals("PingSeamlessFx: status 2, result 1\n", HostRunner.runDaemons());
		Portal.restartServer(); // the token in use is no longer known
		assertEquals("PingSeamlessFx: status 2, result 1\n", HostRunner.runDaemons());
	}

	@Test
	void answerThatIsNotJsonEndsWithResult2() throws Exception {
		int port = Portal.server.getAddress().getPort();
		Portal.server.stop(0);
		HttpServer notJson = Portal.notJsonServer(port);
		try {
			assertEquals("PingSeamlessFx: status 2, result 2\n", HostRunner.runDaemons());
		} finally {
			notJson.stop(0);
			Portal.server = stubs.SeamlessFxServer.start(port, 1800, 30);
		}
	}
}
