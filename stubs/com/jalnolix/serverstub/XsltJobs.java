/*
 * Replacement of the outside XML processing server, for the tests and for trying the library; not the
 * real server. This file: the XSLT and XQuery commands, done by Saxon-HE (s9api).
 */
package com.jalnolix.serverstub;

import java.io.StringWriter;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import org.json.JSONObject;

import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.s9api.ItemType;
import net.sf.saxon.s9api.Location;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XQueryExecutable;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.s9api.Xslt30Transformer;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;

/** The commands xslt2.validate, xslt2.execute, xquery.validate and xquery.execute. */
final class XsltJobs {

    static final Processor PROCESSOR = new Processor(false);

    private XsltJobs() {
    }

    static void register(Map<String, StubServer.Command> commands) {
        commands.put("xslt2.validate", job -> XmlChecks.each(job, (j, in) -> run(j, () -> compileStylesheet(j, in))));
        commands.put("xslt2.execute", job -> run(job, () -> transform(job)));
        commands.put("xquery.validate", job -> XmlChecks.each(job, (j, in) -> run(j, () -> compileQuery(j, in))));
        commands.put("xquery.execute", job -> run(job, () -> query(job)));
    }

    /** Runs a Saxon job; an error it throws that the error reporter has not reported goes into the report with its place. */
    static void run(Job job, ErrorReport.Check check) {
        int before = job.report.errorCount();
        job.report.guard(String.join(" ", job.inputs), () -> {
            try {
                check.run();
            } catch (SaxonApiException e) {
                if (job.report.errorCount() == before)
                    job.report.add("error", ErrorReport.name(e.getSystemId()), e.getLineNumber(), 0, e.getMessage());
            }
        });
    }

    /** Reports Saxon's compile errors and warnings. */
    static ErrorReporter reporter(Job job) {
        return error -> report(job, error.isWarning() ? "warning" : "error", error.getLocation(), error.getMessage());
    }

    /** Reports a finding at a Saxon location, if it has one. */
    static void report(Job job, String severity, Location at, String message) {
        job.report.add(severity, ErrorReport.name(at == null ? null : at.getSystemId()),
                       at == null ? 0 : at.getLineNumber(), at == null ? 0 : at.getColumnNumber(), message);
    }

    static XsltExecutable compileStylesheet(Job job, String stylesheet) throws SaxonApiException {
        XsltCompiler compiler = PROCESSOR.newXsltCompiler();
        compiler.setErrorReporter(reporter(job));
        return compiler.compile(new StreamSource(Job.uri(stylesheet)));
    }

    static XQueryExecutable compileQuery(Job job, String query) throws Exception {
        net.sf.saxon.s9api.XQueryCompiler compiler = PROCESSOR.newXQueryCompiler();
        compiler.setErrorReporter(reporter(job));
        Path file = Job.path(query);
        compiler.setBaseURI(file.toUri());
        return compiler.compile(file.toFile());
    }

    /** xslt.params: name (local or {uri}local) to a value of type xs:untypedAtomic. */
    static Map<QName, XdmValue> params(Job job) throws SaxonApiException {
        Map<QName, XdmValue> params = new HashMap<>();
        JSONObject map = job.options.optJSONObject("xslt.params");
        if (map != null)
            for (String name : map.keySet())
                params.put(QName.fromClarkName(name), new XdmAtomicValue(map.get(name).toString(), ItemType.UNTYPED_ATOMIC));
        return params;
    }

    /** The input document of xslt.in, or null. */
    static XdmNode input(Job job) throws SaxonApiException {
        String in = job.option("xslt.in");
        return in == null ? null : PROCESSOR.newDocumentBuilder().build(new StreamSource(Job.uri(in)));
    }

    /** xslt.out names a base output directory when it ends in / or \, otherwise the result file. */
    static boolean isDirectory(String out) {
        return out.endsWith("/") || out.endsWith("\\");
    }

    /** xslt2.execute: transforms xslt.in, or calls the named template. */
    static void transform(Job job) throws Exception {
        XsltExecutable executable = compileStylesheet(job, job.inputs.get(0));
        Xslt30Transformer transformer = executable.load30();
        transformer.setStylesheetParameters(params(job));
        transformer.setMessageHandler(message -> report(job, message.isTerminate() ? "error" : "warning",
                message.getLocation(), message.getStringValue()));
        String out = job.option("xslt.out");
        Path base = out == null ? job.dir.resolve("result.xml")
                : isDirectory(out) ? Paths.get(out.substring(0, out.length() - 1)).toAbsolutePath().resolve("result.xml")
                : Paths.get(out).toAbsolutePath();
        transformer.setBaseOutputURI(base.toUri().toString());
        Map<URI, StringWriter> documents = new LinkedHashMap<>();
        transformer.setResultDocumentHandler(uri -> {
            StringWriter writer = new StringWriter();
            documents.put(uri, writer);
            return PROCESSOR.newSerializer(writer);
        });
        StringWriter result = new StringWriter();
        Serializer serializer = transformer.newSerializer(result);
        String indent = job.option("common.characters_used_for_indentation");
        if (indent != null && !indent.isEmpty())
            serializer.setOutputProperty(Serializer.Property.INDENT, "yes");
        XdmNode input = input(job);
        String template = job.option("xslt.named_template_entry_point");
        String mode = job.option("xslt.initial_template_mode");
        if (mode != null)
            transformer.setInitialMode(QName.fromClarkName(mode));
        if (input != null)
            transformer.setGlobalContextItem(input);
        if (template != null || input == null)
            transformer.callTemplate(template == null ? null : QName.fromClarkName(template), serializer);
        else
            transformer.applyTemplates(input, serializer);
        job.addOutput("xslt-output-files", "result", result.toString(), out == null || isDirectory(out) ? null : out);
        int n = 0;
        for (Map.Entry<URI, StringWriter> document : documents.entrySet())
            job.addOutput(null, "result-document" + ++n, document.getValue().toString(), Paths.get(document.getKey()).toString());
    }

    /** xquery.execute: runs the query with the context item of xslt.in and the serialization options. */
    static void query(Job job) throws Exception {
        XQueryEvaluator evaluator = compileQuery(job, job.inputs.get(0)).load();
        for (Map.Entry<QName, XdmValue> param : params(job).entrySet())
            evaluator.setExternalVariable(param.getKey(), param.getValue());
        XdmNode input = input(job);
        if (input != null)
            evaluator.setContextItem(input);
        StringWriter result = new StringWriter();
        Serializer serializer = PROCESSOR.newSerializer(result);
        serializer.setOutputProperty(Serializer.Property.METHOD, job.options.optString("xquery.output_method", "xml"));
        serializer.setOutputProperty(Serializer.Property.ENCODING, job.options.optString("xquery.output_encoding", "UTF-8"));
        serializer.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, job.options.optBoolean("xquery.omit_xml_declaration") ? "yes" : "no");
        serializer.setOutputProperty(Serializer.Property.INDENT, job.options.optBoolean("xquery.indent_output") ? "yes" : "no");
        evaluator.run(serializer);
        job.addOutput("xquery-output-files", "result", result.toString(), job.option("xslt.out"));
    }
}
