/*
 * Replacement of the outside XML processing server, for the tests and for trying the library; not the
 * real server. This file: the XML commands (well-formedness, DTD and XML Schema 1.0), done by the JDK's
 * javax.xml.
 */
package com.jalnolix.serverstub;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

/** The commands xml.*, xsd.* and raptor.validateany. */
final class XmlChecks {

    /** The prolog of a document without a DOCTYPE, up to its root element's name. */
    private static final Pattern ROOT = Pattern.compile("(?s)(?:\\s|<\\?.*?\\?>|<!--.*?-->)*(<([^\\s/>!?]+))");

    /** What raptor.validateany takes an input to be. */
    enum Kind { DTD, SCHEMA, XBRL, DOCTYPE, XML }

    private XmlChecks() {
    }

    static void register(Map<String, StubServer.Command> commands) {
        commands.put("xml.wellformedany", job -> each(job, (j, in) -> {
            if (isDtd(in))
                checkDtd(j, in, false);
            else
                parse(j, in, false, null);
        }));
        commands.put("xml.wellformedxml", job -> each(job, (j, in) -> parse(j, in, false, null)));
        commands.put("xml.wellformeddtd", job -> each(job, (j, in) -> checkDtd(j, in, false)));
        commands.put("xml.validatexml", job -> each(job, (j, in) -> parse(j, in, true, j.option("xml.external_dtd"))));
        commands.put("xml.validatedtd", job -> each(job, (j, in) -> checkDtd(j, in, true)));
        commands.put("xsd.validatexsd", job -> each(job, XmlChecks::compileSchema));
        commands.put("xsd.validatexml", XmlChecks::validateWithSchema);
        commands.put("raptor.validateany", job -> each(job, XmlChecks::validateAny));
    }

    /** A check of one input of a job. */
    interface InputCheck {
        void run(Job job, String input) throws Exception;
    }

    /** Runs the check on each input; what it throws goes into the job's report. */
    static void each(Job job, InputCheck check) {
        for (String input : job.inputs)
            job.report.guard(input, () -> check.run(job, input));
    }

    private static void validateAny(Job job, String input) throws Exception {
        switch (kind(input)) {
        case DTD:
            checkDtd(job, input, true);
            break;
        case SCHEMA:
            compileSchema(job, input);
            break;
        case XBRL:
            XbrlStandIn.checkInstance(job, input);
            break;
        case DOCTYPE:
            parse(job, input, true, null);
            break;
        default:
            xsdValidate(job, input, null);
            break;
        }
    }

