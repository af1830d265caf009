package com.jalnolix.example;

import java.io.File;

import com.jalnolix.raptorxml.RaptorXML;
import com.jalnolix.raptorxml.RaptorXMLException;
import com.jalnolix.raptorxml.RaptorXMLFactory;
import com.jalnolix.raptorxml.XMLValidator;
import com.jalnolix.raptorxml.XSLT;

/**
 * Example: checks that an XML file is well-formed, transforms it with an XSLT stylesheet and prints
 * the result, through the XML processing server at localhost:8087.
 *
 * Usage: TransformExample &lt;xml file&gt; &lt;xslt file&gt;
 */
public class TransformExample {

	/**
	 * Exit status 2 marks wrong usage, and 1 marks input that is not well-formed or a failed
	 * transformation.
	 */
	public static void main(String[] args) throws RaptorXMLException {
		if (args.length != 2) {
			System.err.println("usage: TransformExample <xml file> <xslt file>");
			System.exit(2);
		}
		// the server reads the files itself: give it absolute paths
		String xml = new File(args[0]).getAbsolutePath();
		String xsl = new File(args[1]).getAbsolutePath();

		RaptorXMLFactory factory = RaptorXML.getFactory();

		XMLValidator validator = factory.getXMLValidator();
		validator.setInputXMLFileName(xml);
		// The input is checked before the transformation, so a malformed file is reported with the
		// validator's message.
		if (!validator.isWellFormed()) {
			System.err.println(validator.getLastErrorMessage());
			System.exit(1);
		}

		XSLT xslt = factory.getXSLT();
		xslt.setXSLFileName(xsl);
		xslt.setInputXMLFileName(xml);
		// A failed transformation does not throw. It leaves an error message, and the result is
		// then not printed.
		String result = xslt.executeAndGetResultAsString();
		if (xslt.getLastErrorMessage() != null) {
			System.err.println(xslt.getLastErrorMessage());
			System.exit(1);
		}
		System.out.print(result);
	}
}
