/*
 * Exercises XBRL instance and taxonomy validation and formula evaluation against the server that
 * ServerTestBase starts. It uses one small instance with two facts in one context and a linkbase
 * with two value assertions and one formula. Each test gets its XBRL object from a fresh factory,
 * so parameters and report formats set in one test do not reach the other. Within a test the same
 * object is re-pointed at new input or settings between calls.
 */
package com.jalnolix.raptorxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.jalnolix.raptorxml.XBRL.ENUMValidationType;

/**
 * The XBRL jobs through the server replacement's XBRL stand-in.
 */
class XBRLTest extends ServerTestBase {

	/**
	 * Revenue 150 and Cost 100, both in context c2024 with unit eur. The formula test derives 150
	 * - 100 = 50 from them, and each value assertion compares against the threshold parameter.
	 */
	static final String INSTANCE = "<xbrli:xbrl xmlns:xbrli=\"http://www.xbrl.org/2003/instance\" xmlns:ex=\"http://example.com/ex\">\n"
			+ "  <xbrli:context id=\"c2024\"><xbrli:entity><xbrli:identifier scheme=\"http://example.com\">ACME</xbrli:identifier></xbrli:entity>"
			+ "<xbrli:period><xbrli:instant>2024-12-31</xbrli:instant></xbrli:period></xbrli:context>\n"
			+ "  <xbrli:unit id=\"eur\"><xbrli:measure>iso4217:EUR</xbrli:measure></xbrli:unit>\n"
			+ "  <ex:Revenue contextRef=\"c2024\" unitRef=\"eur\" decimals=\"0\">150</ex:Revenue>\n"
			+ "  <ex:Cost contextRef=\"c2024\" unitRef=\"eur\" decimals=\"0\">100</ex:Cost>\n"
			+ "</xbrli:xbrl>\n";

	/**
	 * The revenue assertion tests 150 > $threshold and the profit assertion 50 > $threshold; the
	 * formula writes 50 as an ex:Profit fact. With threshold 100 only the first holds; with 20
	 * both hold.
	 */
	static final String LINKBASE = "<link:linkbase xmlns:link=\"http://www.xbrl.org/2003/linkbase\" xmlns:ex=\"http://example.com/ex\"\n"
			+ "    xmlns:va=\"http://xbrl.org/2008/assertion/value\" xmlns:formula=\"http://xbrl.org/2008/formula\">\n"
			+ "  <va:valueAssertion id=\"revenue-above\" test=\"ex:Revenue &gt; $threshold\"/>\n"
			+ "  <va:valueAssertion id=\"profit-above\" test=\"ex:Revenue - ex:Cost &gt; $threshold\"/>\n"
			+ "  <formula:formula id=\"profit\" value=\"ex:Revenue - ex:Cost\">\n"
			+ "    <formula:aspects><formula:concept><formula:qname>ex:Profit</formula:qname></formula:concept></formula:aspects>\n"
			+ "  </formula:formula>\n"
			+ "</link:linkbase>\n";

	@Test
	void instancesAndTaxonomiesValidated() throws Exception {
		XBRL xbrl = factory().getXBRL();
		xbrl.setInputFileName(file("good.xbrl", INSTANCE));
		assertTrue(xbrl.isValid());

		// Pointing Cost at c2023 leaves a fact whose contextRef matches no declared context.
		// Instance validation must then fail, and the message must name both the fact and the
		// missing context.
		xbrl.setInputFromText(INSTANCE.replace("<ex:Cost contextRef=\"c2024\"", "<ex:Cost contextRef=\"c2023\""));
		assertFalse(xbrl.isValid(ENUMValidationType.eValidateInstance));
		assertTrue(xbrl.getLastErrorMessage().contains("fact ex:Cost has contextRef 'c2023', which names no context"), xbrl.getLastErrorMessage());

		// A plain XML Schema passes as a taxonomy but not as an instance, and the instance in turn
		// fails as a taxonomy. So the validation type, not the input alone, decides which rules
		// apply.
		xbrl.setInputFromText(XMLValidatorTest.XSD);
		assertTrue(xbrl.isValid(ENUMValidationType.eValidateTaxonomy));
		assertFalse(xbrl.isValid(ENUMValidationType.eValidateInstance));
		xbrl.setInputFromText(INSTANCE);
		assertFalse(xbrl.isValid(ENUMValidationType.eValidateTaxonomy));
	}

	@Test
	void formulasEvaluatedWithParameters() throws Exception {
		Path assertions = dir.resolve("assertions.json");
		Path output = dir.resolve("formula-output.xbrl");
		XBRL xbrl = factory().getXBRL();
		// The instance and the linkbase go in as one file collection, so the linkbase's assertions
		// and formula are evaluated over the instance's facts.
		xbrl.setInputFileCollection(List.of(file("instance.xbrl", INSTANCE), file("formulas.xml", LINKBASE)));
		xbrl.setFormulaAssertionsOutput(assertions.toString());
		xbrl.setFormulaOutput(output.toString());
		// With threshold 100 the checks below expect 150 > 100 to hold and 50 > 100 not to.
		xbrl.addFormulaParameter("threshold", "100", "xs:integer");

		assertTrue(xbrl.evaluateFormula(), xbrl.getLastErrorMessage());
		// Whitespace is removed so the checks do not depend on how the JSON assertions report is
		// indented.
		String held = xbrl.readFormulaAssertions().replaceAll("\\s", "");
		assertTrue(held.contains("{\"held\":true,\"id\":\"revenue-above\"}"), held);
		assertTrue(held.contains("{\"held\":false,\"id\":\"profit-above\"}"), held);
		// The derived fact takes the context and unit of the input facts, with the value 150 - 100
		// = 50.
		assertTrue(xbrl.readFormulaOutput().contains("<ex:Profit xmlns:ex=\"http://example.com/ex\" contextRef=\"c2024\" unitRef=\"eur\">50</ex:Profit>"),
				xbrl.readFormulaOutput());
		// The texts read back must equal the files written to the mapped output paths. Carriage
		// returns and outer whitespace are dropped so line endings cannot make them differ.
		assertEquals(xbrl.readFormulaAssertions().replace("\r", "").strip(), Files.readString(assertions).strip());
		assertEquals(xbrl.readFormulaOutput().replace("\r", "").strip(), Files.readString(output).strip());

		// Clearing first means threshold is replaced rather than given a second value. With 20,
		// profit-above (50 > 20) must now hold, and the report is checked in its XML form instead
		// of JSON.
		xbrl.clearFormulaParameterList();
		xbrl.addFormulaParameter("threshold", "20", "xs:integer");
		xbrl.setFormulaAssertionsAsXML(true);
		assertTrue(xbrl.evaluateFormula(), xbrl.getLastErrorMessage());
		assertTrue(xbrl.readFormulaAssertions().contains("<assertion id=\"profit-above\" held=\"true\"/>"), xbrl.readFormulaAssertions());
	}
}
