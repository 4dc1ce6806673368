// Backend stand-in: the app's PHP backend, Google Places and Eventbrite on 127.0.0.1:80 (http) and :443 (https), for local runs and tests.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Keeps all state in memory, loaded from the seed file at start; every reply is computed from the
 * request and that state. The host name is ignored: the end of the path picks the handler.
 * Usage: java Backend [seed.json] [keystore.jks]
 */
public final class Backend {
    /** Where stored images are served; the app loads these URLs as they are. */
    static final String UPLOADS = "http://app-backend.example/app/admin/v1/uploads/";
    static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final List<Map<String, Object>> categories, places, events, users, claims, offers, favorites, messages;
    final Map<String, byte[]> uploads = new HashMap<>();
    int uploadSeq;

    Backend(Map<String, Object> seed) {
        categories = list(seed, "categories");
        places = list(seed, "places");
        events = list(seed, "events");
        users = list(seed, "users");
        claims = list(seed, "claims");
        offers = list(seed, "offers");
        favorites = list(seed, "favorites");
        messages = list(seed, "messages");
        // Images the seed names (offers, chat images, event logos) are drawn once here.
        for (Map<String, Object> m : offers) seedImage(str(m, "image"));
        for (Map<String, Object> m : messages) seedImage(str(m, "image"));
        for (Map<String, Object> m : events) seedImage(str(m, "logo"));
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // Load every class now: a build's "clean" may delete the class folder while this runs.
        for (String c : new String[] {"Json", "Backend$Reply", "Backend$Upload"}) Class.forName(c);
        Path seedFile = Path.of(args.length > 0 ? args[0] : "stubs/backend/seed.json");
        String keyStore = args.length > 1 ? args[1] : "stubs/backend/keystore.jks";
        @SuppressWarnings("unchecked")
        Backend backend = new Backend((Map<String, Object>) Json.parse(Files.readString(seedFile)));

        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpServer http;
        HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (IOException e) {
            System.err.println("backend: cannot bind 127.0.0.1:80 and 127.0.0.1:443: " + e.getMessage());
            System.exit(1);
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", backend::handle);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
        System.out.println("backend: listening on http://127.0.0.1:80 and https://127.0.0.1:443");
    }

    // ---- HTTP plumbing ----

    record Reply(int code, String type, byte[] body) {}

    record Upload(String filename, byte[] bytes) {}

    void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Upload file = null;
            if (type.startsWith("multipart/form-data")) {
                file = multipart(body, type.substring(type.indexOf("boundary=") + 9).trim(), q);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                reply = route(ex.getRequestURI().getPath(), q, file);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, obj("error", true, "message", "stand-in failed: " + e));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI()
                + " -> " + reply.code);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * Parts as the app writes them ("--*****" CRLF, headers, CRLF, value, CRLF ... "--*****--"). Text
     * fields go into q; they are read as ISO-8859-1, the inverse of the app's DataOutputStream.writeBytes.
     */
    static Upload multipart(byte[] body, String boundary, Map<String, String> q) {
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Upload file = null;
        int at = indexOf(all, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 2 > all.length || (all[start] == '-' && all[start + 1] == '-')) break;
            start += 2; // CRLF after the boundary
            int next = indexOf(all, delim, start);
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(all, start, headEnd - start, StandardCharsets.ISO_8859_1);
            byte[] value = Arrays.copyOfRange(all, headEnd + 4, next);
            Matcher name = NAME.matcher(head), filename = FILENAME.matcher(head);
            if (filename.find()) file = new Upload(filename.group(1), value);
            else if (name.find()) q.put(name.group(1), new String(value, StandardCharsets.ISO_8859_1));
            at = next;
        }
        return file;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * No API key or token is checked on any path here, while Google's web services answer
     * REQUEST_DENIED without a valid key and Eventbrite's API rejects calls that carry no token.
     */
    Reply route(String path, Map<String, String> q, Upload file) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        if (p.endsWith("/place/nearbysearch/json")) return nearby(q);
        if (p.endsWith("/place/details/json")) return details(q);
        if (p.endsWith("/place/photo")) return photo(q);
        if (p.endsWith("/events/search")) return events(q);
        int slash = p.lastIndexOf('/');
        String last = p.substring(slash + 1);
        if (p.substring(0, Math.max(slash, 0)).endsWith("/uploads")) return upload(last);
        switch (last) {
            case "categories.php": return ok(obj("error", false, "message", "Categories found", "feed",
                    map(categories, c -> obj("catid", str(c, "catid"), "category_name", str(c, "category_name"),
                            "category_keyword", str(c, "category_keyword")))));
            case "signup.php": return signup(q);
            case "login.php": return login(q);
            case "profile.php": return profile(q);
            case "notifications.php": return notifications(q);
            case "claimed_business.php": return ok(obj("error", false, "feed",
                    map(filter(claims, c -> num(c, "status") == 1), c -> obj("placeid", str(c, "placeid")))));
            case "add_business.php": return addBusiness(q);
            case "businesses.php": return businesses(q, false);
            case "chat_businesses.php": return businesses(q, true);
            case "offers.php": return offers(q);
            case "add_offer.php": return addOffer(q, file);
            case "delete_offer.php": return deleteOffer(q);
            case "favorites.php": return favorites(q);
            case "favorite.php": return favorite(q);
            case "chat_users.php": return chatUsers(q);
            case "chat_messages.php": return chatMessages(q);
            case "send_notification.php": return send(q, null);
            case "send_image.php": return file == null || file.bytes.length == 0 ? fail("No image received") : send(q, file);
            default: return json(404, obj("error", true, "message", "No such path: " + path));
        }
    }

    // ---- accounts ----

    Map<String, Object> user(String key, String value) {
        for (Map<String, Object> u : users) if (str(u, key).equalsIgnoreCase(value)) return u;
        return null;
    }

    static Map<String, Object> userFeed(Map<String, Object> u) {
        return obj("userid", str(u, "userid"), "name", str(u, "name"), "phone", str(u, "phone"),
                "email", str(u, "email"), "nstatus", str(u, "nstatus"));
    }

    Reply signup(Map<String, String> q) {
        String email = arg(q, "email"), password = arg(q, "password");
        if (email.isEmpty() || password.isEmpty() || arg(q, "name").isEmpty()) return fail("Name, e-mail and password are needed");
        if (user("email", email) != null) return fail("This e-mail is already registered");
        Map<String, Object> u = obj("userid", nextId(users, "userid"), "name", arg(q, "name"), "phone", arg(q, "phone"),
                "email", email, "password", password, "nstatus", "1", "deviceid", arg(q, "deviceid"));
        users.add(u);
        return ok(obj("error", false, "message", "Registered successfully", "feed", userFeed(u)));
    }

    Reply login(Map<String, String> q) {
        Map<String, Object> u = user("email", arg(q, "email"));
        if (u == null || !str(u, "password").equals(arg(q, "password"))) return fail("Wrong e-mail or password");
        if (!arg(q, "deviceid").isEmpty()) u.put("deviceid", arg(q, "deviceid"));
        return ok(obj("error", false, "message", "Logged in", "feed", userFeed(u)));
    }

    Reply profile(Map<String, String> q) {
        Map<String, Object> u = user("userid", arg(q, "userid"));
        if (u == null) return fail("Unknown user");
        String email = arg(q, "email");
        Map<String, Object> other = email.isEmpty() ? null : user("email", email);
        if (other != null && other != u) return fail("This e-mail is already registered");
        for (String k : new String[] {"name", "phone", "email", "password", "deviceid"}) {
            if (!arg(q, k).isEmpty()) u.put(k, arg(q, k));
        }
        return ok(obj("error", false, "message", "Profile updated",
                "feed", obj("name", str(u, "name"), "phone", str(u, "phone"), "email", str(u, "email"))));
    }

    Reply notifications(Map<String, String> q) {
        Map<String, Object> u = user("userid", arg(q, "userid"));
        if (u == null) return fail("Unknown user");
        String on = Set.of("1", "true").contains(arg(q, "nstatus")) ? "1" : "0";
        u.put("nstatus", on);
        return ok(obj("error", false, "message", on.equals("1") ? "Notifications turned on" : "Notifications turned off",
                "feed", obj("nstatus", on)));
    }

    // ---- claims and offers ----

    Reply addBusiness(Map<String, String> q) {
        String placeId = arg(q, "placeid");
        if (placeId.isEmpty()) return fail("No business given");
        if (user("userid", arg(q, "userid")) == null) return fail("Please log in to claim a business");
        if (!filter(claims, c -> str(c, "placeid").equals(placeId)).isEmpty()) return fail("This business is already claimed");
        claims.add(obj("placeid", placeId, "userid", arg(q, "userid"), "catid", arg(q, "catid"),
                "business_name", arg(q, "business_name"), "address", arg(q, "address"), "status", 0L));
        return ok(obj("error", false, "message", "Your claim is sent; it shows once it is verified"));
    }

    /** The user's claims; with onlyChats, those whose business has messages. */
    Reply businesses(Map<String, String> q, boolean onlyChats) {
        List<Map<String, Object>> mine = filter(claims, c -> str(c, "userid").equals(arg(q, "userid"))
                && (!onlyChats || messages.stream().anyMatch(m -> str(m, "placeid").equals(str(c, "placeid")))));
        if (mine.isEmpty()) {
            return ok(obj("error", true, "message", obj("text", onlyChats ? "No chats yet" : "No business claimed yet")));
        }
        return ok(obj("error", false, "feed", map(mine, c -> obj("business_name", str(c, "business_name"),
                "address", str(c, "address"), "status", num(c, "status"), "placeid", str(c, "placeid")))));
    }

    Reply offers(Map<String, String> q) {
        List<Map<String, Object>> found = filter(offers, o -> str(o, "place_id").equals(arg(q, "placeid")));
        if (found.isEmpty()) return fail("No offers yet");
        found.sort(Comparator.comparingLong((Map<String, Object> o) -> Long.parseLong(str(o, "ofid"))).reversed());
        return ok(obj("error", false, "feed", map(found, o -> obj("ofid", str(o, "ofid"), "place_id", str(o, "place_id"),
                "description", str(o, "description"), "image", imageUrl(str(o, "image")), "create_date", str(o, "create_date")))));
    }

    Reply addOffer(Map<String, String> q, Upload file) {
        if (arg(q, "placeid").isEmpty()) return fail("No business given");
        String image = file == null || file.bytes.length == 0 ? "" : store(file);
        offers.add(obj("ofid", nextId(offers, "ofid"), "place_id", arg(q, "placeid"), "userid", arg(q, "userId"),
                "description", arg(q, "description"), "image", image, "create_date", now()));
        return ok(obj("error", false, "message", "Offer posted"));
    }

    Reply deleteOffer(Map<String, String> q) {
        return offers.removeIf(o -> str(o, "ofid").equals(arg(q, "ofid")))
                ? ok(obj("error", false, "message", "Offer deleted")) : fail("No such offer");
    }

    // ---- favorites ----

    Reply favorites(Map<String, String> q) {
        List<Map<String, Object>> mine = filter(favorites, f -> str(f, "userid").equals(arg(q, "userid")));
        if (mine.isEmpty()) return fail("No favorites yet");
        return ok(obj("error", false, "feed", map(mine, f -> obj("place_id", str(f, "place_id"),
                "title", str(f, "title"), "address", str(f, "address")))));
    }

    Reply favorite(Map<String, String> q) {
        String userId = arg(q, "userid"), placeId = arg(q, "placeid");
        if (userId.isEmpty() || placeId.isEmpty()) return fail("User and place are needed");
        boolean had = favorites.removeIf(f -> str(f, "userid").equals(userId) && str(f, "place_id").equals(placeId));
        if (!arg(q, "status").equals("1")) {
            return had ? ok(obj("error", false, "message", "Removed from favorites")) : fail("Not in favorites");
        }
        favorites.add(obj("userid", userId, "place_id", placeId, "title", arg(q, "name"), "address", arg(q, "address")));
        return ok(obj("error", false, "message", "Added to favorites"));
    }

    // ---- chat ----

    /** Users who wrote to the business, latest conversation first, with each one's last message. */
    Reply chatUsers(Map<String, String> q) {
        Map<String, Map<String, Object>> last = new LinkedHashMap<>();
        for (Map<String, Object> m : filter(messages, m -> str(m, "placeid").equals(arg(q, "placeid")))) {
            last.remove(str(m, "uid"));
            last.put(str(m, "uid"), m);
        }
        if (last.isEmpty()) return ok(obj("error", true));
        List<Map<String, Object>> feed = new ArrayList<>();
        last.forEach((uid, m) -> {
            Map<String, Object> u = user("userid", uid);
            String text = switch (str(m, "mytype")) { case "img" -> "Image"; case "map" -> "Location"; default -> str(m, "message"); };
            feed.add(0, obj("uid", uid, "name", u == null ? "User " + uid : str(u, "name"), "msg", text));
        });
        return ok(obj("error", false, "feed", feed));
    }

    Reply chatMessages(Map<String, String> q) {
        List<Map<String, Object>> chat = filter(messages, m -> str(m, "placeid").equals(arg(q, "placeid"))
                && str(m, "uid").equals(arg(q, "uid")));
        if (chat.isEmpty()) return ok(obj("error", true));
        return ok(obj("error", false, "feed", map(chat, m -> obj("mytype", str(m, "mytype"),
                "image", imageUrl(str(m, "image")), "thumb", imageUrl(str(m, "image")),
                "latitude", str(m, "latitude"), "longitude", str(m, "longitude"), "message", str(m, "message"),
                "utype", str(m, "utype"), "create_date", str(m, "create_date")))));
    }

    /** A business (utype b) writes from its place id to a user id; a user (u) from a user id to a place id. */
    Reply send(Map<String, String> q, Upload file) {
        String utype = arg(q, "utype");
        if (!utype.equals("u") && !utype.equals("b")) return fail("utype must be u or b");
        String placeId = arg(q, utype.equals("b") ? "from" : "to"), uid = arg(q, utype.equals("b") ? "to" : "from");
        if (placeId.isEmpty() || uid.isEmpty()) return fail("Sender and receiver are needed");
        Map<String, Object> m = obj("placeid", placeId, "uid", uid, "utype", utype, "mytype", "text",
                "message", "", "image", "", "latitude", "", "longitude", "", "create_date", now());
        if (file != null) {
            m.put("mytype", "img");
            m.put("image", store(file));
        } else if (!arg(q, "msg").isEmpty()) {
            m.put("message", arg(q, "msg"));
        } else {
            try {
                Double.parseDouble(arg(q, "lat"));
                Double.parseDouble(arg(q, "long"));
            } catch (NumberFormatException e) {
                return fail("Nothing to send");
            }
            m.put("mytype", "map");
            m.put("latitude", arg(q, "lat"));
            m.put("longitude", arg(q, "long"));
        }
        messages.add(m);
        return ok(obj("error", false, "message", "Message sent"));
    }

    // ---- images ----

    String store(Upload file) {
        String base = file.filename.substring(Math.max(file.filename.lastIndexOf('/'), file.filename.lastIndexOf('\\')) + 1)
                .replaceAll("[^A-Za-z0-9._-]", "_");
        String name = "u" + (++uploadSeq) + "_" + (base.isEmpty() ? "image" : base);
        uploads.put(name, file.bytes);
        return name;
    }

    void seedImage(String name) {
        if (!name.isEmpty()) uploads.put(name, png(name, 320, 200));
    }

    static String imageUrl(String name) {
        return name.isEmpty() ? "" : UPLOADS + name;
    }

    Reply upload(String name) {
        byte[] bytes = uploads.get(name);
        if (bytes == null) return json(404, obj("error", true, "message", "No such upload"));
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = switch (ext) {
            case "png" -> "image/png"; case "jpg", "jpeg" -> "image/jpeg"; case "gif" -> "image/gif";
            case "webp" -> "image/webp"; default -> "application/octet-stream";
        };
        return new Reply(200, type, bytes);
    }

    /** A solid card with a darker disc, its colour taken from the text, so each image differs. */
    static byte[] png(String text, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor((text.hashCode() & 0xffff) / 65535f, 0.55f, 0.9f);
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.darker());
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- Google Places ----

    Reply nearby(Map<String, String> q) {
        String location = arg(q, "location"), radius = arg(q, "radius"), types = arg(q, "types"), from = "0";
        Map<String, Object> invalid = obj("status", "INVALID_REQUEST", "results", List.of());
        if (!arg(q, "pagetoken").isEmpty()) {
            String[] t;
            try {
                t = new String(Base64.getUrlDecoder().decode(arg(q, "pagetoken")), StandardCharsets.UTF_8).split("\n", -1);
            } catch (IllegalArgumentException e) {
                return ok(invalid);
            }
            if (t.length != 4) return ok(invalid);
            location = t[0];
            radius = t[1];
            types = t[2];
            from = t[3];
        }
        double lat, lng, r;
        int offset;
        try {
            offset = Math.max(0, Integer.parseInt(from));
            String[] ll = location.split(",");
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
            r = Double.parseDouble(radius);
        } catch (RuntimeException e) {
            return ok(invalid);
        }
        Set<String> wanted = new HashSet<>();
        for (String t : types.split("\\|")) if (!t.isBlank()) wanted.add(t.trim());
        List<Map<String, Object>> hits = filter(places, p -> distance(lat, lng, dbl(p, "lat"), dbl(p, "lng")) <= r
                && (wanted.isEmpty() || ((List<?>) p.get("types")).stream().anyMatch(wanted::contains)));
        // Hits are ordered by distance from the given point in this stub, while Google's Nearby
        // Search ranks by prominence unless rankby=distance is asked for, so the order from the
        // real service can differ.
        hits.sort(Comparator.comparingDouble(p -> distance(lat, lng, dbl(p, "lat"), dbl(p, "lng"))));
        // Paging here has no end: every further 20 hits yield another next_page_token, while
        // Google stops after 60 results in three pages. The token here also works at once, while
        // Google's token needs a short wait before it becomes valid.
        List<Map<String, Object>> page = hits.subList(Math.min(offset, hits.size()), Math.min(offset + 20, hits.size()));
        // Google's replies also carry an html_attributions array, which this stub leaves out, and
        // each result here holds only name, vicinity, place_id, types and geometry, without fields
        // such as rating or photos that Google adds when it has them.
        Map<String, Object> reply = obj("status", hits.isEmpty() ? "ZERO_RESULTS" : "OK",
                "results", map(page, p -> obj("name", str(p, "name"), "vicinity", str(p, "vicinity"),
                        "place_id", str(p, "place_id"), "types", p.get("types"), "geometry", geometry(p))));
        if (offset + 20 < hits.size()) {
            String token = location + "\n" + radius + "\n" + types + "\n" + (offset + 20);
            reply.put("next_page_token", Base64.getUrlEncoder().withoutPadding().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        }
        return ok(reply);
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static Map<String, Object> geometry(Map<String, Object> p) {
        return obj("location", obj("lat", dbl(p, "lat"), "lng", dbl(p, "lng")));
    }

    Reply details(Map<String, String> q) {
        Map<String, Object> p = place("place_id", arg(q, "placeid"));
        if (p == null) return ok(obj("status", "NOT_FOUND"));
        Map<String, Object> result = obj("place_id", str(p, "place_id"), "name", str(p, "name"),
                "formatted_address", str(p, "address"), "vicinity", str(p, "vicinity"), "geometry", geometry(p));
        if (!str(p, "phone").isEmpty()) result.put("formatted_phone_number", str(p, "phone"));
        if (!str(p, "website").isEmpty()) result.put("website", str(p, "website"));
        if (!str(p, "hours").isEmpty()) {
            List<String> week = new ArrayList<>();
            // Every weekday gets the same hours text here, while Google lists each day's own
            // opening hours.
            for (String day : DAYS) week.add(day + ": " + str(p, "hours"));
            result.put("opening_hours", obj("weekday_text", week));
        }
        if (!str(p, "photo").isEmpty()) result.put("photos", List.of(obj("photo_reference", str(p, "photo"))));
        return ok(obj("status", "OK", "result", result));
    }

    Reply photo(Map<String, String> q) {
        Map<String, Object> p = place("photo", arg(q, "photoreference"));
        if (p == null) return json(404, obj("status", "INVALID_REQUEST"));
        // Without a usable maxwidth this stub falls back to 400 pixels, while Google's Place Photo
        // rejects a request that has neither maxwidth nor maxheight. Google also answers with a
        // redirect to the image and keeps the photo's own aspect ratio. Here the PNG is the body
        // of a 200 reply and is always 3/4 as high as it is wide.
        int w = 400;
        try {
            w = Math.max(16, Math.min(1600, Integer.parseInt(arg(q, "maxwidth"))));
        } catch (NumberFormatException e) {
            // no or bad maxwidth: keep 400
        }
        return new Reply(200, "image/png", png(str(p, "photo"), w, w * 3 / 4));
    }

    Map<String, Object> place(String key, String value) {
        if (value.isEmpty()) return null;
        for (Map<String, Object> p : places) if (str(p, key).equals(value)) return p;
        return null;
    }

    // ---- Eventbrite ----

    Reply events(Map<String, String> q) {
        // Here q must equal an event's city, ignoring case. In Eventbrite's event search, q is a
        // free-text keyword and the location goes in other parameters. The reply here also has no
        // pagination object.
        List<Map<String, Object>> found = filter(events, e -> str(e, "city").equalsIgnoreCase(arg(q, "q").trim()));
        found.sort(Comparator.comparing(e -> str(e, "start")));
        return ok(obj("events", map(found, e -> obj("name", obj("text", str(e, "name")), "url", str(e, "url"),
                "start", obj("local", str(e, "start")),
                "logo", str(e, "logo").isEmpty() ? null : obj("url", imageUrl(str(e, "logo")))))));
    }

    // ---- small helpers ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> seed, String key) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object o : (List<Object>) seed.getOrDefault(key, List.of())) l.add((Map<String, Object>) o);
        return l;
    }

    static List<Map<String, Object>> filter(List<Map<String, Object>> l, java.util.function.Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : l) if (keep.test(m)) out.add(m);
        return out;
    }

    static List<Object> map(List<Map<String, Object>> l, java.util.function.Function<Map<String, Object>, Object> f) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : l) out.add(f.apply(m));
        return out;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v.toString();
    }

    static long num(Map<String, Object> m, String k) {
        return Long.parseLong(str(m, k));
    }

    static double dbl(Map<String, Object> m, String k) {
        return Double.parseDouble(str(m, k));
    }

    static String arg(Map<String, String> q, String k) {
        return q.getOrDefault(k, "");
    }

    static String nextId(List<Map<String, Object>> l, String key) {
        long max = 0;
        for (Map<String, Object> m : l) max = Math.max(max, Long.parseLong(str(m, key)));
        return String.valueOf(max + 1);
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    static Reply ok(Map<String, Object> body) {
        return json(200, body);
    }

    static Reply fail(String message) {
        return ok(obj("error", true, "message", message));
    }

    static Reply json(int code, Map<String, Object> body) {
        return new Reply(code, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }
}
