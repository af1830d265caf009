/*
 * Replacement of the outside XML processing server, for the tests and for trying the library; not the
 * real server. This file: a job's error report, in the text, shortxml and longxml formats.
 */
package com.jalnolix.serverstub;

import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/** Collects a job's errors (and, when asked for, warnings) up to the error limit. */
final class ErrorReport implements ErrorHandler {

    /** Something that may throw what a parser or processor throws. */
    interface Check {
        void run() throws Exception;
    }

    private final int limit;
    private final boolean warnings;
    private final List<String[]> entries = new ArrayList<>();
    private int errors;

    /**
     * @param limit    most entries reported; negative for no limit
     * @param warnings whether warnings are reported
     */
    ErrorReport(int limit, boolean warnings) {
        this.limit = limit;
        this.warnings = warnings;
    }

    /** Errors seen, reported or not. */
    int errorCount() {
        return errors;
    }

    boolean isEmpty() {
        return entries.isEmpty();
    }

    /** Records one finding. */
    void add(String severity, String file, int line, int column, String message) {
        if (!"warning".equals(severity))
            errors++;
        else if (!warnings)
            return;
        if (limit < 0 || entries.size() < limit)
            entries.add(new String[] {file == null ? "" : file, String.valueOf(line), String.valueOf(column), String.valueOf(message), severity});
    }

    /** An error without a place in a file. */
    void error(String file, String message) {
        add("error", file, 0, 0, message);
    }

    private void add(String severity, SAXParseException e) {
        add(severity, name(e.getSystemId()), e.getLineNumber(), e.getColumnNumber(), e.getMessage());
    }

    @Override
    public void warning(SAXParseException e) {
        add("warning", e);
    }

    @Override
    public void error(SAXParseException e) {
        add("error", e);
    }

    @Override
    public void fatalError(SAXParseException e) {
        add("fatal", e);
    }

    /**
     * Runs a check on one file; what it throws is reported unless the handler has already reported
     * an error for it.
     */
    void guard(String file, Check check) {
        int before = errors;
        try {
            check.run();
        } catch (SAXParseException e) {
            if (errors == before)
                fatalError(e);
        } catch (Exception e) {
            if (errors == before)
                error(file, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /** One line per entry: file:line:column: message. */
    String text() {
        StringBuilder sb = new StringBuilder();
        for (String[] e : entries)
            sb.append(e[0]).append(':').append(e[1]).append(':').append(e[2]).append(": ").append(e[3]).append('\n');
        return sb.toString();
    }

    /** An XML document with one element per entry; the long form adds each entry's severity. */
    String xml(boolean withSeverity) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<report>\n");
        for (String[] e : entries) {
            sb.append("  <error file=\"").append(escape(e[0])).append("\" line=\"").append(e[1])
              .append("\" column=\"").append(e[2]).append('"');
            if (withSeverity)
                sb.append(" severity=\"").append(e[4]).append('"');
            sb.append('>').append(escape(e[3])).append("</error>\n");
        }
        return sb.append("</report>\n").toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A file URI as a path, anything else as it is. */
    static String name(String systemId) {
        if (systemId == null || !systemId.startsWith("file:"))
            return systemId;
        try {
            return Paths.get(URI.create(systemId)).toString();
        } catch (RuntimeException e) {
            return systemId;
        }
    }
}
