/*
 * Drives XSLT validation and transformation against the server from ServerTestBase, using one
 * stylesheet. Its default template writes the side document copy.txt and then the greeting
 * parameter followed by the input's name. The shout mode and the named templates main and fail let
 * the tests check that parameters, modes and entry points change the result, and that a
 * terminating message or a missing template appears in the error message.
 */
package com.jalnolix.raptorxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The XSLT jobs through the server replacement.
 */
class XSLTTest extends ServerTestBase {

	/**
	 * For input <name>Ann</name> the default template gives 'Hello Ann' and writes 'Ann' to
	 * copy.txt, whose relative href is resolved against the output location.
	 */
	static final String XSL = "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n"
			+ "  <xsl:output method=\"text\"/>\n"
			+ "  <xsl:param name=\"greeting\" select=\"'Hello'\"/>\n"
			+ "  <xsl:template match=\"/\">\n"
			+ "    <xsl:result-document href=\"copy.txt\" method=\"text\"><xsl:value-of select=\"name\"/></xsl:result-document>\n"
			+ "    <xsl:value-of select=\"$greeting, name\"/>\n"
			+ "  </xsl:template>\n"
			+ "  <xsl:template match=\"/\" mode=\"shout\"><xsl:value-of select=\"upper-case(name)\"/></xsl:template>\n"
			+ "  <xsl:template name=\"main\">named <xsl:value-of select=\"name\"/></xsl:template>\n"
			+ "  <xsl:template name=\"fail\"><xsl:message terminate=\"yes\">stopped on purpose</xsl:message></xsl:template>\n"
			+ "</xsl:stylesheet>\n";

	static XSLT xslt(String input) throws Exception {
		XSLT xslt = factory().getXSLT();
		xslt.setXSLFileName(file("names.xsl", XSL));
		xslt.setInputXMLFromText(input);
		return xslt;
	}

	@Test
	void isValid() throws Exception {
		XSLT xslt = factory().getXSLT();
		xslt.setXSLFromText(XSL);
		assertTrue(xslt.isValid());
		xslt.setXSLFileName(file("broken.xsl", XSL.replace("upper-case(name)", "upper-case(name")));
		assertFalse(xslt.isValid());
		assertTrue(xslt.getLastErrorMessage().contains("broken.xsl:8:"), xslt.getLastErrorMessage());
	}

	@Test
	void executeWritesTheResultFile() throws Exception {
		Path out = dir.resolve("exec");
		// The test expects copy.txt next to result.txt in this folder, so the folder is created
		// first.
		Files.createDirectories(out);
		XSLT xslt = xslt("<name>Ann</name>");
		assertTrue(xslt.execute(out.resolve("result.txt").toString()));
		assertEquals("Hello Ann", Files.readString(out.resolve("result.txt")).strip());
		assertEquals("Ann", Files.readString(out.resolve("copy.txt")).strip());
	}

	@Test
	void parameterNamedTemplateAndModeChangeTheResult() throws Exception {
		XSLT xslt = xslt("<name>Ann</name>");
		assertEquals("Hello Ann", xslt.executeAndGetResultAsString().strip());

		xslt.addExternalParameter("greeting", "Bye");
		assertEquals("Bye Ann", xslt.executeAndGetResultAsString().strip());
		// Clearing restores the default 'Hello' for the later cases. The named entry point set
		// afterwards is expected to win over the mode set before it.
		xslt.clearExternalParameterList();

		xslt.setInitialTemplateMode("shout");
		assertEquals("ANN", xslt.executeAndGetResultAsString().strip());

		xslt.setNamedTemplateEntryPoint("main");
		assertEquals("named Ann", xslt.executeAndGetResultAsString().strip());

		// For fail and nosuch the returned result is ignored; only the error message is checked.
		xslt.setNamedTemplateEntryPoint("fail");
		xslt.executeAndGetResultAsString();
		assertTrue(xslt.getLastErrorMessage().contains("stopped on purpose"), xslt.getLastErrorMessage());

		xslt.setNamedTemplateEntryPoint("nosuch");
		xslt.executeAndGetResultAsString();
		assertTrue(xslt.getLastErrorMessage().contains("Template nosuch does not exist"), xslt.getLastErrorMessage());
	}

	@Test
	void resultDocumentsGoUnderTheBaseOutputDirectory() throws Exception {
		Path out = dir.resolve("base");
		Files.createDirectories(out);
		// The base output location decides where copy.txt is written, while the main result still
		// comes back as a string.
		assertEquals("Hello Ann", xslt("<name>Ann</name>").executeAndGetResultAsStringWithBaseOutputURI(out.toString()).strip());
		assertEquals("Ann", Files.readString(out.resolve("copy.txt")).strip());
	}

	@Test
	void nonAsciiTextComesBackUnchanged() throws Exception {
		// Latin letters with diacritics and CJK characters must survive the round trip through the
		// server unchanged.
		String name = "Zoë Ørsted, 日本";
		assertEquals("Hello " + name, xslt("<name>" + name + "</name>").executeAndGetResultAsString().strip());
	}
}