    /** Parses an XML document, validating against its DTD (or the external DTD given) when asked. */
    static void parse(Job job, String input, boolean validate, String externalDtd) throws Exception {
        XMLReader reader = reader(validate);
        reader.setErrorHandler(job.report);
        InputSource source = new InputSource(Job.uri(input));
        if (externalDtd != null) {
            String dtd = Job.uri(externalDtd);
            // the external DTD stands in for the document's own external subset
            reader.setEntityResolver(new DefaultHandler2() {
                @Override
                public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
                    return name == null || "[dtd]".equals(name) ? new InputSource(dtd) : null;
                }
            });
            // a document without a DOCTYPE gets one naming the external DTD, on its root element's line
            String text = Files.readString(Job.path(input));
            Matcher root = ROOT.matcher(text);
            if (root.lookingAt())
                source.setCharacterStream(new StringReader(text.substring(0, root.start(1)) + "<!DOCTYPE "
                        + root.group(2) + " SYSTEM \"" + dtd + "\">" + text.substring(root.start(1))));
        }
        reader.parse(source);
    }

    /**
     * Checks a DTD by reading it as the external subset of a one-element document. Validating, it
     * reports what the DTD itself breaks; the findings on that document are left out.
     */
    static void checkDtd(Job job, String input, boolean validate) throws Exception {
        Path holder = job.dir.resolve("dtd-holder.xml");
        InputSource source = new InputSource(new StringReader(
                "<!DOCTYPE dtd-holder SYSTEM \"" + Job.uri(input) + "\"><dtd-holder/>"));
        source.setSystemId(holder.toUri().toString());
        XMLReader reader = reader(validate);
        reader.setErrorHandler(new ErrorHandler() {
            private boolean own(SAXParseException e) {
                return source.getSystemId().equals(e.getSystemId());
            }

            @Override
            public void warning(SAXParseException e) {
                if (!own(e))
                    job.report.warning(e);
            }

            @Override
            public void error(SAXParseException e) {
                if (!own(e))
                    job.report.error(e);
            }

            @Override
            public void fatalError(SAXParseException e) {
                job.report.fatalError(e);
            }
        });
        reader.parse(source);
    }

    /** xsd.validatexml: against xsd.external_schemas, else the documents' schema location hints. */
    static void validateWithSchema(Job job) {
        List<String> schemas = job.optionList("xsd.external_schemas");
        Schema[] schema = new Schema[1];
        job.report.guard(String.join(" ", schemas), () -> schema[0] = schema(job, schemas));
        if (schema[0] != null)
            each(job, (j, in) -> xsdValidate(j, in, schema[0]));
    }

    private static void xsdValidate(Job job, String input, Schema schema) throws Exception {
        javax.xml.validation.Validator validator = (schema == null ? schema(job, new ArrayList<>()) : schema).newValidator();
        validator.setErrorHandler(job.report);
        validator.validate(new StreamSource(Job.uri(input)));
    }

    /** xsd.validatexsd: compiles the schema and reports its errors. */
    static void compileSchema(Job job, String input) throws Exception {
        schema(job, List.of(input));
    }

    /** A schema from the given documents; none: a schema that follows the documents' location hints. */
    static Schema schema(Job job, List<String> documents) throws SAXException {
        SchemaFactory factory = SchemaFactory.newDefaultInstance();
        factory.setErrorHandler(job.report);
        if (documents.isEmpty())
            return factory.newSchema();
        Source[] sources = new Source[documents.size()];
        for (int i = 0; i < sources.length; i++)
            sources[i] = new StreamSource(Job.uri(documents.get(i)));
        return factory.newSchema(sources);
    }

    /** A namespace-aware SAX reader; validating against DTDs when asked. */
    static XMLReader reader(boolean validate) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(validate);
        return factory.newSAXParser().getXMLReader();
    }

    /** Whether the text is a DTD: its first declaration, past an XML declaration and comments, is a markup declaration. */
    static boolean isDtd(String input) throws IOException {
        String text = new String(Files.readAllBytes(Job.path(input)), StandardCharsets.ISO_8859_1)
                .replaceAll("(?s)<\\?xml.*?\\?>|<!--.*?-->", "").trim();
        return text.startsWith("%") || (text.startsWith("<!") && !text.startsWith("<!DOCTYPE"));
    }

    /** What the input is: a DTD, a schema, an XBRL instance, a document with a DOCTYPE or another document. */
    static Kind kind(String input) throws Exception {
        if (isDtd(input))
            return Kind.DTD;
        Kind[] kind = {Kind.XML};
        XMLReader reader = reader(false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DefaultHandler2 sniffer = new DefaultHandler2() {
            @Override
            public void startDTD(String name, String publicId, String systemId) {
                kind[0] = Kind.DOCTYPE;
            }

            @Override
            public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException {
                if (XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(uri) && local.equals("schema"))
                    kind[0] = Kind.SCHEMA;
                else if (XbrlStandIn.XBRLI.equals(uri) && local.equals("xbrl"))
                    kind[0] = Kind.XBRL;
                throw new SAXException("root element read");
            }
        };
        reader.setContentHandler(sniffer);
        reader.setProperty("http://xml.org/sax/properties/lexical-handler", sniffer);
        try {
            reader.parse(new InputSource(Job.uri(input)));
        } catch (SAXException e) {
            // the root element is read, or the document is not well-formed: the check that follows says so
        }
        return kind[0];
    }
}
