// A stand-in for the HR portal server, which can't be had for tests. It answers the app's calls on
// 127.0.0.1, computing every answer from stubs/portal/portal-data.json and from what was uploaded.
// Changes (passwords, tokens, codes, uploads) stay in memory and start fresh on each start().
// hrportal.https.Handler sends the app's https URLs here.
package hrportal;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PortalServer {

    private static final Path HOME = Path.of("stubs", "portal");
    private static final String[] PROFILE_KEYS =
            {"id", "first_name", "last_name", "image", "deisgnation", "phone_no", "email", "address1"};
    // The upload's "docuemnt_page" names the flow document key it replaces.
    private static final Map<String, String> PAGE_KEYS =
            Map.of("Current", "url", "Front", "front_url", "Back", "back_url", "Old", "old_url_link");

    private static PortalServer running;

    private final JSONObject data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> tokens = new HashMap<>(); // token -> employee
    private final Map<Integer, String> codes = new HashMap<>();     // employee id -> reset code
    private final Map<String, byte[]> uploads = new HashMap<>();    // "<employee id>/<name>" -> bytes
    private int uploadCount;

    private PortalServer() throws Exception {
        data = new JSONObject(Files.readString(HOME.resolve("portal-data.json"), UTF_8));
        executor = Executors.newFixedThreadPool(4);
        // Binds plain HTTP, not HTTPS, on the loopback address with port 0, so the system picks a
        // free port on each start. The app addresses its portal with https URLs, and those reach
        // this server only through hrportal.https.Handler, which rewrites them to http on the port
        // that start() publishes. No TLS is involved on the way.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Stops the instance started before, if any, and starts a fresh one with the data file as it
     * is now. Sets the system property "hrportal.port" and returns the port.
     */
    public static synchronized int start() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
        try {
            running = new PortalServer();
        } catch (Exception e) {
            throw new IllegalStateException("The HR portal stand-in could not start", e);
        }
        int port = running.server.getAddress().getPort();
        System.setProperty("hrportal.port", String.valueOf(port));
        return port;
    }

    /** The code last mailed to the employee, as its mailbox would show it; null if none. */
    public static synchronized String mailedCode(int employeeId) {
        synchronized (running) {
            return running.codes.get(employeeId);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange, exchange.getRequestBody().readAllBytes());
        } catch (Exception e) {
            e.printStackTrace();
            String answer = "{\"status\":500,\"success\":0,\"message\":"
                    + JSONObject.quote("Stand-in error: " + e) + "}";
            send(exchange, 500, "application/json; charset=utf-8", answer.getBytes(UTF_8));
        } finally {
            exchange.close();
        }
    }

    private synchronized void route(HttpExchange exchange, byte[] body) throws Exception {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String method = exchange.getRequestMethod();
        String assets = "/assets/employee_doc/";
        if (method.equals("GET") && path.startsWith(assets)) {
            asset(exchange, path.substring(assets.length()));
            return;
        }
        switch (method.equals("POST") ? path : "") {
            case "/appapi/employee_login" -> json(exchange, 200, login(form(body)));
            case "/appapi/employee_email_verify" ->
                    json(exchange, 200, verifyEmail(header(exchange, "COMPANY-NAME"), form(body)));
            case "/appapi/employee_reset_password" ->
                    json(exchange, 200, resetPassword(header(exchange, "COMPANY-NAME"), form(body)));
            case "/appapi/employee_documents" -> json(exchange, 200, documents(header(exchange, "Auth")));
            case "/appapi/insert_employee_documents" -> {
                // Unlike the other calls, the upload answers a refused session with HTTP 401; its
                // other answers, refusals included, come with 200 and their status in the body.
                JSONObject answer = insertDocument(
                        header(exchange, "Auth"), header(exchange, "Content-Type"), body);
                json(exchange, answer.getInt("status") == 401 ? 401 : 200, answer);
            }
            default -> json(exchange, 404, reply(404, 0, "Not found"));
        }
    }

    private JSONObject login(Map<String, String> form) throws Exception {
        JSONObject company = company(form.getOrDefault("company", ""));
        if (company == null) {
            return reply(401, 0, "Company not found.");
        }
        JSONObject employee = find(company.getJSONArray("employees"), "username", form.getOrDefault("username", ""));
        if (employee == null || !employee.getString("password").equals(form.get("password"))) {
            return reply(404, 0, "Invalid username or password.");
        }
        tokens.values().removeIf(e -> e == employee);
        String token = UUID.randomUUID().toString();
        tokens.put(token, employee);
        JSONObject profile = new JSONObject();
        for (String key : PROFILE_KEYS) {
            profile.put(key, employee.get(key));
        }
        return reply(200, 1, "Login successful.").put("token", token).put("data", profile);
    }

    private JSONObject verifyEmail(String companyName, Map<String, String> form) throws Exception {
        JSONObject company = company(companyName);
        if (company == null) {
            return reply(401, 0, "Company not found.");
        }
        JSONObject employee = find(company.getJSONArray("employees"), "username", form.getOrDefault("username", ""));
        if (employee == null) {
            return reply(200, 1, "No employee has this username.").put("data", new JSONObject().put("verify", false));
        }
        // The code goes by mail only; the reset checks it.
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(employee.getInt("id"), code);
        // Nothing is actually mailed here. The code is only printed to standard output and kept in
        // codes, where tests read it back through mailedCode.
        System.out.println("Mail to " + employee.getString("email") + ": your verification code is " + code);
        JSONObject result = new JSONObject()
                .put("verify", true)
                .put("employee_id", String.valueOf(employee.getInt("id")));
        return reply(200, 1, "Verification code sent.").put("data", result);
    }

    private JSONObject resetPassword(String companyName, Map<String, String> form) throws Exception {
        JSONObject company = company(companyName);
        if (company == null) {
            return reply(401, 0, "Company not found.");
        }
        JSONObject employee = find(company.getJSONArray("employees"), "id", form.getOrDefault("employee_id", ""));
        if (employee == null) {
            return reply(404, 0, "Employee not found.");
        }
        String code = codes.get(employee.getInt("id"));
        if (code == null) {
            return reply(403, 0, "No verification code was requested for this employee.");
        }
        if (!code.equals(form.get("code"))) {
            return reply(403, 0, "Invalid verification code.");
        }
        codes.remove(employee.getInt("id"));
        employee.put("password", form.getOrDefault("password", ""));
        return reply(200, 1, "Password changed successfully.");
    }

    private JSONObject documents(String token) throws Exception {
        JSONObject employee = tokens.get(token);
        if (employee == null) {
            return reply(401, 0, "Unauthorized access. Please login again.");
        }
        JSONObject result = new JSONObject()
                .put("education_level", data.getJSONArray("education_level"))
                .put("flow_documents", employee.getJSONArray("flow_documents"))
                .put("employee_others_document_detail", employee.getJSONArray("employee_others_document_detail"));
        return reply(200, 1, "Documents found.").put("data", result);
    }

    private JSONObject insertDocument(String token, String contentType, byte[] body) throws Exception {
        JSONObject employee = tokens.get(token);
        if (employee == null) {
            return reply(401, 0, "Unauthorized");
        }
        Map<String, String> fields = new HashMap<>();
        Part file = null;
        for (Part part : multipart(contentType, body)) {
            if (part.filename() == null) {
                fields.put(part.name(), new String(part.data(), UTF_8));
            } else if (part.name().equals("document")) {
                file = part;
            }
        }
        if (file == null || file.data().length == 0) {
            return reply(400, 0, "No document file was sent.");
        }
        String id = fields.getOrDefault("document_id", "");
        String page = fields.getOrDefault("docuemnt_page", "");
        // An empty page names one of the employee's other documents.
        JSONObject document = page.isEmpty()
                ? find(employee.getJSONArray("employee_others_document_detail"), "id", id)
                : find(employee.getJSONArray("flow_documents"), "id", id);
        String key = page.isEmpty() ? "document_link" : PAGE_KEYS.get(page);
        if (document == null || key == null) {
            return reply(404, 0, "Document not found.");
        }
        uploadCount++;
        String name = "doc" + id + "_" + (page.isEmpty() ? "other" : page.toLowerCase(Locale.ROOT))
                + "_" + uploadCount + extension(file.filename());
        uploads.put(employee.getInt("id") + "/" + name, file.data());
        document.put(key, name);
        return reply(200, 1, "Document uploaded successfully.");
    }

    /** Sends an uploaded file or a stored one from files/; rest is "<employee id>/<name>". */
    private void asset(HttpExchange exchange, String rest) throws Exception {
        String[] parts = rest.split("/");
        byte[] bytes = null;
        if (parts.length == 2 && parts[0].matches("\\d+") && !parts[1].matches("\\.*")) {
            bytes = uploads.get(parts[0] + "/" + parts[1]);
            Path file = HOME.resolve("files").resolve(parts[0]).resolve(parts[1]);
            if (bytes == null && Files.isRegularFile(file)) {
                bytes = Files.readAllBytes(file);
            }
        }
        if (bytes == null) {
            json(exchange, 404, reply(404, 0, "Not found"));
        } else {
            send(exchange, 200, contentType(parts[1]), bytes);
        }
    }

    private JSONObject company(String name) throws Exception {
        JSONArray companies = data.getJSONArray("companies");
        for (int i = 0; i < companies.length(); i++) {
            JSONObject company = companies.getJSONObject(i);
            if (company.getString("name").equalsIgnoreCase(name.trim())) {
                return company;
            }
        }
        return null;
    }

    /** The first object in the array whose key, read as text, equals value; null if none. */
    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (String.valueOf(item.get(key)).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject reply(int status, int success, String message) throws Exception {
        return new JSONObject().put("status", status).put("success", success).put("message", message);
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value.trim();
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, UTF_8).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
            }
        }
        return form;
    }

    private record Part(String name, String filename, byte[] data) {
    }

    /** The parts of a multipart/form-data body; filename is null for a text field. */
    private static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher boundary = Pattern.compile("(?i)^multipart/form-data.*;\\s*boundary=\"?([^\";]+)\"?")
                .matcher(contentType);
        if (!boundary.find()) {
            return parts;
        }
        // Each delimiter is CRLF "--" boundary; a CRLF in front of the body lets the first match too.
        byte[] delimiter = ("\r\n--" + boundary.group(1).trim()).getBytes(ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] blankLine = "\r\n\r\n".getBytes(ISO_8859_1);
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(all, blankLine, start);
            int next = headersEnd < 0 ? -1 : indexOf(all, delimiter, headersEnd + blankLine.length);
            if (next < 0) {
                break;
            }
            String headers = new String(all, start, headersEnd - start, UTF_8);
            String name = headerParam(headers, "name");
            if (name != null) {
                byte[] data = Arrays.copyOfRange(all, headersEnd + blankLine.length, next);
                parts.add(new Part(name, headerParam(headers, "filename"), data));
            }
            at = next;
        }
        return parts;
    }

    private static String headerParam(String headers, String key) {
        Matcher matcher = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String extension(String filename) {
        int dot = filename.lastIndexOf('.');
        String extension = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase(Locale.ROOT);
        return extension.matches("[a-z0-9]{1,5}") ? "." + extension : ".jpg";
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".pdf") ? "application/pdf"
                : "application/octet-stream";
    }

    private static void json(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
