package org.renraren.server.webapp.video;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.renraren.server.Host;
import org.renraren.server.net.rtmp.RTMPConnection;

// runs in the build folder, which holds its streams/
class ApplicationTest {
	private Application oApplication = new Application();

	private boolean connect(String sId, Object... aParams) {
		return Host.connect(oApplication, new RTMPConnection(sId), aParams);
	}

	private Path stream(String sName) throws IOException {
		return Files.writeString(Path.of(Application.STREAMS_DIRECTORY, sName), "");
	}

	@BeforeEach
	void createStreams() throws IOException {
		Files.createDirectories(Path.of(Application.STREAMS_DIRECTORY));
	}

	@Test
	void connectDeletesTheUsersEarlierStream() throws IOException {
		Path oStream = stream("localhost_7.flv");
		assertTrue(connect("7", "localhost", "7", "a", "b"));
		assertFalse(Files.exists(oStream));
	}

	@Test
	void connectRefusesUnknownDomainAndPaid() {
		assertFalse(connect("8", "example.com", "8", "a", "b"));
		assertFalse(connect("8", "", "8", "a", "b"));
		assertFalse(connect("8", "localhost", "8", "a", "b", "paid"));
		assertTrue(connect("8", "localhost", "8", "a", "b", "free"));
		assertTrue(connect("8", "localhost", "8", "a", "b"));
	}

	@Test
	void removeDeletesOnlyAnExistingStreamInsideStreams() throws IOException {
		Path oStream = stream("localhost_9.flv");
		assertTrue(oApplication.remove("localhost", "9"));
		assertFalse(Files.exists(oStream));
		assertFalse(oApplication.remove("localhost", "9"));

		Path oOutside = Files.writeString(Path.of("outside_9.flv"), "");
		assertFalse(oApplication.remove("../outside", "9"));
		assertTrue(Files.exists(oOutside));
	}

	@Test
	void joinAndDisconnectReportTheConnectionsDomainAndLeaveLogs() {
		ArrayList<String> aLog = new ArrayList<String>();
		Logger.getLogger(Application.class.getName()).addHandler(new Handler() {
			public void publish(LogRecord oRecord) { aLog.add(oRecord.getMessage()); }
			public void flush() {}
			public void close() {}
		});
		PrintStream oOut = System.out;
		ByteArrayOutputStream oPrinted = new ByteArrayOutputStream();
		System.setOut(new PrintStream(oPrinted, true));
		try {
			RTMPConnection oConnection = new RTMPConnection("10");
			assertTrue(Host.connect(oApplication, oConnection, new Object[]{"localhost", "10", "a", "b"}));
			Host.disconnect(oApplication, oConnection);
		} finally {
			System.setOut(oOut);
		}
		assertTrue(oPrinted.toString().contains("Connections reported for domain: localhost"));
		assertTrue(oPrinted.toString().contains("Bandwidth reported for domain: localhost"));
		assertTrue(aLog.get(0).contains("Video.leave"));
	}
}
