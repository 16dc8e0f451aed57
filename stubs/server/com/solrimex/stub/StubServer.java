/*
 * Stand-in for the servers the app talks to, none of which can be had here: the site's API
 * (logged out and OAuth), its sign-in host, the static host that serves the category definitions,
 * the AMA schedule and push service, and the feedback service. One HTTP server on loopback answers
 * them all, from the seed file beside it (stubs/server/seed.json) and the state it keeps while it
 * runs; every reply is computed from the request and that state.
 *
 * Run on its own: java -cp <classes and gson> com.solrimex.stub.StubServer PORT [SEED]
 * The app is pointed at it by the system property solrimex.server=http://127.0.0.1:PORT.
 */
package com.solrimex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
    public static final String SITE = "https://www.solrimex.com";
    private static final Pattern MD_LINK = Pattern.compile("\\[([^\\]]+)\\]\\(([^)\\s]+)\\)");
    private static final Pattern FLAIR_TERM = Pattern.compile("flair_css_class:(\\S+)");

    private static class User {
        String name;
        String password;
        String id;
        int linkKarma;
        int commentKarma;
        boolean gold;
    }

    /** A link or a comment: what both keep, votes included. */
    private static class Thing {
        String id;
        String author;
        long created;
        int baseScore;
        final Map<String, Integer> votes = new HashMap<>();

        int score() {
            int score = baseScore;
            for (int vote : votes.values()) {
                score += vote;
            }
            return score;
        }
    }

    private static class Link extends Thing {
        String kind = "t3";
        String title;
        String flair;
        boolean over18;
        String selftext;
        String url;
    }

    private static class Comment extends Thing {
        String linkId;
        String parent;
        String body;
    }

    private final Object lock = new Object();
    private final Random random = new Random();
    private final long start = System.currentTimeMillis() / 1000;
    private final Path seedFile;
    private String clientId;
    private String clientSecret;
    private String minVersion;
    private JsonObject features;
    private String categoriesJson;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Link> links = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final List<Link> promos = new ArrayList<>();
    private final List<JsonObject> upcoming = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> modhashes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Set<String> registrations = new HashSet<>();
    private final Map<String, Set<String>> pushEvents = new HashMap<>();
    private final Map<String, Set<String>> subscriptions = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private int nextId;
    private int promoTurn;
    private String captchaShown;
    private ServerSocket socket;
    private ExecutorService pool;

    public StubServer(Path seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
    }

    /** Forgets all that happened since the start: the state is the seed's again. */
    public void reset() throws IOException {
        synchronized (lock) {
            for (Map<?, ?> map : List.of(users, links, comments, sessions, modhashes, codes, tokens, captchas,
                    pushEvents, subscriptions)) {
                map.clear();
            }
            promos.clear();
            upcoming.clear();
            registrations.clear();
            reports.clear();
            feedback.clear();
            nextId = 36 * 36 * 36;
            captchaShown = null;
            promoTurn = 0;
            load();
        }
    }

    private void load() throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8))
                .getAsJsonObject();
        clientId = seed.getAsJsonObject("client").get("id").getAsString();
        clientSecret = seed.getAsJsonObject("client").get("secret").getAsString();
        minVersion = seed.get("min_version").getAsString();
        features = seed.getAsJsonObject("features");
        categoriesJson = seed.get("categories").toString();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            addUser(o.get("name").getAsString(), o.get("password").getAsString(), o.get("link_karma").getAsInt(),
                    o.get("comment_karma").getAsInt(), o.get("is_gold").getAsBoolean());
        }
        for (JsonElement e : seed.getAsJsonArray("links")) {
            JsonObject o = e.getAsJsonObject();
            Link link = new Link();
            link.id = o.get("id").getAsString();
            link.title = o.get("title").getAsString();
            link.author = o.get("author").getAsString();
            link.flair = o.has("flair") ? o.get("flair").getAsString() : null;
            link.baseScore = o.get("score").getAsInt();
            link.created = start - (long) (o.get("age_hours").getAsDouble() * 3600);
            link.over18 = o.has("over18") && o.get("over18").getAsBoolean();
            link.selftext = o.get("selftext").getAsString();
            links.put(link.id, link);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = o.get("id").getAsString();
            c.linkId = o.get("link").getAsString();
            c.parent = o.has("parent") ? "t1_" + o.get("parent").getAsString() : "t3_" + c.linkId;
            c.author = o.get("author").getAsString();
            c.body = o.get("body").getAsString();
            c.baseScore = o.get("score").getAsInt();
            c.created = links.get(c.linkId).created + o.get("after_minutes").getAsInt() * 60L;
            comments.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("promos")) {
            JsonObject o = e.getAsJsonObject();
            Link promo = new Link();
            promo.kind = o.get("kind").getAsString();
            promo.id = o.get("id").getAsString();
            promo.title = o.get("title").getAsString();
            promo.author = o.get("author").getAsString();
            promo.url = o.get("url").getAsString();
            promo.selftext = "";
            promo.created = start;
            promos.add(promo);
        }
        for (JsonElement e : seed.getAsJsonArray("upcoming")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("dateUtc", start + (long) (o.remove("hours_from_now").getAsDouble() * 3600));
            upcoming.add(o);
        }
        upcoming.sort(Comparator.comparingLong(o -> o.get("dateUtc").getAsLong()));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        StubServer server = new StubServer(seed);
        server.start(port);
        System.out.println("stand-in server listening on " + server.url());
    }

    public void start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool();
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public void stop() throws IOException {
        socket.close();
        pool.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** The answer to the captcha whose image was served last, as a person reads it off the image. */
    public String captchaShown() {
        synchronized (lock) {
            return captchaShown;
        }
    }

    /** The feedback requests received so far. */
    public List<Map<String, String>> feedback() {
        synchronized (lock) {
            return new ArrayList<>(feedback);
        }
    }

    /** The fullnames reported so far. */
    public List<String> reports() {
        synchronized (lock) {
            return new ArrayList<>(reports);
        }
    }

    /** The push events a registration is subscribed to. */
    public Set<String> pushEvents(String registrationId) {
        synchronized (lock) {
            return new HashSet<>(pushEvents.getOrDefault(registrationId, new HashSet<>()));
        }
    }

    private User addUser(String name, String password, int linkKarma, int commentKarma, boolean gold) {
        User user = new User();
        user.name = name;
        user.password = password;
        user.id = Integer.toString(users.size() + 1000, 36);
        user.linkKarma = linkKarma;
        user.commentKarma = commentKarma;
        user.gold = gold;
        users.put(name.toLowerCase(Locale.ROOT), user);
        return user;
    }

    // ---- HTTP plumbing ----

    private static class Reply {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new HashMap<>();

        Reply json(int status, JsonElement json) {
            this.status = status;
            this.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return this;
        }

        Reply status(int status) {
            this.status = status;
            return this;
        }
    }

    private static class Request {
        String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();

        String param(String name) {
            return params.get(name);
        }
    }

    private static void parseForm(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 302: return "Found";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 422: return "Unprocessable Entity";
            default: return "Error";
        }
    }

    /** Answers one HTTP/1.1 request on the connection, then closes it. */
    private void serve(Socket client) {
        try (Socket connection = client) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            // Only the target is taken from the request line: the method is never read, so each
            // path answers GET, POST or any other method alike, where HTTP servers tell them
            // apart.
            String[] parts = requestLine.split(" ");
            Request request = new Request();
            URI uri = URI.create(parts[1]);
            request.path = uri.getPath();
            parseForm(uri.getRawQuery(), request.params);
            String header;
            while ((header = readLine(in)) != null && !header.isEmpty()) {
                int colon = header.indexOf(':');
                // A header sent twice keeps only its last value here, where HTTP lets repeated
                // fields be joined as one comma-separated list.
                request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        header.substring(colon + 1).trim());
            }
            // The body is read by Content-Length alone and always parsed as a URL-encoded form, so
            // a chunked body, which HTTP/1.1 servers must accept, is left unread; query and body
            // fill one map, and a body field overrides a query field of the same name.
            int length = Integer.parseInt(request.headers.getOrDefault("content-length", "0"));
            parseForm(new String(in.readNBytes(length), StandardCharsets.UTF_8), request.params);

            Reply reply;
            try {
                synchronized (lock) {
                    reply = route(request);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply().json(500, error("server error: " + e));
            }
            boolean noBody = reply.status == 304 || reply.status == 302;
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(' ')
                    .append(reason(reply.status)).append("\r\n");
            reply.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
            if (!noBody) {
                head.append("Content-Type: ").append(reply.type).append("\r\n");
                head.append("Content-Length: ").append(reply.body.length).append("\r\n");
            }
            // Every reply closes the connection, so there is none of the keep-alive that HTTP/1.1
            // has by default.
            head.append("Connection: close\r\n\r\n");
            OutputStream out = connection.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!noBody) {
                out.write(reply.body);
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private Reply route(Request r) {
        String p = r.path;
        String[] s = p.substring(1).split("/");
        switch (p) {
            case "/api/login": return login(r);
            case "/api/register": return register(r);
            case "/api/new_captcha": return newCaptcha();
            case "/api/v1/authorize": return authorize(r);
            case "/api/v1/access_token": return accessToken(r);
            case "/api/v1/me": return me(r);
            case "/api/vote": return vote(r);
            case "/api/report": return report(r);
            case "/api/request_promo": return requestPromo(r);
            case "/api/comment": return comment(r);
            case "/api/editusertext": return editComment(r);
            case "/api/del": return deleteComment(r);
            case "/api/features.json": return features(r);
            case "/api/gcm/register": return gcmRegister(r);
            case "/api/gcm/subscribe": return gcmEvent(r, true);
            case "/api/gcm/unsubscribe": return gcmEvent(r, false);
            case "/api/upcoming.json": return upcoming(r);
            case "/api/upcoming/subscribed.json": return subscribed(r);
            case "/api/upcoming/subscribe": return subscribe(r, true);
            case "/api/upcoming/unsubscribe": return subscribe(r, false);
            case "/iama/categories.json": return categories(r);
            case "/requests/mobile_api/create.json": return createFeedback(r);
            default:
                break;
        }
        if (s.length == 2 && s[0].equals("captcha")) {
            return captchaImage(s[1]);
        }
        if (s.length == 2 && s[0].equals("by_id")) {
            return byId(r, s[1].replace(".json", ""));
        }
        if (s.length == 3 && s[0].equals("r") && s[2].equals("search.json")) {
            return search(r);
        }
        if (s.length == 3 && s[0].equals("r")) {
            return listing(r, s[2].replace(".json", ""));
        }
        if (s.length == 4 && s[0].equals("api") && s[1].equals("iama")) {
            Link link = links.get(s[2]);
            if (link == null) {
                return new Reply().json(404, error("no such link"));
            }
            switch (s[3]) {
                case "answered.json": return answered(r, link);
                case "unanswered.json": return unanswered(r, link);
                case "recommendations.json": return recommendations(r, link);
                default: break;
            }
        }
        return new Reply().json(404, error("not found: " + p));
    }

    // ---- sign-in host ----

    private static JsonObject apiJson(List<String[]> errors, JsonObject data) {
        JsonObject json = new JsonObject();
        JsonArray errs = new JsonArray();
        for (String[] error : errors) {
            JsonArray e = new JsonArray();
            for (String part : error) {
                e.add(part);
            }
            errs.add(e);
        }
        json.add("errors", errs);
        if (data != null) {
            json.add("data", data);
        }
        JsonObject outer = new JsonObject();
        outer.add("json", json);
        return outer;
    }

    private static Reply apiError(String name, String message, String field) {
        List<String[]> errors = new ArrayList<>();
        errors.add(new String[]{name, message, field});
        return new Reply().json(200, apiJson(errors, null));
    }

    private Reply session(User user) {
        String cookie = UUID.randomUUID().toString();
        String modhash = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        sessions.put(cookie, user.name);
        modhashes.put(cookie, modhash);
        JsonObject data = new JsonObject();
        data.addProperty("cookie", cookie);
        data.addProperty("modhash", modhash);
        return new Reply().json(200, apiJson(new ArrayList<>(), data));
    }

    private Reply login(Request r) {
        User user = users.get(String.valueOf(r.param("user")).toLowerCase(Locale.ROOT));
        if (user == null || !user.password.equals(r.param("passwd"))) {
            return apiError("WRONG_PASSWORD", "invalid password", "passwd");
        }
        return session(user);
    }

    private Reply register(Request r) {
        String name = r.param("user");
        String password = r.param("passwd");
        String answer = captchas.get(String.valueOf(r.param("iden")));
        if (answer == null || !answer.equalsIgnoreCase(String.valueOf(r.param("captcha")).trim())) {
            return apiError("BAD_CAPTCHA", "care to try these again?", "captcha");
        }
        captchas.remove(r.param("iden"));
        if (name == null || !name.matches("[A-Za-z0-9_-]{3,20}")) {
            return apiError("BAD_USERNAME", "invalid user name", "user");
        }
        if (users.containsKey(name.toLowerCase(Locale.ROOT))) {
            return apiError("USERNAME_TAKEN", "that username is already taken", "user");
        }
        if (password == null || password.length() < 6) {
            return apiError("BAD_PASSWORD", "the password must be at least 6 characters", "passwd");
        }
        if (!password.equals(r.param("passwd2"))) {
            return apiError("BAD_PASSWORD_MATCH", "passwords do not match", "passwd2");
        }
        return session(addUser(name, password, 1, 0, false));
    }

    private Reply newCaptcha() {
        String iden = UUID.randomUUID().toString().replace("-", "");
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            answer.append((char) ('A' + random.nextInt(26)));
        }
        captchas.put(iden, answer.toString());
        JsonObject data = new JsonObject();
        data.addProperty("iden", iden);
        return new Reply().json(200, apiJson(new ArrayList<>(), data));
    }

    private Reply captchaImage(String iden) {
        String answer = captchas.get(iden);
        if (answer == null) {
            return new Reply().json(404, error("no such captcha"));
        }
        captchaShown = answer;
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(120, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 50);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
        g.drawString(answer, 10, 33);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Reply reply = new Reply();
        reply.type = "image/png";
        reply.body = png.toByteArray();
        return reply;
    }

    private Reply authorize(Request r) {
        // The whole Cookie header is taken as one cookie: a session is found only when its cookie
        // comes first and alone, since later pairs such as "; b=c" stay in the key, whereas RFC
        // 6265 lets one header carry several pairs. A header without the session cookie's name is
        // used as the key itself.
        String cookie = String.valueOf(r.headers.get("cookie"));
        String session = cookie.startsWith("reddit_session=")
                ? URLDecoder.decode(cookie.substring("reddit_session=".length()), StandardCharsets.UTF_8) : cookie;
        String user = sessions.get(session);
        if (user == null || !modhashes.get(session).equals(r.headers.get("x-modhash"))) {
            return new Reply().json(403, error("invalid session"));
        }
        // Neither response_type nor scope is read, though OAuth 2.0 makes response_type required,
        // and redirect_uri is accepted whatever its value, as long as it is present.
        if (!clientId.equals(r.param("client_id")) || r.param("redirect_uri") == null) {
            return new Reply().json(400, error("invalid client"));
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, user);
        Reply reply = new Reply().status(302);
        // State is always appended, as the text null when the request had none, where OAuth 2.0
        // returns state only if the client sent it.
        reply.headers.put("Location", r.param("redirect_uri") + "?state="
                + URLEncoder.encode(String.valueOf(r.param("state")), StandardCharsets.UTF_8) + "&code=" + code);
        return reply;
    }

    private Reply accessToken(Request r) {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(r.headers.get("authorization"))) {
            // The error text reads "invalid client" rather than OAuth 2.0's invalid_client code,
            // and the 401 carries no WWW-Authenticate header, which RFC 6749 asks for when a
            // client authenticated through the Authorization header.
            return new Reply().json(401, error("invalid client"));
        }
        String user = codes.remove(String.valueOf(r.param("code")));
        // Any grant_type but authorization_code, refresh_token included, gets invalid_grant here,
        // where OAuth 2.0 answers unsupported_grant_type.
        if (user == null || !"authorization_code".equals(r.param("grant_type"))) {
            return new Reply().json(400, error("invalid_grant"));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        // Tokens here never lapse, are never revoked, and no refresh_token is given, though
        // expires_in tells an OAuth 2.0 client that the token lasts 3600 seconds.
        o.addProperty("expires_in", 3600);
        return new Reply().json(200, o);
    }

    // ---- the API ----

    /** The user whose bearer token the request carries; null when it carries none or an unknown one. */
    private User bearer(Request r) {
        String auth = r.headers.get("authorization");
        if (auth == null || !auth.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
            return null;
        }
        String user = tokens.get(auth.substring("bearer ".length()));
        return user == null ? null : users.get(user.toLowerCase(Locale.ROOT));
    }

    /** 401 for an unknown token, 403 for none; null when the request has a signed-in user. */
    private Reply needUser(Request r) {
        if (bearer(r) != null) {
            return null;
        }
        // With no Authorization header this gives 403, where RFC 6750 answers a request lacking a
        // bearer token with 401 and a WWW-Authenticate header; the 401 given here carries no such
        // header either.
        return new Reply().json(r.headers.containsKey("authorization") ? 401 : 403, error("not signed in"));
    }

    private Reply me(Request r) {
        User user = bearer(r);
        if (user == null) {
            return new Reply().json(401, error("invalid token"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("name", user.name);
        o.addProperty("link_karma", user.linkKarma);
        o.addProperty("comment_karma", user.commentKarma);
        o.addProperty("is_gold", user.gold);
        o.addProperty("gold_creddits", 0);
        return new Reply().json(200, o);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The site's escaped HTML for a text: paragraphs, with [text](url) links. */
    private static String escapedHtml(String text) {
        StringBuilder html = new StringBuilder("<div class=\"md\">");
        for (String paragraph : text.trim().split("\\n\\s*\\n")) {
            Matcher m = MD_LINK.matcher(escape(paragraph));
            html.append("<p>").append(m.replaceAll("<a href=\"$2\">$1</a>")).append("</p>\n");
        }
        return escape(html.append("</div>").toString());
    }

    private static JsonElement likes(Thing thing, User user) {
        Integer vote = user == null ? null : thing.votes.get(user.name);
        if (vote == null || vote == 0) {
            return JsonNull.INSTANCE;
        }
        return new com.google.gson.JsonPrimitive(vote > 0);
    }

    private String permalink(Link link) {
        String slug = link.title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        return SITE + "/r/IAmA/comments/" + link.id + "/" + slug + "/";
    }

    private int commentCount(Link link) {
        int count = 0;
        for (Comment c : comments.values()) {
            if (c.linkId.equals(link.id)) {
                count++;
            }
        }
        return count;
    }

    private JsonObject linkJson(Link link, User user) {
        JsonObject data = new JsonObject();
        data.addProperty("id", link.id);
        data.addProperty("name", "t3_" + link.id);
        data.addProperty("title", link.title);
        data.addProperty("author", link.author);
        data.addProperty("subreddit", "IAmA");
        data.addProperty("score", link.score());
        data.add("likes", likes(link, user));
        data.addProperty("gilded", 0);
        data.addProperty("num_comments", commentCount(link));
        data.addProperty("over18", link.over18);
        data.addProperty("is_self", link.url == null);
        data.addProperty("url", link.url != null ? link.url : permalink(link));
        data.addProperty("permalink", permalink(link));
        data.addProperty("thumbnail", link.url != null ? "default" : "self");
        data.addProperty("link_flair_css_class", link.flair);
        if (!link.selftext.isEmpty()) {
            data.addProperty("selftext_html", escapedHtml(link.selftext));
        }
        data.addProperty("created_utc", (double) link.created);
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("kind", link.kind);
        wrapper.add("data", data);
        return wrapper;
    }

    private static JsonObject listingJson(JsonArray children, String after) {
        JsonObject data = new JsonObject();
        data.add("children", children);
        data.addProperty("after", after);
        JsonObject listing = new JsonObject();
        listing.addProperty("kind", "Listing");
        listing.add("data", data);
        return listing;
    }

    private static int limit(Request r, int fallback) {
        try {
            return Math.max(1, Math.min(100, Integer.parseInt(r.param("limit"))));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** One page of links: those after the fullname in "after", at most "limit" of them. */
    private JsonObject linkPage(Request r, List<Link> sorted) {
        int from = 0;
        String after = r.param("after");
        if (after != null) {
            for (int i = 0; i < sorted.size(); i++) {
                if (("t3_" + sorted.get(i).id).equals(after)) {
                    from = i + 1;
                }
            }
        }
        int to = Math.min(sorted.size(), from + limit(r, 25));
        JsonArray children = new JsonArray();
        User user = bearer(r);
        for (Link link : sorted.subList(from, to)) {
            children.add(linkJson(link, user));
        }
        return listingJson(children, to < sorted.size() ? "t3_" + sorted.get(to - 1).id : null);
    }

    private static long window(String t) {
        if (t == null) {
            return Long.MAX_VALUE;
        }
        switch (t) {
            case "hour": return 3600;
            case "day": return 86400;
            case "week": return 7 * 86400;
            case "month": return 30 * 86400;
            case "year": return 365 * 86400;
            default: return Long.MAX_VALUE;
        }
    }

    private static double hot(Link link) {
        int score = link.score();
        return Math.signum(score) * Math.log10(Math.max(Math.abs(score), 1)) + link.created / 45000.0;
    }

    /** Sorts links the site's way; "top" keeps only those inside the time window t. */
    private List<Link> sorted(List<Link> found, String sort, String t) {
        List<Link> result = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (Link link : found) {
            if (!"top".equals(sort) || now - link.created <= window(t)) {
                result.add(link);
            }
        }
        if ("new".equals(sort)) {
            result.sort(Comparator.comparingLong((Link l) -> l.created).reversed());
        } else if ("top".equals(sort)) {
            result.sort(Comparator.comparingInt(Link::score).reversed());
        } else {
            result.sort(Comparator.comparingDouble(StubServer::hot).reversed());
        }
        return result;
    }

    private Reply listing(Request r, String sort) {
        if (!sort.equals("hot") && !sort.equals("new") && !sort.equals("top")) {
            return new Reply().json(404, error("no such sort"));
        }
        return new Reply().json(200, linkPage(r, sorted(new ArrayList<>(links.values()), sort, r.param("t"))));
    }

    private Reply search(Request r) {
        String q = String.valueOf(r.param("q"));
        Set<String> flairs = new HashSet<>();
        Matcher m = FLAIR_TERM.matcher(q);
        while (m.find()) {
            flairs.add(m.group(1));
        }
        String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Link> found = new ArrayList<>();
        for (Link link : links.values()) {
            boolean match;
            if (!flairs.isEmpty()) {
                match = flairs.contains(link.flair);
            } else {
                String text = (link.title + " " + link.selftext).toLowerCase(Locale.ROOT);
                match = true;
                for (String word : words) {
                    match &= text.contains(word);
                }
            }
            if (match) {
                found.add(link);
            }
        }
        String sort = r.param("sort") == null ? "hot" : r.param("sort");
        return new Reply().json(200, linkPage(r, sorted(found, sort, r.param("t"))));
    }

    private Reply byId(Request r, String names) {
        JsonArray children = new JsonArray();
        for (String name : names.split(",")) {
            Link link = links.get(name.replaceFirst("^t3_", ""));
            if (link != null) {
                children.add(linkJson(link, bearer(r)));
            }
        }
        return new Reply().json(200, listingJson(children, null));
    }

    private Reply recommendations(Request r, Link link) {
        List<Link> same = new ArrayList<>();
        for (Link other : links.values()) {
            if (other != link && link.flair != null && link.flair.equals(other.flair)) {
                same.add(other);
            }
        }
        same.sort(Comparator.comparingInt(Link::score).reversed());
        JsonArray children = new JsonArray();
        for (Link other : same) {
            children.add(linkJson(other, bearer(r)));
        }
        JsonObject o = new JsonObject();
        o.add("recommended_links", listingJson(children, null));
        return new Reply().json(200, o);
    }

    private List<Comment> children(String parentFullname) {
        List<Comment> found = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.parent.equals(parentFullname)) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingInt(Comment::score).reversed());
        return found;
    }

    private boolean answeredByOp(Comment question, Link link) {
        for (Comment reply : children("t1_" + question.id)) {
            if (reply.author.equals(link.author)) {
                return true;
            }
        }
        return false;
    }

    /** A comment with its replies below it, the AMA author's first. */
    private JsonObject commentJson(Comment c, Link link, User user, boolean withReplies) {
        JsonObject data = new JsonObject();
        data.addProperty("id", c.id);
        data.addProperty("name", "t1_" + c.id);
        data.addProperty("author", c.author);
        data.addProperty("body_html", escapedHtml(c.body));
        data.addProperty("created_utc", (double) c.created);
        data.addProperty("score", c.score());
        data.add("likes", likes(c, user));
        data.addProperty("gilded", 0);
        data.addProperty("link_id", "t3_" + c.linkId);
        data.addProperty("parent_id", c.parent);
        data.addProperty("subreddit", "IAmA");
        List<Comment> replies = withReplies ? children("t1_" + c.id) : new ArrayList<>();
        if (replies.isEmpty()) {
            data.addProperty("replies", "");
        } else {
            replies.sort(Comparator.comparing((Comment reply) -> !reply.author.equals(link.author)));
            JsonArray array = new JsonArray();
            for (Comment reply : replies) {
                array.add(commentJson(reply, link, user, true));
            }
            data.add("replies", array);
        }
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("kind", "t1");
        wrapper.add("data", data);
        return wrapper;
    }

    private Reply answered(Request r, Link link) {
        List<Comment> threads = new ArrayList<>();
        for (Comment question : children("t3_" + link.id)) {
            if (answeredByOp(question, link)) {
                threads.add(question);
            }
        }
        int from = 0;
        String after = r.param("after");
        for (int i = 0; after != null && i < threads.size(); i++) {
            if (("t1_" + threads.get(i).id).equals(after)) {
                from = i + 1;
            }
        }
        int to = Math.min(threads.size(), from + limit(r, 10));
        JsonArray children = new JsonArray();
        for (Comment question : threads.subList(from, to)) {
            children.add(commentJson(question, link, bearer(r), true));
        }
        return new Reply().json(200, listingJson(children, to < threads.size() ? "t1_" + threads.get(to - 1).id : null));
    }

    private Reply unanswered(Request r, Link link) {
        JsonArray children = new JsonArray();
        int limit = limit(r, 25);
        for (Comment question : children("t3_" + link.id)) {
            if (!answeredByOp(question, link) && children.size() < limit) {
                children.add(commentJson(question, link, bearer(r), false));
            }
        }
        return new Reply().json(200, listingJson(children, null));
    }

    private Thing thing(String fullname) {
        if (fullname == null) {
            return null;
        }
        if (fullname.startsWith("t3_")) {
            return links.get(fullname.substring(3));
        }
        return fullname.startsWith("t1_") ? comments.get(fullname.substring(3)) : null;
    }

    private Reply vote(Request r) {
        Reply refused = needUser(r);
        if (refused != null) {
            return refused;
        }
        Thing thing = thing(r.param("id"));
        int dir;
        try {
            dir = Integer.parseInt(String.valueOf(r.param("dir")));
        } catch (NumberFormatException e) {
            dir = 2;
        }
        if (thing == null || dir < -1 || dir > 1) {
            return new Reply().json(400, error("bad vote"));
        }
        thing.votes.put(bearer(r).name, dir);
        return new Reply();
    }

    private Reply report(Request r) {
        Reply refused = needUser(r);
        if (refused != null) {
            return refused;
        }
        if (thing(r.param("thing_id")) == null) {
            return new Reply().json(400, error("no such thing"));
        }
        reports.add(r.param("thing_id"));
        return new Reply();
    }

    private Reply requestPromo(Request r) {
        int count;
        try {
            count = Integer.parseInt(String.valueOf(r.param("count")));
        } catch (NumberFormatException e) {
            count = 0;
        }
        JsonArray children = new JsonArray();
        for (int i = 0; i < count && !promos.isEmpty(); i++) {
            children.add(linkJson(promos.get(promoTurn++ % promos.size()), null));
        }
        return new Reply().json(200, listingJson(children, null));
    }

    private Reply postedComment(Comment c, User user) {
        JsonArray things = new JsonArray();
        things.add(commentJson(c, links.get(c.linkId), user, false));
        JsonObject data = new JsonObject();
        data.add("things", things);
        return new Reply().json(200, apiJson(new ArrayList<>(), data));
    }

    private Reply comment(Request r) {
        Reply refused = needUser(r);
        if (refused != null) {
            return refused;
        }
        String text = r.param("text");
        if (text == null || text.trim().isEmpty()) {
            return apiError("NO_TEXT", "we need something here", "text");
        }
        Thing parent = thing(r.param("thing_id"));
        if (parent == null) {
            return apiError("DELETED_COMMENT", "that comment has been deleted", "parent");
        }
        Comment c = new Comment();
        c.id = Integer.toString(nextId++, 36);
        c.linkId = parent instanceof Link ? parent.id : ((Comment) parent).linkId;
        c.parent = r.param("thing_id");
        c.author = bearer(r).name;
        c.body = text;
        c.baseScore = 1;
        c.created = System.currentTimeMillis() / 1000;
        comments.put(c.id, c);
        return postedComment(c, bearer(r));
    }

    /** The comment named by thing_id or id when it is the signed-in user's own; else the refusal. */
    private Object ownComment(Request r, String param) {
        Reply refused = needUser(r);
        if (refused != null) {
            return refused;
        }
        Thing thing = thing(r.param(param));
        if (!(thing instanceof Comment)) {
            return new Reply().json(404, error("no such comment"));
        }
        if (!thing.author.equals(bearer(r).name)) {
            return new Reply().json(403, error("not your comment"));
        }
        return thing;
    }

    private Reply editComment(Request r) {
        Object own = ownComment(r, "thing_id");
        if (own instanceof Reply) {
            return (Reply) own;
        }
        String text = r.param("text");
        if (text == null || text.trim().isEmpty()) {
            return apiError("NO_TEXT", "we need something here", "text");
        }
        Comment c = (Comment) own;
        c.body = text;
        return postedComment(c, bearer(r));
    }

    private Reply deleteComment(Request r) {
        Object own = ownComment(r, "id");
        if (own instanceof Reply) {
            return (Reply) own;
        }
        comments.remove(((Comment) own).id);
        return new Reply().json(200, new JsonObject());
    }

    private static int[] version(String v) {
        String[] parts = v.split("\\.");
        int[] numbers = new int[3];
        for (int i = 0; i < Math.min(3, parts.length); i++) {
            numbers[i] = Integer.parseInt(parts[i].replaceAll("\\D.*", "0"));
        }
        return numbers;
    }

    private static boolean older(String version, String than) {
        int[] a = version(version);
        int[] b = version(than);
        for (int i = 0; i < 3; i++) {
            if (a[i] != b[i]) {
                return a[i] < b[i];
            }
        }
        return false;
    }

    private Reply features(Request r) {
        if (r.param("app") == null || r.param("version") == null) {
            return new Reply().json(400, error("app and version required"));
        }
        JsonObject upgrade = new JsonObject();
        boolean required = older(r.param("version"), minVersion);
        upgrade.addProperty("required", required);
        if (required) {
            upgrade.addProperty("message", "Version " + r.param("version") + " is no longer supported. Please upgrade to "
                    + minVersion + " or later.");
            upgrade.addProperty("link", "market://details?id=" + r.param("app").replaceFirst("^android:", ""));
        }
        JsonObject o = new JsonObject();
        o.add("features", features);
        o.add("upgrade", upgrade);
        return new Reply().json(200, o);
    }

    private Reply gcmRegister(Request r) {
        String id = r.param("registration_id");
        if (id == null || id.isEmpty() || registrations.contains(id)) {
            return new Reply().json(400, error(id == null || id.isEmpty() ? "no registration id" : "already registered"));
        }
        String previous = r.param("previous_registration_id");
        if (previous != null && registrations.remove(previous)) {
            pushEvents.put(id, pushEvents.remove(previous));
        }
        registrations.add(id);
        return new Reply().json(200, new JsonObject());
    }

    private Reply gcmEvent(Request r, boolean subscribe) {
        String id = r.param("registration_id");
        String event = r.param("event");
        if (!registrations.contains(id) || event == null) {
            return new Reply().json(400, error("unknown registration or event"));
        }
        Set<String> events = pushEvents.computeIfAbsent(id, k -> new HashSet<>());
        if (subscribe) {
            events.add(event);
        } else {
            events.remove(event);
        }
        return new Reply().json(200, new JsonObject());
    }

    private Reply upcoming(Request r) {
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject ama : upcoming) {
            if (ama.get("dateUtc").getAsLong() >= now - 5 * 3600 && list.size() < limit(r, 200)) {
                list.add(ama);
            }
        }
        return new Reply().json(200, list);
    }

    /** The device a reddit-push-gcm header names, or null. */
    private static String device(Request r) {
        String auth = r.headers.get("authorization");
        if (auth == null || !auth.startsWith("reddit-push-gcm ")) {
            return null;
        }
        try {
            String token = new String(Base64.getDecoder().decode(auth.substring("reddit-push-gcm ".length()).trim()),
                    StandardCharsets.UTF_8);
            return token.isEmpty() ? null : token;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Reply subscribed(Request r) {
        String device = device(r);
        if (device == null) {
            return new Reply().json(401, error("no device"));
        }
        JsonArray ids = new JsonArray();
        for (String id : subscriptions.getOrDefault(device, new HashSet<>())) {
            ids.add(id);
        }
        return new Reply().json(200, ids);
    }

    private Reply subscribe(Request r, boolean subscribe) {
        String device = device(r);
        if (device == null) {
            return new Reply().json(401, error("no device"));
        }
        String amaId = r.param("ama_id");
        boolean known = false;
        for (JsonObject ama : upcoming) {
            known |= ama.get("id").getAsString().equals(amaId);
        }
        if (!known) {
            return new Reply().json(404, error("no such AMA"));
        }
        Set<String> ids = subscriptions.computeIfAbsent(device, k -> new HashSet<>());
        if (subscribe) {
            ids.add(amaId);
        } else {
            ids.remove(amaId);
        }
        return new Reply().json(200, new JsonObject());
    }

    private Reply categories(Request r) {
        DateTimeFormatter format = DateTimeFormatter.RFC_1123_DATE_TIME;
        String since = r.headers.get("if-modified-since");
        if (since != null) {
            try {
                // A future date still yields 304 here, where RFC 7232 has a server ignore an
                // If-Modified-Since later than its current time; the condition is also applied
                // whatever the method, though it is meant only for GET and HEAD.
                if (ZonedDateTime.parse(since, format).toEpochSecond() >= start) {
                    return new Reply().status(304);
                }
            } catch (RuntimeException e) {
                // an unreadable date is no condition
            }
        }
        Reply reply = new Reply();
        reply.body = categoriesJson.getBytes(StandardCharsets.UTF_8);
        reply.headers.put("Last-Modified", format.format(Instant.ofEpochSecond(start).atZone(ZoneOffset.UTC)));
        return reply;
    }

    private Reply createFeedback(Request r) {
        String description = r.param("description");
        if (description == null || description.trim().isEmpty()) {
            return new Reply().json(422, error("description: cannot be blank"));
        }
        Map<String, String> request = new HashMap<>();
        for (String key : new String[]{"subject", "description", "email", "set_tags"}) {
            request.put(key, r.param(key));
        }
        feedback.add(request);
        JsonObject created = new JsonObject();
        created.addProperty("id", feedback.size());
        JsonObject o = new JsonObject();
        o.add("request", created);
        return new Reply().json(201, o);
    }
}
