/*
 * StubServer: a small, working stand-in for the app's real server (which cannot be had), written
 * for this project so that the app and its tests have something to talk to. It serves
 *   http://localhost:<port>/sa/<Action>.action;jsessionid=<sid>?<query>   answers in XML, read by
 *        the app with simple-xml into com.lorranix.android.xml.Response;
 *   http://localhost:<port>/sa/Image, /sa/Wedge                           placeholder PNGs;
 *   http://localhost:<port>/api/notification/register | subscription     the JSON API.
 * Every answer is computed from the request, the data files (stubs/data, on the class path as
 * stubdata/) and this instance's own state: sessions, and per user (guid) the saved listings and
 * searches. Nothing is written to disk.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubserver.Catalog.Listing;
import stubserver.Catalog.Place;
import stubserver.ListingSearch.People;
import stubserver.ListingSearch.Result;

public final class StubServer {
    /** An answer the app shows as an error: <error code="..."><errorMessage>...</errorMessage></error>. */
    static final class StubError extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        StubError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What one user (one guid) has saved. */
    static final class User {
        final Map<String, SavedProperty> properties = new LinkedHashMap<>();
        final Map<String, SavedSearch> searches = new LinkedHashMap<>();
    }

    record SavedProperty(String name, String propId, boolean active) {
    }

    record SavedSearch(String name, Map<String, String> params, String info, boolean active) {
    }

    /** One login: its user, brand, sign-in state and the city offered after an unknown address. */
    static final class Session {
        final String id;
        final User user;
        String brand;
        boolean signedIn;
        Listing rememberedCity;

        Session(String id, User user, String brand) {
            this.id = id;
            this.user = user;
            this.brand = brand;
        }
    }

    private static final Set<String> ACTIONS = Set.of("Login", "Search", "LocationView", "PropertyDetail", "SavedList",
            "SaveProperty", "SaveSearch", "DeleteListing", "DeleteSearch", "AppShare", "ShareListing", "EmailListing",
            "SmsListing", "TextBroker", "OfficeAgentScreen", "AgentSearch", "OfficeSearch", "Rebrand",
            "WebAuthenticate", "Logout", "LogCall");
    /** Actions that change or show a user's own things need a live session. */
    private static final Set<String> NEED_LOGIN = Set.of("SavedList", "SaveProperty", "SaveSearch", "DeleteListing",
            "DeleteSearch", "WebAuthenticate", "Logout");
    /** Keys of a subscription request that are not search parameters. */
    private static final Set<String> SUBSCRIPTION_KEYS = Set.of("application_snowflake", "user_guid",
            "frequency_instant", "frequency_daily", "frequency_weekly", "email", "push", "sms", "subscription_name",
            "notification_type", "notification_method", "subscribe_for_id", "leadBrand", "searchInfo");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Catalog data = new Catalog();
    private final ListingSearch searcher = new ListingSearch(data);
    private final String base;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final List<String> calls = new ArrayList<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        base = "http://localhost:" + getPort() + "/sa/";
    }

    /** Starts a server with fresh state on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stub server on http://localhost:" + server.getPort() + "/");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5));
                return;
            }
            String name = path.startsWith("/sa/") ? path.substring(4) : "";
            String sid = q.get("jsessionid");
            int semi = name.indexOf(';');
            if (semi >= 0) {
                String matrix = name.substring(semi + 1);
                name = name.substring(0, semi);
                if (matrix.startsWith("jsessionid=")) {
                    sid = decode(matrix.substring(11));
                }
            }
            if (name.endsWith(".action") && ACTIONS.contains(name.substring(0, name.length() - 7))) {
                byte[] xml;
                synchronized (this) {
                    xml = action(name.substring(0, name.length() - 7), sid, q);
                }
                send(ex, 200, "text/xml; charset=UTF-8", xml);
            } else if (name.equals("Image") || name.equals("Wedge")) {
                picture(ex, name, q);
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", ("No such page: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Query parameters, decoded; when a name repeats, its first non-empty value counts. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                if (!k.isEmpty() && (!q.containsKey(k) || q.get(k).trim().isEmpty())) {
                    q.put(k, v);
                }
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String opt(Map<String, String> q, String name) {
        return ListingSearch.opt(q, name);
    }

    // ---- actions ----

    private byte[] action(String name, String sid, Map<String, String> q) {
        Xml x = new Xml(base);
        try {
            if (name.equals("Login")) {
                login(x, q);
                return x.bytes();
            }
            Session s = session(name, sid, q);
            switch (name) {
                case "Search": search(x, s, q); break;
                case "LocationView": locationView(x, s, q); break;
                case "PropertyDetail": propertyDetail(x, s, q); break;
                case "SavedList": savedList(x, s); break;
                case "SaveProperty": saveProperty(x, s, q); break;
                case "SaveSearch": saveSearch(x, s, q); break;
                case "DeleteListing": delete(x, s.user.properties, q); break;
                case "DeleteSearch": delete(x, s.user.searches, q); break;
                case "AppShare": appShare(x, q); break;
                case "ShareListing": shareListing(x, q); break;
                case "EmailListing": emailListing(x, q); break;
                case "SmsListing": smsListing(x, q); break;
                case "TextBroker": textBroker(x, s, q); break;
                case "OfficeAgentScreen": x.copy(x.root, data.refines); break;
                case "AgentSearch": people(x, true, q); break;
                case "OfficeSearch": people(x, false, q); break;
                case "Rebrand": rebrand(x, s, q); break;
                case "WebAuthenticate": signIn(x, s, true); break;
                case "Logout": signIn(x, s, false); break;
                default: logCall(x, s, q);
            }
            return x.bytes();
        } catch (StubError e) {
            return Xml.error(base, e.code, e.getMessage()).bytes();
        }
    }

    /**
     * The session named in the URL. Without one, actions that need no user run for a passing
     * visitor (the guid parameter, if any); the others, and unknown ids, answer "expired".
     */
    private Session session(String action, String sid, Map<String, String> q) throws StubError {
        Session s = sid == null || sid.isEmpty() ? null : sessions.get(sid);
        if (s == null && (sid != null && !sid.isEmpty() || NEED_LOGIN.contains(action))) {
            throw new StubError("01002", "Your session has expired. Please restart the app to continue.");
        }
        return s != null ? s : new Session("", user(opt(q, "guid") == null ? "guest" : q.get("guid")), data.homeBrand);
    }

    private User user(String guid) {
        return users.computeIfAbsent(guid, g -> new User());
    }

    private void login(Xml x, Map<String, String> q) {
        String guid = opt(q, "guid") != null ? q.get("guid").trim() : "guest-" + newId();
        Session s = new Session(newId(), user(guid), data.homeBrand);
        sessions.put(s.id, s);
        x.text(x.root, "sessionId", s.id);
        data.writeBrand(x, x.root, s.brand);
        data.writeMenu(x, x.root, base);
        x.copy(x.root, Xml.child(data.config, "appConfig"));
        x.text(x.root, "message", Xml.childText(data.config, "terms"));
        authenticate(x, s);
        for (Element option : Xml.children(data.config, "sortOption")) {
            x.copy(x.root, option);
        }
        String version = opt(q, "version");
        String minVersion = data.setting("minVersion");
        if (version != null && compareVersions(version, minVersion) < 0) {
            Element dialog = x.copy(x.root, Xml.child(data.config, "dialog"));
            for (Element part : Xml.children(dialog, null)) {
                if (!part.getNodeName().equals("button")) {
                    part.setTextContent(part.getTextContent().replace("{version}", version).replace("{minVersion}", minVersion));
                }
            }
        }
    }

    private void authenticate(Xml x, Session s) {
        Element action = x.el(x.el(x.root, "authenticate"), "authenticationAction");
        action.setAttribute("professional", "false");
        action.setAttribute("authenticated", String.valueOf(s.signedIn));
    }

    private void search(Xml x, Session s, Map<String, String> q) throws StubError {
        Result r = searcher.run(q, s);
        int page = Math.max(0, ListingSearch.integer(opt(q, "page"), 0));
        writePage(x, s, r.found(), r.from(), page, pageSize(q), r.summary(), r.info());
    }

    private void locationView(Xml x, Session s, Map<String, String> q) throws StubError {
        Listing b = data.byId.get(opt(q, "propid") == null ? "" : q.get("propid").trim());
        if (b == null || !b.isBuilding()) {
            throw new StubError("01003", "That building is no longer available.");
        }
        int page = Math.max(0, ListingSearch.integer(opt(q, "page"), 0));
        String summary = b.units.size() + " units at " + b.address();
        writePage(x, s, b.units, ListingSearch.latLon(q, "lat", "lon"), page, pageSize(q), summary, null);
    }

    private int pageSize(Map<String, String> q) {
        int size = ListingSearch.integer(opt(q, "pagesize"), 0);
        return size > 0 ? Math.min(size, 200) : Integer.parseInt(data.setting("pageSize"));
    }

    private void writePage(Xml x, Session s, List<Listing> all, double[] from, int page, int size, String summary, String info) {
        x.text(x.root, "totalCount", all.size());
        x.text(x.root, "page", page);
        x.text(x.root, "summary", summary);
        x.text(x.root, "searchInfo", info);
        x.image(x.root, "placeHolderImage", base + "Image?name=restricted");
        data.writeBrand(x, x.root, s.brand);
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
            data.writeListing(x, x.root, all.get(i), from, base);
        }
    }

    private Listing listing(Map<String, String> q) throws StubError {
        Listing l = data.byId.get(opt(q, "propid") == null ? "" : q.get("propid").trim());
        if (l == null) {
            throw new StubError("01003", "This listing is no longer available.");
        }
        return l;
    }

    private void propertyDetail(Xml x, Session s, Map<String, String> q) throws StubError {
        Listing l = listing(q);
        data.writeBrand(x, x.root, s.brand);
        data.writeListing(x, x.root, l, ListingSearch.latLon(q, "lat", "lon"), base);
    }

    private void savedList(Xml x, Session s) {
        Element saved = x.el(x.root, "saveddata");
        for (SavedProperty sp : s.user.properties.values()) {
            Listing l = data.byId.get(sp.propId());
            Element e = x.el(saved, "savedProperty");
            e.setAttribute("name", sp.name());
            e.setAttribute("applicationType", l.applicationType);
            data.writeListing(x, e, l, null, base);
            x.image(e, "image", base + "Image?name=listing-" + l.id);
            x.el(e, "notificationSettings").setAttribute("active", String.valueOf(sp.active()));
        }
        for (SavedSearch ss : s.user.searches.values()) {
            Element e = x.el(saved, "savedSearch");
            e.setAttribute("name", ss.name());
            String app = ListingSearch.application(ss.params());
            if (app != null) {
                e.setAttribute("applicationType", app);
            }
            try {
                Result r = searcher.run(ss.params(), s);
                x.text(e, "summary", r.summary());
                x.text(e, "searchInfo", r.info());
            } catch (StubError cannotRerun) {
                x.text(e, "summary", ss.name());
                x.text(e, "searchInfo", ss.info());
            }
            x.el(e, "notificationSettings").setAttribute("active", String.valueOf(ss.active()));
        }
    }

    private static String savedName(Map<String, String> q) throws StubError {
        String name = opt(q, "name");
        if (name == null) {
            throw new StubError("01004", "Please enter a name to save this under.");
        }
        return name;
    }

    private void saveProperty(Xml x, Session s, Map<String, String> q) throws StubError {
        Listing l = listing(q);
        String name = savedName(q);
        s.user.properties.put(name, new SavedProperty(name, l.id, false));
        x.text(x.root, "message", "'" + name + "' was saved to your favorites.");
    }

    private void saveSearch(Xml x, Session s, Map<String, String> q) throws StubError {
        String name = savedName(q);
        Map<String, String> params = searcher.paramsToSave(q, s);
        s.user.searches.put(name, new SavedSearch(name, params, null, false));
        x.text(x.root, "message", "'" + name + "' was saved to your favorites.");
    }

    private static void delete(Xml x, Map<String, ?> items, Map<String, String> q) throws StubError {
        String name = opt(q, "name") == null ? "" : q.get("name").trim();
        if (items.remove(name) == null) {
            throw new StubError("01008", "There is no favorite named '" + name + "'.");
        }
        x.text(x.root, "message", "'" + name + "' was deleted.");
    }

    private void appShare(Xml x, Map<String, String> q) throws StubError {
        String app = data.setting("appName");
        String url = data.setting("downloadUrl");
        String type = opt(q, "type") == null ? "" : q.get("type").trim().toUpperCase(Locale.ROOT);
        switch (type) {
            case "E": {
                Element email = x.el(x.root, "email");
                x.text(email, "subject", "Try the " + app + " app");
                x.text(email, "body", "I've been using the " + app + " app to look at homes for sale and for rent."
                        + " It shows photos, open houses and price changes near you.\n\nDownload it here: " + url);
                break;
            }
            case "T":
            case "F":
            case "W":
                share(x, (type.equals("T") ? "Find your next home with the " + app + " app: " + url
                        : "Search homes for sale and for rent with the " + app + " app."), url);
                break;
            default:
                throw new StubError("01004", "Unknown share type '" + type + "'.");
        }
    }

    private void share(Xml x, String message, String url) {
        Element share = x.el(x.root, "share");
        x.text(share, "message", message);
        x.text(share, "url", url);
    }

    private String link(Listing l) {
        return "https://www.moderealty.example/listing/" + Catalog.encode(l.id);
    }

    /** "212 Main St, Chatham, IL 62629 - $198,500, 3 beds, 2 baths" */
    private static String oneLine(Listing l) {
        return l.address() + " - " + l.displayPrice() + rooms(l, ", ");
    }

    /** ", 3 beds, 1 bath": the rooms a listing states, each after the separator. */
    private static String rooms(Listing l, String separator) {
        String beds = l.bedsText() == null ? "" : separator + l.bedsText() + (l.bedsText().equals("1") ? " bed" : " beds");
        String baths = l.bathsText() == null ? "" : separator + l.bathsText() + (l.bathsText().equals("1") ? " bath" : " baths");
        return beds + baths;
    }

    private void shareListing(Xml x, Map<String, String> q) throws StubError {
        Listing l = listing(q);
        String type = opt(q, "type") == null ? "" : q.get("type").trim().toUpperCase(Locale.ROOT);
        if (type.equals("T")) {
            x.text(x.root, "message", "Take a look at this home: " + oneLine(l) + " " + link(l));
        } else if (type.equals("F") || type.equals("O")) {
            share(x, oneLine(l), link(l));
        } else if (type.equals("E")) {
            emailListing(x, q);
        } else {
            throw new StubError("01004", "Unknown share type '" + type + "'.");
        }
    }

    private void emailListing(Xml x, Map<String, String> q) throws StubError {
        Listing l = listing(q);
        Element email = x.el(x.root, "email");
        x.text(email, "subject", l.address());
        StringBuilder body = new StringBuilder("I found this home on the " + data.setting("appName") + " app:\n\n")
                .append(l.address()).append('\n').append(l.displayPrice()).append('\n');
        body.append(rooms(l, ", ").replaceFirst("^, ", "")).append('\n');
        body.append('\n').append(Xml.childText(l.el, "description")).append("\n\n").append(link(l));
        x.text(email, "body", body.toString());
    }

    private void smsListing(Xml x, Map<String, String> q) throws StubError {
        Listing l = listing(q);
        String phone = opt(q, "phone");
        if (phone != null && phone.replaceAll("[^0-9]", "").length() < 7) {
            throw new StubError("01004", "Please enter a valid phone number.");
        }
        x.text(x.root, "message", oneLine(l) + " " + link(l));
    }

    private void textBroker(Xml x, Session s, Map<String, String> q) throws StubError {
        String body;
        if (opt(q, "propid") != null && !"0".equals(q.get("propid").trim())) {
            Listing l = listing(q);
            body = "I'm interested in " + l.address() + " (" + l.displayPrice() + ", MLS # " + l.listingNumber
                    + "). Please contact me with more information.";
        } else {
            Element brand = data.brand(opt(q, "brand") != null ? q.get("brand") : s.brand);
            brand = brand != null ? brand : data.brand(data.homeBrand);
            body = "Hi, I'm using the " + data.setting("appName") + " app and I'm looking for a home. Could someone at "
                    + Xml.childText(brand, "brandName") + " contact me?";
        }
        x.text(x.el(x.root, "smsMessage"), "body", body);
    }

    private void people(Xml x, boolean agents, Map<String, String> q) throws StubError {
        People found = searcher.findPeople(agents, q);
        if (!found.addresses.isEmpty()) {
            Element list = x.el(x.root, "addresses");
            for (int i = 0; i < found.addresses.size(); i++) {
                Place p = found.addresses.get(i);
                boolean cityOnly = found.cityOnly.get(i);
                Element a = x.el(list, "address");
                x.text(a, "street", cityOnly ? null : p.get("street"));
                x.text(a, "city", p.get("city"));
                x.text(a, "state", p.get("state"));
                x.text(a, "zip", cityOnly ? null : p.get("zip"));
                x.text(a, "lat", p.get("lat"));
                x.text(a, "lon", p.get("lon"));
                x.text(a, "displayAddress", cityOnly ? p.get("city") + ", " + p.get("state") : p.address());
            }
            return;
        }
        for (Place p : found.found) {
            Element c = x.el(x.root, "contactInfo");
            x.text(c, "name", p.get("name"));
            x.text(c, "companyName", agents ? p.office.getAttribute("name") : Xml.childText(data.brand(data.homeBrand), "brandName"));
            x.text(c, "phone", p.get("phone"));
            x.text(c, "email", p.get("email"));
            x.image(c, "agentPhoto", base + "Image?name=" + (agents ? "agent-" : "office-") + p.el.getAttribute("id"));
        }
    }

    private void rebrand(Xml x, Session s, Map<String, String> q) throws StubError {
        String code = opt(query(opt(q, "echo")), "brand");
        if (data.brand(code) == null) {
            throw new StubError("01009", "We could not find the brand '" + (code == null ? "" : code) + "'.");
        }
        s.brand = Xml.childText(data.brand(code), "brandCode");
        data.writeBrand(x, x.root, s.brand);
        data.writeMenu(x, x.root, base);
    }

    private void signIn(Xml x, Session s, boolean in) {
        s.signedIn = in;
        x.text(x.root, "message", in ? "You are signed in." : "You are signed out.");
        data.writeMenu(x, x.root, base);
        data.writeBrand(x, x.root, s.brand);
        authenticate(x, s);
    }

    private void logCall(Xml x, Session s, Map<String, String> q) {
        calls.add(LocalDateTime.now() + " session=" + s.id + " number=" + opt(q, "number") + " propid=" + opt(q, "propid")
                + " type=" + opt(q, "type") + " brand=" + opt(q, "brand") + " origin=" + opt(q, "origin"));
        x.text(x.root, "message", "logged");
    }

    // ---- pictures and pages ----

    private void picture(HttpExchange ex, String kind, Map<String, String> q) throws IOException {
        String name = kind.equals("Image") ? q.getOrDefault("name", "") : q.getOrDefault("b", "");
        java.awt.Color color = Pictures.colorOf(name);
        String label = name;
        if (kind.equals("Wedge")) {
            synchronized (this) {
                Element brand = data.brand(name);
                if (brand != null) {
                    color = Pictures.parse(Xml.childText(brand, "headerColor"));
                    label = Xml.childText(brand, "brandName");
                }
            }
        }
        int w = ListingSearch.integer(opt(q, "width"), kind.equals("Wedge") ? 320 : 200);
        int h = ListingSearch.integer(opt(q, "height"), kind.equals("Wedge") ? 60 : 150);
        send(ex, 200, "image/png", Pictures.png(label, w, h, color));
    }

    // ---- the JSON API ----

    private void api(HttpExchange ex, String path) throws IOException {
        int status;
        Map<String, String> answer = new LinkedHashMap<>();
        String key = ex.getRequestHeaders().getFirst("X-LORRANIX-API-KEY");
        if (!path.equals("notification/register") && !path.equals("notification/subscription")) {
            status = 404;
            answer.put("message", "No such API: " + path);
        } else if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            status = 405;
            answer.put("message", "Use POST.");
        } else if (key == null || key.trim().isEmpty()) {
            status = 401;
            answer.put("message", "The X-LORRANIX-API-KEY header is missing.");
        } else {
            Object body;
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                ex.getRequestBody().transferTo(buf);
                body = Xml.parseJson(Xml.utf8(buf.toByteArray()));
            } catch (RuntimeException brokenJson) {
                body = null;
            }
            if (!(body instanceof Map)) {
                status = 400;
                answer.put("message", "The request body must be a JSON object.");
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> json = (Map<String, Object>) body;
                synchronized (this) {
                    status = path.equals("notification/register") ? register(json, answer) : subscribe(json, answer);
                }
            }
        }
        send(ex, status, "application/json; charset=UTF-8", Xml.json(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static String str(Map<String, Object> json, String key) {
        Object v = json.get(key);
        return v == null || v instanceof Map || v instanceof List || v.toString().trim().isEmpty() ? null : v.toString().trim();
    }

    private static boolean on(Map<String, Object> json, String key) {
        return "true".equalsIgnoreCase(String.valueOf(json.get(key)));
    }

    private int register(Map<String, Object> json, Map<String, String> answer) {
        String token = str(json, "device_token");
        if (token == null) {
            answer.put("message", "device_token is required.");
            return 400;
        }
        deviceTokens.put(str(json, "user_guid") == null ? "guest" : str(json, "user_guid"), token);
        answer.put("status", "registered");
        answer.put("device_token", token);
        return 200;
    }

    private int subscribe(Map<String, Object> json, Map<String, String> answer) {
        String name = str(json, "subscription_name");
        if (name == null) {
            answer.put("message", "subscription_name is required.");
            return 400;
        }
        User user = user(str(json, "user_guid") == null ? "guest" : str(json, "user_guid"));
        boolean active = (on(json, "frequency_instant") || on(json, "frequency_daily") || on(json, "frequency_weekly"))
                && (on(json, "email") || on(json, "push") || on(json, "sms"));
        String type = str(json, "notification_type");
        if ("saved_property".equals(type) || (type == null && str(json, "subscribe_for_id") != null)) {
            Listing l = data.byId.get(String.valueOf(str(json, "subscribe_for_id")));
            if (l == null) {
                answer.put("message", "There is no listing '" + str(json, "subscribe_for_id") + "'.");
                return 400;
            }
            user.properties.put(name, new SavedProperty(name, l.id, active));
        } else {
            Map<String, String> params = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : json.entrySet()) {
                if (!SUBSCRIPTION_KEYS.contains(e.getKey()) && str(json, e.getKey()) != null) {
                    params.put(e.getKey(), str(json, e.getKey()));
                }
            }
            SavedSearch rerun = "7".equals(params.get("searchtype")) ? user.searches.get(params.get("savedsearch")) : null;
            user.searches.put(name, new SavedSearch(name, rerun != null ? rerun.params() : params, str(json, "searchInfo"), active));
        }
        answer.put("message", active ? "Alerts for '" + name + "' are set." : "'" + name + "' was saved.");
        return 200;
    }

    // ---- small helpers ----

    private static String newId() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte v : b) {
            sb.append(String.format("%02X", v));
        }
        return sb.toString();
    }

    /** Compares dotted version numbers: "1" < "2" < "2.0.1" < "10". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? ListingSearch.integer(x[i], 0) : 0, i < y.length ? ListingSearch.integer(y[i], 0) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
