/*
 * Runs XQuery validation and execution against the server from ServerTestBase. The single query
 * puts the input's name into a greeting element whose to attribute comes from the external
 * variable who, 'world' by default.
 */
package com.jalnolix.raptorxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The XQuery jobs through the server replacement.
 */
class XQueryTest extends ServerTestBase {

	static final String QUERY = "declare variable $who external := 'world';\n"
			+ "<greeting to=\"{$who}\">{string(/name)}</greeting>\n";

	/**
	 * Shared setup: the query from text and <name>Ann</name> as the input file. This gives
	 * <greeting to="world">Ann</greeting> unless a variable or output option changes it.
	 */
	static XQuery xquery() throws Exception {
		XQuery xquery = factory().getXQuery();
		xquery.setXQueryFromText(QUERY);
		xquery.setInputXMLFileName(file("name.xml", "<name>Ann</name>"));
		return xquery;
	}

	@Test
	void isValid() throws Exception {
		XQuery xquery = factory().getXQuery();
		xquery.setXQueryFileName(file("good.xq", QUERY));
		assertTrue(xquery.isValid());
		xquery.setXQueryFileName(file("broken.xq", QUERY.replace("{$who}", "{$who")));
		assertFalse(xquery.isValid());
		assertTrue(xquery.getLastErrorMessage().contains("broken.xq:2:"), xquery.getLastErrorMessage());
	}

	@Test
	void executeWritesTheResultFile() throws Exception {
		Path result = dir.resolve("greeting.xml");
		assertTrue(xquery().execute(result.toString()));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><greeting to=\"world\">Ann</greeting>", Files.readString(result).strip());
	}

	@Test
	void externalVariableAndOutputOptions() throws Exception {
		XQuery xquery = xquery();
		// who=Bob overrides the default 'world'. The text output method then leaves only the
		// element's string value, Ann.
		xquery.addExternalVariable("who", "Bob");
		xquery.setOutputOmitXMLDeclaration(true);
		assertEquals("<greeting to=\"Bob\">Ann</greeting>", xquery.executeAndGetResultAsString().strip());
		xquery.setOutputMethod("text");
		assertEquals("Ann", xquery.executeAndGetResultAsString().strip());
	}
}
