/*
 * Replacement of the outside XML processing server, for the tests and for trying the library; not the
 * real server. This file: one job, its inputs and options, and what it leaves: its record and pages.
 */
package com.jalnolix.serverstub;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/** A job as the client sent it, with the pages that it leaves. */
final class Job {

    final String id;
    /** The job's folder: texts sent with the job are stored here. */
    final Path dir;
    /** The input documents: paths as sent, or stored texts. */
    final List<String> inputs = new ArrayList<>();
    final JSONObject options;
    final ErrorReport report;
    /** Page path (from /v1/ on) to its text. */
    final Map<String, String> pages = new ConcurrentHashMap<>();
    final JSONObject outputs = new JSONObject();
    final JSONObject outputMapping = new JSONObject();

    Job(String id, Path dir, JSONObject options) {
        this.id = id;
        this.dir = dir;
        this.options = options;
        Object limit = options.opt("core.error_limit");
        this.report = new ErrorReport(limit instanceof Number ? ((Number) limit).intValue() : -1,
                                      options.optBoolean("xml.report_optional_warnings"));
    }

    /** A path or file URI as sent by the client. */
    static Path path(String name) {
        return name.startsWith("file:") ? Paths.get(URI.create(name)) : Paths.get(name);
    }

    /** A path or file URI as sent by the client, as a URI for a parser. */
    static String uri(String name) {
        return path(name).toUri().toString();
    }

    /** The option's value (an array's first), or null. */
    String option(String key) {
        List<String> values = optionList(key);
        return values.isEmpty() ? null : values.get(0);
    }

    /** The option's values: an array, or one value. */
    List<String> optionList(String key) {
        List<String> list = new ArrayList<>();
        Object value = options.opt(key);
        if (value instanceof JSONArray) {
            for (Object v : (JSONArray) value)
                list.add(v.toString());
        } else if (value != null && value != JSONObject.NULL) {
            list.add(value.toString());
        }
        return list;
    }

    /** Stores a text sent with the job as a file of the job and returns its path. */
    String store(String fileName, String text) throws IOException {
        Path file = dir.resolve(fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return file.toString();
    }

    /** Adds a page to the job and lists it under the output's name; mapped to a file when one is given. */
    String addOutput(String outputName, String pageName, String text, String mappedFile) {
        String page = "/v1/results/" + id + "/" + pageName;
        pages.put(page, text);
        if (outputName != null)
            outputs.append(outputName, page);
        if (mappedFile != null)
            outputMapping.put(page, mappedFile);
        return page;
    }

    /** The job's record, as GET /v1/results/id answers it. */
    JSONObject record() {
        JSONObject record = new JSONObject();
        record.put("state", report.errorCount() == 0 ? "OK" : "Failed");
        record.put("file", new JSONArray(inputs));
        if (!report.isEmpty()) {
            JSONObject error = new JSONObject();
            error.put("text", addOutput(null, "error.txt", report.text(), null));
            error.put("shortxml", addOutput(null, "error-short.xml", report.xml(false), null));
            error.put("longxml", addOutput(null, "error-long.xml", report.xml(true), null));
            record.put("error", error);
        }
        if (!outputs.isEmpty())
            record.put("output", outputs);
        if (!outputMapping.isEmpty())
            record.put("output-mapping", outputMapping);
        return record;
    }

    /** Removes the job's folder. */
    void delete() throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
                Files.deleteIfExists(p);
        }
    }
}
