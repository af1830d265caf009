package com.jalnolix.raptorxml;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import com.jalnolix.serverstub.StubServer;

/**
 * Starts the server replacement from stubs/ in this JVM, and gives each test a factory pointed at it.
 */
abstract class ServerTestBase {

	static int port;

	/**
	 * This folder is shared by all tests of a class, so writing a name twice replaces the file.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void startServer() throws IOException {
		// Port 0 lets StubServer pick any free port. The bound port is kept for factory().
		port = StubServer.start(0);
	}

	@AfterAll
	static void stopServer() {
		StubServer.stop();
	}

	static RaptorXMLFactory factory() throws RaptorXMLException {
		RaptorXMLFactory factory = RaptorXML.getFactory();
		factory.setServerPort(port);
		return factory;
	}

	/** Writes a file of the test's and returns its path. */
	static String file(String name, String text) throws IOException {
		return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
