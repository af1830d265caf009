/*
 * Checks XMLValidator's well-formedness and validity jobs, the error report formats and error
 * limit, and how connection failures reach the caller as RaptorXMLException. All jobs run against
 * the server from ServerTestBase, except in the connection test, which also uses a throwaway HTTP
 * server and a closed port. GOOD and BAD hold the same elements in opposite order, so a grammar
 * requiring to before body accepts GOOD and rejects BAD. A validator is reused within a test, and
 * the tests rely on each later setInput or setSchema call replacing the earlier one.
 */
package com.jalnolix.raptorxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.jalnolix.raptorxml.RaptorXMLFactory.ENUMErrorFormat;
import com.jalnolix.raptorxml.XMLValidator.ENUMValidationType;
import com.jalnolix.raptorxml.XMLValidator.ENUMWellformedCheckType;
import com.sun.net.httpserver.HttpServer;

/**
 * The XMLValidator jobs and the connection, through the server replacement.
 */
class XMLValidatorTest extends ServerTestBase {

	/**
	 * DTD and XSD both declare note as the sequence to, body. XBRLTest reuses XSD as a taxonomy.
	 */
	static final String DTD = "<!ELEMENT note (to, body)>\n<!ELEMENT to (#PCDATA)>\n<!ELEMENT body (#PCDATA)>\n";
	static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n"
			+ "  <xs:element name=\"note\"><xs:complexType><xs:sequence>\n"
			+ "    <xs:element name=\"to\" type=\"xs:string\"/><xs:element name=\"body\" type=\"xs:string\"/>\n"
			+ "  </xs:sequence></xs:complexType></xs:element>\n</xs:schema>\n";
	static final String GOOD = "<note><to>Ann</to><body>Hi</body></note>";
	static final String BAD = "<note><body>Hi</body><to>Ann</to></note>";

	@Test
	void wellFormedness() throws Exception {
		XMLValidator validator = factory().getXMLValidator();
		validator.setInputXMLFileName(file("good.xml", GOOD));
		assertTrue(validator.isWellFormed());

		// The to element is never closed, so the check matches the parser's wording for an end tag
		// that does not match.
		validator.setInputXMLFromText("<note>\n<to>Ann</note>");
		assertFalse(validator.isWellFormed(ENUMWellformedCheckType.eWellformedXML));
		assertTrue(validator.getLastErrorMessage().contains("must be terminated by the matching end-tag \"</to>\""),
				validator.getLastErrorMessage());

		// A DTD file is checked on its own with eWellformedDTD. The second text lacks the closing
		// parenthesis of the content model, so it must fail.
		validator.setInputXMLFileName(file("note.dtd", DTD));
		assertTrue(validator.isWellFormed(ENUMWellformedCheckType.eWellformedDTD));
		validator.setInputXMLFromText("<!ELEMENT note (to, body>\n");
		assertFalse(validator.isWellFormed(ENUMWellformedCheckType.eWellformedDTD));
	}

	@Test
	void dtdValidation() throws Exception {
		String dtd = file("note.dtd", DTD);
		XMLValidator validator = factory().getXMLValidator();
		// The DOCTYPE names the DTD by its absolute path, so no separate DTD has to be set.
		validator.setInputXMLFromText("<!DOCTYPE note SYSTEM \"" + dtd + "\">" + GOOD);
		assertTrue(validator.isValid(ENUMValidationType.eValidateXMLWithDTD));
		validator.setInputXMLFromText("<!DOCTYPE note SYSTEM \"" + dtd + "\">" + BAD);
		assertFalse(validator.isValid(ENUMValidationType.eValidateXMLWithDTD));

		// Without a DOCTYPE and without a DTD set, DTD validation fails. After setDTDFileName the
		// external DTD is used. setDTDFromText then replaces it with the same declarations, so
		// GOOD passes and BAD fails either way.
		validator.setInputXMLFromText(GOOD);
		assertFalse(validator.isValid(ENUMValidationType.eValidateXMLWithDTD));
		validator.setDTDFileName(dtd);
		assertTrue(validator.isValid(ENUMValidationType.eValidateXMLWithDTD), validator.getLastErrorMessage());
		validator.setInputXMLFromText(BAD);
		assertFalse(validator.isValid(ENUMValidationType.eValidateXMLWithDTD));
		validator.setDTDFromText(DTD);
		assertFalse(validator.isValid(ENUMValidationType.eValidateXMLWithDTD));
		validator.setInputXMLFromText(GOOD);
		assertTrue(validator.isValid(ENUMValidationType.eValidateXMLWithDTD), validator.getLastErrorMessage());
	}

