/*
 * Replacement of the outside XML processing server, for the tests and for trying the library; not the
 * real server. It answers the HTTP protocol that the client library speaks (../shared/server-protocol.md
 * in the project's workplace; the README sums it up) and does the XML work with the JDK's javax.xml.
 */
package com.jalnolix.serverstub;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The server: POST {prefix}/v1/queue, GET and DELETE {prefix}/v1/results/id, GET of the jobs' pages. */
public final class StubServer {

    /** What a command does with a job. */
    interface Command {
        void run(Job job) throws Exception;
    }

    /** The commands, by name. */
    static final Map<String, Command> COMMANDS = new HashMap<>();

    static {
        XmlChecks.register(COMMANDS);
        XsltJobs.register(COMMANDS);
        XbrlStandIn.register(COMMANDS);
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";\\s]+)");

    private static HttpServer server;
    private static final AtomicLong ids = new AtomicLong();
    private static final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private static final Map<String, String> records = new ConcurrentHashMap<>();

    private StubServer() {
    }

    /** Starts the server on the wildcard address: the port as first argument, 8087 without one. */
    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8087);
        System.out.println("XML processing server replacement listening on port " + port);
    }

    /** Starts the server on the given port (0: any free one) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server started last. */
    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int v1 = path.lastIndexOf("/v1/");
            String page = v1 < 0 ? "" : path.substring(v1);
            String method = exchange.getRequestMethod();
            String[] segments = page.split("/");
            Job job = segments.length > 3 && segments[2].equals("results") ? jobs.get(segments[3]) : null;
            if ("POST".equals(method) && page.equals("/v1/queue")) {
                submit(exchange);
            } else if (job != null && segments.length == 4 && "GET".equals(method)) {
                send(exchange, 200, "application/json", records.get(job.id));
            } else if (job != null && segments.length == 4 && "DELETE".equals(method)) {
                jobs.remove(job.id);
                records.remove(job.id);
                job.delete();
                send(exchange, 200, "text/plain", "");
            } else if (job != null && job.pages.containsKey(page) && "GET".equals(method)) {
                send(exchange, 200, "text/plain; charset=utf-8", job.pages.get(page));
            } else {
                send(exchange, 404, "text/html", "<html><body><p>not found: " + ErrorReport.escape(path) + "</p></body></html>");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/html", "<html><body><p>" + ErrorReport.escape(e.toString()) + "</p></body></html>");
        } finally {
            exchange.close();
        }
    }

    /** POST /v1/queue: reads the multipart job, runs it and answers where its record is. */
    private static void submit(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher boundary = BOUNDARY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        JSONObject msg = null;
        Map<String, List<String[]>> texts = new HashMap<>();
        for (String[] part : boundary.find() ? parts(body, boundary.group(1)) : new ArrayList<String[]>()) {
            Matcher name = NAME.matcher(part[0]);
            if (!name.find())
                continue;
            if (name.group(1).equals("msg")) {
                try {
                    msg = new JSONObject(part[1]);
                } catch (JSONException e) {
                    badRequest(exchange, "the job message could not be read: " + e.getMessage());
                    return;
                }
                continue;
            }
            Matcher inner = BOUNDARY.matcher(part[0]);
            List<String[]> list = texts.computeIfAbsent(name.group(1), k -> new ArrayList<>());
            for (String[] attachment : inner.find() ? parts(part[1], inner.group(1)) : new ArrayList<String[]>()) {
                Matcher file = FILE_NAME.matcher(attachment[0]);
                list.add(new String[] {file.find() ? file.group(1) : "file" + (list.size() + 1), attachment[1]});
            }
        }
        if (msg == null) {
            badRequest(exchange, "the request holds no job message");
            return;
        }
        Command command = COMMANDS.get(msg.optString("command"));
        if (command == null) {
            badRequest(exchange, "unknown command: " + msg.optString("command"));
            return;
        }
        String id = Long.toString(ids.incrementAndGet());
        JSONObject options = msg.optJSONObject("options");
        Job job = new Job(id, Files.createTempDirectory("stubjob" + id + "-"), options == null ? new JSONObject() : options);
        JSONArray args = msg.optJSONArray("args");
        if (args != null)
            for (Object arg : args)
                job.inputs.add(arg.toString());
        for (Map.Entry<String, List<String[]>> entry : texts.entrySet()) {
            List<String> stored = new ArrayList<>();
            for (String[] text : entry.getValue())
                stored.add(job.store(text[0], text[1]));
            if (entry.getKey().equals("args"))
                job.inputs.addAll(stored);
            else if (!stored.isEmpty())
                job.options.put(entry.getKey(), new JSONArray(stored));
        }
        if (job.inputs.isEmpty()) {
            job.delete();
            badRequest(exchange, "the job names no input document");
            return;
        }
        try {
            command.run(job);
        } catch (Exception e) {
            job.report.error(String.join(" ", job.inputs), e.toString());
        }
        records.put(id, job.record().toString());
        jobs.put(id, job);
        send(exchange, 201, "application/json", new JSONObject().put("result", "/v1/results/" + id).toString());
    }

    /**
     * The parts of a multipart body: each as its headers and its content. The first boundary may
     * stand at the very start of the body.
     */
    static List<String[]> parts(String body, String boundary) {
        List<String[]> parts = new ArrayList<>();
        String[] pieces = ("\r\n" + body).split(Pattern.quote("\r\n--" + boundary), -1);
        for (int i = 1; i < pieces.length && !pieces[i].startsWith("--"); i++) {
            int headers = pieces[i].indexOf("\r\n");
            int split = pieces[i].indexOf("\r\n\r\n", headers);
            if (headers >= 0 && split >= 0)
                parts.add(new String[] {pieces[i].substring(headers + 2, split), pieces[i].substring(split + 4)});
        }
        return parts;
    }

    private static void badRequest(HttpExchange exchange, String reason) throws IOException {
        send(exchange, 400, "text/html", "<html><body><h1>Bad Request</h1><p>" + ErrorReport.escape(reason) + "</p></body></html>");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
            exchange.getResponseBody().write(bytes);
    }
}
