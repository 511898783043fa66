/*
 * Checks the video application's connect, stream removal and disconnect through Host. A recorded
 * stream is an empty file named domain_userId.flv in the streams folder.
 */
package org.renraren.server.webapp.video;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.red5.server.api.scope.IScope;
import org.renraren.server.Host;

// runs in the build folder, which holds its streams/
class ApplicationTest {
	private Application oApplication = new Application();
	private IScope oScope = Host.start(oApplication);

	private boolean connect(String sId, Object... aParams) {
		return Host.connect(oScope, new Host.Connection(sId), aParams);
	}

	private Path stream(String sName) throws IOException {
		// Creates an empty stream file and returns its path.
		return Files.writeString(Path.of(Application.STREAMS_DIRECTORY, sName), "");
	}

	@BeforeEach
	void createStreams() throws IOException {
		// Makes sure the folder exists before any test writes into it; this does nothing if it is
		// already there.
		Files.createDirectories(Path.of(Application.STREAMS_DIRECTORY));
	}

	@Test
	void connectDeletesTheUsersEarlierStream() throws IOException {
		Path oStream = stream("localhost_7.flv");
		// A connect for user 7 on localhost deletes localhost_7.flv.
		assertTrue(connect("7", "localhost", "7", "a", "b"));
		assertFalse(Files.exists(oStream));
	}

	@Test
	void connectRefusesUnknownDomainAndPaid() {
		// An unknown or empty domain and the paid mode are refused; free mode, or no mode word at
		// all, is accepted.
		assertFalse(connect("8", "example.com", "8", "a", "b"));
		assertFalse(connect("8", "", "8", "a", "b"));
		assertFalse(connect("8", "localhost", "8", "a", "b", "paid"));
		assertTrue(connect("8", "localhost", "8", "a", "b", "free"));
		assertTrue(connect("9", "localhost", "9", "a", "b"));
	}

	@Test
	void removeDeletesOnlyAnExistingStreamInsideStreams() throws IOException {
		Path oStream = stream("localhost_9.flv");
		assertTrue(oApplication.remove("localhost", "9"));
		assertFalse(Files.exists(oStream));
		// The file is already gone, so the second remove reports false.
		assertFalse(oApplication.remove("localhost", "9"));

		Path oOutside = Files.writeString(Path.of("outside_9.flv"), "");
		// A domain that leads out of the streams folder is refused, and the file outside stays.
		assertFalse(oApplication.remove("../outside", "9"));
		assertTrue(Files.exists(oOutside));
	}

	@Test
	void joinAndDisconnectReportTheConnectionsDomainAndLeaveLogs() {
		PrintStream oOut = System.out;
		ByteArrayOutputStream oPrinted = new ByteArrayOutputStream();
		// Captures standard output to read the logs; finally restores it even if a call throws.
		System.setOut(new PrintStream(oPrinted, true));
		try {
			Host.Connection oConnection = new Host.Connection("10");
			assertTrue(Host.connect(oScope, oConnection, new Object[]{"localhost", "10", "a", "b"}));
			Host.disconnect(oConnection);
		} finally {
			System.setOut(oOut);
		}
		// The connect and the disconnect each report the connection's domain.
		assertTrue(oPrinted.toString().contains("Connections reported for domain: localhost"));
		assertTrue(oPrinted.toString().contains("Bandwidth reported for domain: localhost"));
		assertTrue(oPrinted.toString().contains("Video.leave"));
	}
}