	@Test
	void xsdValidation() throws Exception {
		XMLValidator validator = factory().getXMLValidator();
		validator.setInputXMLFileName(file("good.xml", GOOD));
		validator.setSchemaFileName(file("note.xsd", XSD));
		assertTrue(validator.isValid(ENUMValidationType.eValidateXMLWithXSD));

		// Renaming to as recipient makes the schema require an element GOOD lacks, so validation
		// fails. The text schema takes the place of the schema file set above.
		validator.setSchemaFromText(XSD.replace("\"to\"", "\"recipient\""));
		assertFalse(validator.isValid(ENUMValidationType.eValidateXMLWithXSD));

		validator.setSchemaFromText(XSD);
		// With a collection, the report must list only the failing file's errors, each located as
		// name:line:column.
		validator.setInputXMLFileCollection(List.of(file("good.xml", GOOD), file("bad.xml", BAD)));
		assertFalse(validator.isValid(ENUMValidationType.eValidateXMLWithXSD));
		assertTrue(validator.getLastErrorMessage().contains("bad.xml:1:"), validator.getLastErrorMessage());
		assertFalse(validator.getLastErrorMessage().contains("good.xml:"), validator.getLastErrorMessage());
	}

	@Test
	void schemasAndDtdsValidatedAndValidateAnyChoosesByInput() throws Exception {
		XMLValidator validator = factory().getXMLValidator();
		// eValidateXSD and eValidateDTD check the grammar itself: an unknown type, or an element
		// declared twice, makes it invalid. isValid() with no type rejects the broken ones too.
		validator.setInputXMLFromText(XSD);
		assertTrue(validator.isValid(ENUMValidationType.eValidateXSD));
		validator.setInputXMLFromText(XSD.replace("xs:string", "xs:nosuchtype"));
		assertFalse(validator.isValid(ENUMValidationType.eValidateXSD));
		assertFalse(validator.isValid());

		validator.setInputXMLFromText(DTD);
		assertTrue(validator.isValid(ENUMValidationType.eValidateDTD));
		validator.setInputXMLFromText(DTD + "<!ELEMENT to (#PCDATA)>\n");
		assertFalse(validator.isValid(ENUMValidationType.eValidateDTD));
		assertFalse(validator.isValid());

		// isValid() with no type picks the grammar from the document. A DOCTYPE leads to DTD
		// validation and an xsi:noNamespaceSchemaLocation hint to XSD validation, so GOOD passes
		// and BAD fails in both cases.
		String dtd = file("note.dtd", DTD);
		validator.setInputXMLFromText("<!DOCTYPE note SYSTEM \"" + dtd + "\">" + GOOD);
		assertTrue(validator.isValid());
		validator.setInputXMLFromText("<!DOCTYPE note SYSTEM \"" + dtd + "\">" + BAD);
		assertFalse(validator.isValid());

		String xsd = file("note.xsd", XSD);
		String hint = "<note xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"" + xsd + "\">";
		validator.setInputXMLFromText(GOOD.replace("<note>", hint));
		assertTrue(validator.isValid());
		validator.setInputXMLFromText(BAD.replace("<note>", hint));
		assertFalse(validator.isValid());
	}

