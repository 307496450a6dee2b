// Stands in for the app's back-end servers (promotion and news feeds, places, about and sign-up pages,
// member login, Sunfairies vouchers and game, push detail, geofence regions, points of interest):
// http on 127.0.0.1:80 and https (TLSv1.2) on 127.0.0.1:443, answering from the JSON and HTML files
// in its folder. Usage: java StubServer <data folder> <PKCS12 key store> <password>

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public class StubServer implements HttpHandler {

    static final int ROWS_PER_PAGE = 3;
    static final int VOUCHERS_PER_PAGE = 10;
    static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // Dates in sunfairies.json may be written relative to the server's start: "now", "now-2d", "now+50m".
    static final Pattern RELATIVE_DATE = Pattern.compile("now(?:([+-]\\d+)([dhm]))?");

    final File dir;
    final JsonArray places, members, pushes, regions, pois, pool, vouchers;
    final Map<String, JsonArray> feeds = new HashMap<String, JsonArray>();
    final Map<String, List<JsonArray>> feedRows = new HashMap<String, List<JsonArray>>();
    int catches;

    StubServer(File dir) throws IOException {
        this.dir = dir;
        places = read("places.json").getAsJsonArray();
        members = read("members.json").getAsJsonArray();
        pushes = read("pushes.json").getAsJsonArray();
        regions = read("regions.json").getAsJsonArray();
        pois = read("pois.json").getAsJsonArray();
        JsonObject sunfairies = read("sunfairies.json").getAsJsonObject();
        pool = sunfairies.getAsJsonArray("pool");
        vouchers = sunfairies.getAsJsonArray("vouchers");
        long start = System.currentTimeMillis();
        for (JsonArray list : new JsonArray[] {pool, vouchers}) {
            for (JsonElement item : list) {
                for (Map.Entry<String, JsonElement> field : item.getAsJsonObject().entrySet()) {
                    Matcher m = RELATIVE_DATE.matcher(field.getValue().getAsString());
                    if (m.matches()) {
                        long offset = m.group(1) == null ? 0 : Long.parseLong(m.group(1))
                                * (m.group(2).equals("d") ? 86400000L : m.group(2).equals("h") ? 3600000L : 60000L);
                        field.setValue(new JsonPrimitive(format(start + offset)));
                    }
                }
            }
        }
        for (String name : new String[] {"promotions", "news"}) {
            JsonArray feed = read(name + ".json").getAsJsonArray();
            // A row is one wide tile (type 3) or two half tiles (type 1) side by side, as the list builders pair them.
            List<JsonArray> rows = new ArrayList<JsonArray>();
            for (JsonElement element : feed) {
                JsonObject item = element.getAsJsonObject();
                item.addProperty("BusinessUnitTitle", businessUnit(item.get("BusinessUnitID").getAsInt()).get("Title").getAsString());
                JsonArray last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
                if (!(tileType(item) == 1 && last != null && last.size() == 1 && tileType(last.get(0)) == 1)) {
                    rows.add(new JsonArray());
                }
                rows.get(rows.size() - 1).add(item);
            }
            for (JsonArray row : rows) {
                if (row.size() == 1 && tileType(row.get(0)) == 1) {
                    throw new IllegalArgumentException(name + ".json: a half tile (TileType 1) without its pair");
                }
            }
            feeds.put(name, feed);
            feedRows.put(name, rows);
        }
    }

    static int tileType(JsonElement item) {
        return item.getAsJsonObject().get("TileType").getAsInt();
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(new File(args[0]));
        // No TLS session is resumed (no tickets here, each session invalidated in handle): after a resumed
        // handshake the app's client (AndroidAsync 1.2.4) never sends its request.
        System.setProperty("jdk.tls.server.enableSessionTicketExtension", "false");
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        final SSLContext ssl = SSLContext.getInstance("TLSv1.2");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = ssl.getDefaultSSLParameters();
                parameters.setProtocols(new String[] {"TLSv1.2"});
                params.setSSLParameters(parameters);
            }
        });
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", stub);
            // A thread per exchange: a connection waiting for its request must not hold up the others.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("Stub server on 127.0.0.1:80 and :443");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (exchange instanceof HttpsExchange) {
            ((HttpsExchange) exchange).getSSLSession().invalidate();
        }
        boolean post = exchange.getRequestMethod().equals("POST");
        Map<String, String> query = new HashMap<String, String>();
        if (exchange.getRequestURI().getRawQuery() != null) {
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
        }
        String[] p = path.split("/", -1);
        for (int i = 0; i < p.length; i++) {
            p[i] = decode(p[i]);
        }
        Object answer = null;
        try {
            if (path.equals("/api/lifestyle/testpromotion") || path.equals("/api/lifestyle/testnews")) {
                answer = page(path.endsWith("promotion") ? "promotions" : "news", number(query.get("pageid")));
            } else if (path.equals("/api/lifestyle/places")) {
                answer = places;
            } else if (path.equals("/api/lifestyle/pushdetail")) {
                answer = push(number(query.get("pushid")));
            } else if (path.equals("/api/geographic/getGeoLocation")) {
                answer = regions();
            } else if (path.equals("/api/lifestyle/POIDetail")) {
                answer = new JsonArray();
                for (JsonElement area : pois) {
                    if (area.getAsJsonObject().get("AreaId").getAsInt() == number(query.get("areaid"))) {
                        answer = area.getAsJsonObject().get("POIs");
                    }
                }
            } else if (p.length == 3 && p[1].equals("device") && new File(dir, p[2] + ".html").isFile()) {
                answer = new File(dir, p[2] + ".html");
            } else if (post && p.length == 5 && path.startsWith("/service/member/authenticate/")) {
                answer = authenticate(p[4]);
            } else if (!post && p[1].equals("service")) {
                answer = new File(dir, "signup.html");
            } else if (p.length == 4 && path.startsWith("/sunfairies-api/vouchers-for-user/")) {
                answer = voucherList(p[3], number(query.get("pageid")));
            } else if (post && p.length == 6 && p[2].equals("redeem-voucher") && p[4].equals("for")) {
                answer = redeem(p[3], p[5]);
            } else if (post && p.length == 8 && p[2].equals("complete-redemption") && p[4].equals("for") && p[6].equals("with")) {
                answer = completeRedemption(p[3], p[5], p[7]);
            } else if (post && p.length == 4 && path.startsWith("/game-api/fairy-caught-by/")) {
                answer = caught(p[3]);
            } else if (p.length == 3 && p[1].equals("images") && p[2].endsWith(".png")) {
                answer = placeholder(p[2].substring(0, p[2].length() - 4));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI()
                + (answer == null ? " -> 404" : ""));
        if (answer == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (answer instanceof File) {
            send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(((File) answer).toPath()));
        } else if (answer instanceof byte[]) {
            send(exchange, 200, "image/png", (byte[]) answer);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonArray page(String feed, int pageId) {
        JsonArray answer = new JsonArray();
        List<JsonArray> rows = feedRows.get(feed);
        for (int row = pageId * ROWS_PER_PAGE; row >= 0 && row < rows.size() && row < (pageId + 1) * ROWS_PER_PAGE; row++) {
            answer.addAll(rows.get(row));
        }
        return answer;
    }

    JsonObject businessUnit(int id) {
        for (JsonElement place : places) {
            for (JsonElement unit : place.getAsJsonObject().getAsJsonArray("businessUnits")) {
                if (unit.getAsJsonObject().get("ID").getAsInt() == id) {
                    return unit.getAsJsonObject();
                }
            }
        }
        throw new IllegalArgumentException("No business unit " + id + " in places.json");
    }

    /** A feed item named as "promotions/ID" or "news/ID", with the fields push and geofence feeds carry. */
    JsonObject feedEntry(String name) {
        String[] feedAndId = name.split("/");
        for (JsonElement item : feeds.get(feedAndId[0])) {
            JsonObject entry = item.getAsJsonObject().deepCopy();
            if (entry.get("ID").getAsString().equals(feedAndId[1])) {
                entry.addProperty("FeedType", feedAndId[0].equals("news") ? "N" : "P");
                entry.addProperty("ShareEnabled", entry.get("ShareURL").getAsString().isEmpty() ? "n" : "y");
                for (String field : new String[] {"Thumbnail1x1", "Thumbnail2x1", "ExternalURL"}) {
                    if (!entry.has(field)) {
                        entry.addProperty(field, "");
                    }
                }
                return entry;
            }
        }
        throw new IllegalArgumentException("No feed item " + name);
    }

    JsonObject push(int pushId) {
        for (JsonElement element : pushes) {
            JsonObject push = element.getAsJsonObject();
            if (push.get("pushID").getAsInt() == pushId) {
                JsonObject item = feedEntry(push.get("feed").getAsString());
                JsonObject answer = new JsonObject();
                answer.addProperty("pushID", pushId);
                answer.add("title", push.get("title"));
                answer.add("message", push.get("message"));
                answer.add("feedID", item.get("ID"));
                answer.add("feedTitle", item.get("Title"));
                answer.add("feedType", item.get("FeedType"));
                for (String field : new String[] {"FullDate", "Description", "BusinessUnitID", "BusinessUnitTitle", "ShareEnabled", "ShareURL", "IsHtml", "CategoryColor"}) {
                    answer.add(field, item.get(field));
                }
                return answer;
            }
        }
        return null;
    }

    JsonArray regions() {
        JsonArray answer = new JsonArray();
        for (JsonElement element : regions) {
            JsonObject region = element.getAsJsonObject().deepCopy();
            JsonArray entries = new JsonArray();
            for (JsonElement name : region.getAsJsonArray("Feeds")) {
                entries.add(feedEntry(name.getAsString()));
            }
            region.add("Feeds", entries);
            answer.add(region);
        }
        return answer;
    }

    JsonObject member(String palsId) {
        for (JsonElement member : members) {
            if (member.getAsJsonObject().get("PalsId").getAsString().equals(palsId)) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject authenticate(String memberId) throws Exception {
        JsonObject member = member(memberId);
        JsonObject answer = new JsonObject();
        answer.addProperty("succeeded", member != null);
        answer.addProperty("message", member != null ? "Login successful." : "Member ID \"" + memberId + "\" is not registered.");
        if (member != null) {
            JsonObject results = member.deepCopy();
            BitMatrix matrix = new QRCodeWriter().encode(memberId, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            results.addProperty("QRData", Base64.getEncoder().encodeToString(png(image)));
            answer.add("results", results);
        }
        return answer;
    }

    static JsonObject sunfairiesAnswer(boolean succeeded, String message, JsonElement results) {
        JsonObject answer = new JsonObject();
        answer.addProperty("IsSucceeded", succeeded);
        answer.addProperty("Message", message);
        answer.add("Results", results == null ? JsonNull.INSTANCE : results);
        return answer;
    }

    JsonObject voucherTemplate(int voucherId) {
        for (JsonElement item : pool) {
            JsonObject template = item.getAsJsonObject();
            if (template.get("Type").getAsString().equals("Voucher") && template.get("VoucherId").getAsInt() == voucherId) {
                return template;
            }
        }
        throw new IllegalArgumentException("No voucher " + voucherId + " in the pool");
    }

    /**
     * Status: 3 redeemed; 2 redemption started (its window may have ended); 1 expired;
     * -1 starts later today, -2 starts on a later day; 0 redeemable.
     */
    int status(JsonObject voucher) throws Exception {
        Date now = new Date();
        if (voucher.get("HasRedeemed").getAsString().equals("1")) {
            return 3;
        } else if (voucher.has("StartRedeemDateTime")) {
            return 2;
        } else if (DATE.parse(voucher.get("ExpiryDateTime").getAsString()).before(now)) {
            return 1;
        }
        String start = voucherTemplate(voucher.get("VoucherId").getAsInt()).get("StartDateTime").getAsString();
        if (DATE.parse(start).after(now)) {
            return start.substring(0, 10).equals(format(now.getTime()).substring(0, 10)) ? -1 : -2;
        }
        return 0;
    }

    /** A member's voucher as the app reads it: its template's fields, its own, and its computed state. */
    JsonObject shown(JsonObject voucher) throws Exception {
        JsonObject answer = voucherTemplate(voucher.get("VoucherId").getAsInt()).deepCopy();
        answer.remove("Passcode");
        for (Map.Entry<String, JsonElement> field : voucher.entrySet()) {
            if (!field.getKey().equals("PalsId")) {
                answer.add(field.getKey(), field.getValue());
            }
        }
        answer.add("DateAdded", voucher.get("CaughtDateTime"));
        answer.add("AssignmentDateTime", voucher.get("CaughtDateTime"));
        int displayOrder = 1;
        for (int i = 0; vouchers.get(i) != voucher; i++) {
            displayOrder += vouchers.get(i).getAsJsonObject().get("PalsId").equals(voucher.get("PalsId")) ? 1 : 0;
        }
        answer.addProperty("DisplayOrder", displayOrder);
        for (String field : new String[] {"StartRedeemDateTime", "EndRedeemDateTime"}) {
            if (!voucher.has(field)) {
                answer.add(field, JsonNull.INSTANCE);
            }
        }
        int status = status(voucher);
        boolean windowEnded = status == 2 && DATE.parse(voucher.get("EndRedeemDateTime").getAsString()).before(new Date());
        answer.addProperty("Status", Integer.toString(status));
        answer.addProperty("HasExpired", status == 1 || windowEnded ? "1" : "0");
        return answer;
    }

    /** A page (from 0) of the member's vouchers. */
    JsonObject voucherList(String palsId, int pageId) throws Exception {
        if (member(palsId) == null) {
            return sunfairiesAnswer(false, "Member not found.", null);
        }
        JsonArray results = new JsonArray();
        int index = 0;
        for (JsonElement voucher : vouchers) {
            if (voucher.getAsJsonObject().get("PalsId").getAsString().equals(palsId) && index++ / VOUCHERS_PER_PAGE == pageId) {
                results.add(shown(voucher.getAsJsonObject()));
            }
        }
        return sunfairiesAnswer(true, results.size() + " voucher(s).", results);
    }

    JsonObject ownedVoucher(String id, String palsId) {
        for (JsonElement voucher : vouchers) {
            JsonObject v = voucher.getAsJsonObject();
            if (v.get("Id").getAsString().equals(id) && v.get("PalsId").getAsString().equals(palsId)) {
                return v;
            }
        }
        return null;
    }

    /** Starts the voucher's redemption window (RedemptionLifespan minutes). */
    JsonObject redeem(String id, String palsId) throws Exception {
        JsonObject voucher = ownedVoucher(id, palsId);
        if (voucher == null) {
            return sunfairiesAnswer(false, "Voucher not found.", null);
        }
        int status = status(voucher);
        if (status != 0) {
            return sunfairiesAnswer(false, status == 3 ? "This voucher has already been redeemed."
                    : status == 2 ? "The redemption of this voucher has already started."
                    : status == 1 ? "This voucher has expired." : "This voucher cannot be redeemed yet.", null);
        }
        long now = System.currentTimeMillis();
        int minutes = voucherTemplate(voucher.get("VoucherId").getAsInt()).get("RedemptionLifespan").getAsInt();
        voucher.addProperty("StartRedeemDateTime", format(now));
        voucher.addProperty("EndRedeemDateTime", format(now + minutes * 60000L));
        voucher.addProperty("DateModified", format(now));
        return sunfairiesAnswer(true, "Redemption started.", shown(voucher));
    }

    /** Marks the voucher redeemed when the merchant's passcode is right and its window is open. */
    JsonObject completeRedemption(String id, String palsId, String passcode) throws Exception {
        JsonObject voucher = ownedVoucher(id, palsId);
        if (voucher == null) {
            return sunfairiesAnswer(false, "Voucher not found.", null);
        }
        int status = status(voucher);
        if (status != 2) {
            return sunfairiesAnswer(false, status == 3 ? "This voucher has already been redeemed." : "The redemption of this voucher has not started.", null);
        } else if (DATE.parse(voucher.get("EndRedeemDateTime").getAsString()).before(new Date())) {
            return sunfairiesAnswer(false, "The redemption time of this voucher has ended.", null);
        } else if (!voucherTemplate(voucher.get("VoucherId").getAsInt()).get("Passcode").getAsString().equals(passcode)) {
            return sunfairiesAnswer(false, "The passcode is not valid for this voucher.", null);
        }
        voucher.addProperty("HasRedeemed", "1");
        voucher.addProperty("DateModified", format(System.currentTimeMillis()));
        return sunfairiesAnswer(true, "Voucher redeemed.", shown(voucher));
    }

    /** The next running item of the pool, in turn; a voucher is added to the member's vouchers. */
    JsonObject caught(String palsId) throws Exception {
        if (member(palsId) == null) {
            return sunfairiesAnswer(false, "Member not found.", null);
        }
        Date now = new Date();
        for (int tries = 0; tries < pool.size(); tries++) {
            JsonObject item = pool.get(catches++ % pool.size()).getAsJsonObject();
            if (DATE.parse(item.get("StartDateTime").getAsString()).after(now) || DATE.parse(item.get("EndDateTime").getAsString()).before(now)) {
                continue;
            } else if (item.get("Type").getAsString().equals("Greeting")) {
                return sunfairiesAnswer(true, "You caught a greeting.", item);
            }
            int id = 0;
            for (JsonElement voucher : vouchers) {
                id = Math.max(id, voucher.getAsJsonObject().get("Id").getAsInt());
            }
            JsonObject voucher = new JsonObject();
            voucher.addProperty("Id", id + 1);
            voucher.addProperty("PalsId", palsId);
            voucher.add("VoucherId", item.get("VoucherId"));
            voucher.addProperty("CaughtDateTime", format(now.getTime()));
            voucher.addProperty("DateModified", format(now.getTime()));
            voucher.addProperty("ExpiryDateTime", format(now.getTime() + item.get("CaughtVoucherLifespan").getAsInt() * 86400000L));
            voucher.addProperty("HasRedeemed", "0");
            vouchers.add(voucher);
            return sunfairiesAnswer(true, "You caught a voucher.", shown(voucher));
        }
        return sunfairiesAnswer(false, "No Sunfairies are out right now.", null);
    }

    /** A solid placeholder image whose colour follows its name; names ending in "-wide" are twice as wide. */
    static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(name.endsWith("-wide") ? 400 : 200, 200, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65536f, 0.5f, 0.7f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        return png(image);
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String format(long time) {
        return DATE.format(new Date(time));
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String decode(String text) throws IOException {
        return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
    }

    JsonElement read(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
