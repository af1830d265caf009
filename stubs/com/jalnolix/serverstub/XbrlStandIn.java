/*
 * Replacement of the outside XML processing server, for the tests and for trying the library; not the
 * real server. This file is a plain stand-in for XBRL, which no served package does: an instance check,
 * a taxonomy check, and formulas and value assertions evaluated as XPath by Saxon-HE. It does not
 * follow schemaRefs or linkbaseRefs, check facts against a taxonomy, do dimensions, calculation or
 * Inline XBRL, or run the formula processing model beyond one XPath expression per formula.
 */
package com.jalnolix.serverstub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.ItemTypeFactory;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmSequenceIterator;
import net.sf.saxon.s9api.streams.Steps;

/** The commands xbrl.validatexbrl and xbrl.validatedts, and the XBRL branch of raptor.validateany. */
final class XbrlStandIn {

    static final String XBRLI = "http://www.xbrl.org/2003/instance";
    static final String VALUE_ASSERTION = "http://xbrl.org/2008/assertion/value";
    static final String FORMULA = "http://xbrl.org/2008/formula";

    private XbrlStandIn() {
    }

    static void register(Map<String, StubServer.Command> commands) {
        commands.put("xbrl.validatexbrl", XbrlStandIn::validateInstances);
        commands.put("xbrl.validatedts", job -> XmlChecks.each(job, XbrlStandIn::checkTaxonomy));
    }

    /** Checks the instances; with xbrl.formula_execution, the other inputs are formula linkbases, and the formulas run. */
    static void validateInstances(Job job) throws Exception {
        boolean formulas = job.options.optBoolean("xbrl.formula_execution");
        XmlChecks.each(job, (j, in) -> {
            if (formulas && XmlChecks.kind(in) != XmlChecks.Kind.XBRL)
                XmlChecks.parse(j, in, false, null);
            else
                checkInstance(j, in);
        });
        if (formulas && job.report.errorCount() == 0)
            XsltJobs.run(job, () -> evaluate(job));
    }

    /** Well-formed, root xbrli:xbrl, and each contextRef and unitRef names a context or unit of the instance. */
    static void checkInstance(Job job, String input) throws Exception {
        Set<String> contexts = new HashSet<>();
        Set<String> units = new HashSet<>();
        List<Object[]> refs = new ArrayList<>();
        String file = Job.path(input).toString();
        XMLReader reader = XmlChecks.reader(false);
        reader.setErrorHandler(job.report);
        reader.setContentHandler(new DefaultHandler() {
            private Locator locator;
            private boolean root = true;

            @Override
            public void setDocumentLocator(Locator locator) {
                this.locator = locator;
            }

            @Override
            public void startElement(String uri, String local, String qName, Attributes atts) {
                if (root && !(XBRLI.equals(uri) && local.equals("xbrl")))
                    job.report.add("error", file, locator.getLineNumber(), locator.getColumnNumber(),
                                   "the root element " + qName + " is not xbrli:xbrl: not an XBRL instance");
                root = false;
                if (XBRLI.equals(uri) && local.equals("context"))
                    contexts.add(atts.getValue("id"));
                if (XBRLI.equals(uri) && local.equals("unit"))
                    units.add(atts.getValue("id"));
                for (String ref : new String[] {"contextRef", "unitRef"})
                    if (atts.getValue(ref) != null)
                        refs.add(new Object[] {ref, atts.getValue(ref), qName, locator.getLineNumber(), locator.getColumnNumber()});
            }
        });
        reader.parse(new InputSource(Job.uri(input)));
        for (Object[] ref : refs)
            if (!(ref[0].equals("contextRef") ? contexts : units).contains(ref[1]))
                job.report.add("error", file, (Integer) ref[3], (Integer) ref[4], "fact " + ref[2] + " has " + ref[0] + " '"
                               + ref[1] + "', which names no " + (ref[0].equals("contextRef") ? "context" : "unit") + " of the instance");
    }

    /** xbrl.validatedts: a well-formed xs:schema document. */
    static void checkTaxonomy(Job job, String input) throws Exception {
        int before = job.report.errorCount();
        XmlChecks.parse(job, input, false, null);
        if (job.report.errorCount() == before && XmlChecks.kind(input) != XmlChecks.Kind.SCHEMA)
            job.report.error(Job.path(input).toString(), "the root element is not xs:schema: not a taxonomy schema");
    }