	@Test
	void errorReportFormatsAndLimit() throws Exception {
		RaptorXMLFactory factory = factory();
		XMLValidator validator = factory.getXMLValidator();
		// Both to and body get an unexpected child, so XSD validation finds two errors. That
		// second error is what lets the limit of one below show an effect.
		validator.setInputXMLFileName(file("two-errors.xml", "<note><to><x/></to><body><y/></body></note>"));
		validator.setSchemaFileName(file("note.xsd", XSD));

		assertFalse(validator.isValid(ENUMValidationType.eValidateXMLWithXSD));
		// Default text format: file:line:column: message, with the schema's error code starting
		// cvc-.
		assertTrue(validator.getLastErrorMessage().matches("(?s).*two-errors\\.xml:1:\\d+: cvc-.*"), validator.getLastErrorMessage());

		// The format is set on the factory after the validator was made, and the validator's next
		// job must already use it.
		factory.setErrorFormat(ENUMErrorFormat.eFormatShortXML);
		assertFalse(validator.isValid(ENUMValidationType.eValidateXMLWithXSD));
		String shortXml = validator.getLastErrorMessage();
		assertTrue(shortXml.startsWith("<?xml") && shortXml.contains("<job result=\"Failed\""), shortXml);
		assertTrue(shortXml.matches("(?s).*<error file=\"[^\"]*two-errors\\.xml\" line=\"1\" column=\"\\d+\">cvc-.*"), shortXml);
		// Short XML carries no severity attribute. Long XML adds one per entry, so more than two
		// pieces after splitting on it means at least two reported errors.
		assertFalse(shortXml.contains("severity="), shortXml);

		factory.setErrorFormat(ENUMErrorFormat.eFormatLongXML);
		assertFalse(validator.isValid(ENUMValidationType.eValidateXMLWithXSD));
		assertTrue(validator.getLastErrorMessage().split("severity=\"error\"").length > 2, validator.getLastErrorMessage());

		// With a limit of 1, exactly one error element remains although the document has two
		// errors.
		factory.setErrorLimit(1);
		assertFalse(validator.isValid(ENUMValidationType.eValidateXMLWithXSD));
		assertEquals(1, validator.getLastErrorMessage().split("<error ").length - 1, validator.getLastErrorMessage());
	}

	@Test
	void connection() throws Exception {
		RaptorXMLFactory factory = factory();
		// A path prefix set on the factory must not stop the job. The server here looks for the
		// protocol path after any prefix.
		factory.setServerFile("/some/prefix");
		XMLValidator validator = factory.getXMLValidator();
		validator.setInputXMLFromText(GOOD);
		assertTrue(validator.isWellFormed());

		// A fresh validator with no input makes the server refuse the job, and the exception must
		// carry the server's reason.
		RaptorXMLException noInput = assertThrows(RaptorXMLException.class, () -> factory().getXMLValidator().isWellFormed());
		assertTrue(noInput.getMessage().contains("the job names no input document"), noInput.getMessage());

		// This server answers every request with status 200 and an error object, which the client
		// must turn into a 'could not be scheduled' exception. The existing validator follows the
		// port change because it belongs to this factory.
		HttpServer busy = HttpServer.create(new InetSocketAddress(0), 0);
		busy.createContext("/", exchange -> {
			byte[] answer = "{\"error\": \"queue full\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		busy.start();
		try {
			factory.setServerPort(busy.getAddress().getPort());
			RaptorXMLException unscheduled = assertThrows(RaptorXMLException.class, () -> validator.isWellFormed());
			assertTrue(unscheduled.getMessage().contains("job could not be scheduled"), unscheduled.getMessage());
		} finally {
			busy.stop(0);
		}

		// Binds a free port and closes it at once, leaving a port that nothing listens on, so the
		// connection is refused.
		int unused;
		try (ServerSocket socket = new ServerSocket(0)) {
			unused = socket.getLocalPort();
		}
		factory.setServerPort(unused);
		RaptorXMLException refused = assertThrows(RaptorXMLException.class, () -> validator.isWellFormed());
		assertTrue(refused.getMessage().contains("could not connect to server"), refused.getMessage());
	}
}