    /** Evaluates the value assertions and formulas of all inputs over the first instance. */
    static void evaluate(Job job) throws Exception {
        List<XdmNode> documents = new ArrayList<>();
        XdmNode instance = null;
        for (String input : job.inputs) {
            XdmNode document = XsltJobs.PROCESSOR.newDocumentBuilder().build(new StreamSource(Job.uri(input)));
            documents.add(document);
            XdmNode root = document.select(Steps.child(XBRLI, "xbrl")).findFirst().orElse(null);
            if (instance == null)
                instance = root;
        }
        if (instance == null) {
            job.report.error(String.join(" ", job.inputs), "no XBRL instance among the inputs");
            return;
        }
        Map<QName, XdmAtomicValue> parameters = parameters(job);
        // Each output fact gets the instance's first context and first unit, and a unitRef
        // whenever the instance has any unit. Under XBRL Formula, a formula's aspect rules set the
        // context and unit of the fact it makes.
        String context = instance.select(Steps.child(XBRLI, "context")).findFirst().map(c -> c.attribute("id")).orElse(null);
        String unit = instance.select(Steps.child(XBRLI, "unit")).findFirst().map(u -> u.attribute("id")).orElse(null);
        StringBuilder output = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xbrli:xbrl xmlns:xbrli=\"" + XBRLI + "\">\n");
        for (String kind : new String[] {"context", "unit"})
            for (XdmNode node : instance.select(Steps.child(XBRLI, kind)).asListOfNodes())
                output.append(node).append('\n');
        JSONArray held = new JSONArray();
        StringBuilder heldXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<assertions>\n");
        for (XdmNode document : documents) {
            for (XdmNode assertion : document.select(Steps.descendant(VALUE_ASSERTION, "valueAssertion")).asListOfNodes()) {
                // The test is evaluated once, with the instance's root element as context item and
                // only the formula parameters bound. XBRL Formula instead evaluates a value
                // assertion's test once for each evaluation of its variable set, with the fact
                // variables bound.
                boolean ok = xpath(parameters, assertion, assertion.attribute("test"), instance).effectiveBooleanValue();
                String id = assertion.attribute("id");
                held.put(new JSONObject().put("id", id).put("held", ok));
                heldXml.append("  <assertion id=\"").append(ErrorReport.escape(String.valueOf(id))).append("\" held=\"").append(ok).append("\"/>\n");
            }
            for (XdmNode formula : document.select(Steps.descendant(FORMULA, "formula")).asListOfNodes()) {
                StringBuilder value = new StringBuilder();
                for (XdmItem item : xpath(parameters, formula, formula.attribute("value"), instance))
                    value.append(value.length() > 0 ? " " : "").append(item.getStringValue());
                String concept = formula.select(Steps.descendant(FORMULA, "concept").then(Steps.child(FORMULA, "qname"))).findFirst()
                        .map(XdmNode::getStringValue).orElse("").trim();
                QName name = new QName(concept, formula);
                String tag = (name.getPrefix().isEmpty() ? "" : name.getPrefix() + ":") + name.getLocalName();
                output.append("<").append(tag).append(" xmlns").append(name.getPrefix().isEmpty() ? "" : ":" + name.getPrefix())
                      .append("=\"").append(ErrorReport.escape(name.getNamespace())).append("\" contextRef=\"").append(context).append('"')
                      .append(unit == null ? "" : " unitRef=\"" + unit + "\"").append('>')
                      .append(ErrorReport.escape(value.toString())).append("</").append(tag).append(">\n");
            }
        }
        String assertionsFile = job.option("xbrl.formula_assertions_output_file_name");
        if (assertionsFile != null)
            job.addOutput("assertions-output-file", "assertions", "xml".equals(job.option("xbrl.formula_assertions_output_file_format"))
                    ? heldXml.append("</assertions>\n").toString() : new JSONObject().put("assertions", held).toString(2) + "\n", assertionsFile);
        String outputFile = job.option("xbrl.formula_output_file_name");
        if (outputFile != null)
            job.addOutput("formula-output-file", "formula-output", output.append("</xbrli:xbrl>\n").toString(), outputFile);
    }

    /** xbrl.formula_parameters: each a value of its type, under its name and namespace. */
    static Map<QName, XdmAtomicValue> parameters(Job job) throws SaxonApiException {
        Map<QName, XdmAtomicValue> values = new LinkedHashMap<>();
        JSONArray params = job.options.optJSONArray("xbrl.formula_parameters");
        ItemTypeFactory types = new ItemTypeFactory(XsltJobs.PROCESSOR);
        for (int i = 0; params != null && i < params.length(); i++) {
            JSONObject param = params.getJSONObject(i);
            String type = param.optString("type", "xs:string");
            QName typeName = new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, type.substring(type.indexOf(':') + 1));
            values.put(new QName(param.optString("namespace", ""), param.getString("name")),
                       new XdmAtomicValue(param.getString("value"), types.getAtomicType(typeName)));
        }
        return values;
    }

    /**
     * Compiles the expression with the namespaces in scope on its element and the formula parameters as
     * variables, and sets it on the instance.
     */
    static XPathSelector xpath(Map<QName, XdmAtomicValue> parameters, XdmNode element, String expression, XdmNode instance)
            throws SaxonApiException {
        XPathCompiler compiler = XsltJobs.PROCESSOR.newXPathCompiler();
        XdmSequenceIterator<XdmNode> namespaces = element.axisIterator(Axis.NAMESPACE);
        while (namespaces.hasNext()) {
            XdmNode ns = namespaces.next();
            if (ns.getNodeName() != null)
                compiler.declareNamespace(ns.getNodeName().getLocalName(), ns.getStringValue());
        }
        for (QName name : parameters.keySet())
            compiler.declareVariable(name);
        XPathSelector selector = compiler.compile(expression).load();
        selector.setContextItem(instance);
        for (Map.Entry<QName, XdmAtomicValue> parameter : parameters.entrySet())
            selector.setVariable(parameter.getKey(), parameter.getValue());
        return selector;
    }
}
