/*
 * Stand-in (stubs/) for three outside HTTPS services that cannot be had here: the tow driver app's
 * server (https://tow.example, the same server as TOW_SERVER https://tow-server.example), its
 * update feed (https://updates.example) and the radar geolocation API (POST <base>/v2/geolocation
 * ?key=... with X-App-Id). One in-memory HttpsServer on 127.0.0.1:443 serves them all; every reply
 * is computed from the requests and the state they built.
 *
 * stubs/stub-tls.p12 (PKCS12, password changeit) holds the key entry "tow-stub" and the same
 * certificate as the trusted entry "tow-stub-trust", so it is the server's key store and the
 * clients' trust store. Made with:
 *   keytool -genkeypair -alias tow-stub -keyalg EC -groupname secp256r1 -sigalg SHA256withECDSA
 *     -validity 36500 -dname "CN=tow.example" -ext "SAN=dns:tow.example,dns:tow-server.example,
 *     dns:updates.example,dns:radar.example,dns:localhost" -keystore stubs/stub-tls.p12
 *     -storetype PKCS12 -storepass changeit -keypass changeit
 *   keytool -exportcert -rfc -alias tow-stub -keystore stubs/stub-tls.p12 -storepass changeit > /tmp/stub.pem
 *   keytool -importcert -noprompt -alias tow-stub-trust -file /tmp/stub.pem -keystore stubs/stub-tls.p12 -storepass changeit
 * Clients: -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/stub-tls.p12
 * -Djavax.net.ssl.trustStorePassword=changeit. Update feed, read on each request:
 * -Dstub.update.apk (default stubs/update.apk when present, else no release),
 * -Dstub.update.versionCode (default 7), -Dstub.update.versionName (default 0.4.1).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TowStubServer {
    /** The seeded driver; the phone +79130000001 also logs in. */
    public static final String LOGIN = "tomsk-driver", PASSWORD = "evakuator-2024";
    /** The one key the radar endpoint accepts. */
    public static final String RADAR_KEY = "radar-stub-key";
    static final String PACKAGE = "ru.lorromex.towdriver";
    /** The app's stage order (towStages). */
    static final List<String> STAGES = List.of("accepted", "enroute", "arrived", "loaded", "transporting", "at_destination", "delivered");
    static final Pattern ORDER = Pattern.compile("tow/orders/(\\d+)/(accept|stage|messages|customer-messages)");
    static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    /** What geo/* searches: name (null for a plain address), label, lat, lon. */
    static final String[][] PLACES = {
        {null, "Томск, проспект Ленина, 10", "56.4805", "84.9453"},
        {null, "Томск, проспект Ленина, 36", "56.4697", "84.9481"},
        {null, "Томск, проспект Кирова, 36", "56.4637", "84.9610"},
        {null, "Томск, улица Фрунзе, 120", "56.4720", "85.0060"},
        {null, "Томск, Иркутский тракт, 51", "56.4870", "85.0170"},
        {null, "Томск, улица Учебная, 39", "56.4545", "84.9680"},
        {null, "Томск, Комсомольский проспект, 13", "56.4780", "84.9900"},
        {null, "Томск, улица Красноармейская, 101", "56.4600", "84.9700"},
        {null, "Томск, улица Нахимова, 8", "56.4660", "84.9800"},
        {null, "Томск, Московский тракт, 2", "56.4740", "84.9650"},
        {"Томский государственный университет", "Томск, проспект Ленина, 36", "56.4697", "84.9481"},
        {"Торговый центр Изумрудный город", "Томск, Комсомольский проспект, 13", "56.4780", "84.9900"},
        {"Автосервис на Нахимова", "Томск, улица Нахимова, 8", "56.4660", "84.9800"},
        {"Специализированная стоянка", "Томск, Иркутский тракт, 51", "56.4870", "85.0170"},
    };
    /** Radar beacons, "wifi:<mac>" or "cell:<networkType>:<cellID>": latitude, longitude, radius in metres. */
    static final Map<String, double[]> BEACONS = Map.of(
        "wifi:02:00:00:00:70:01", new double[] {56.4697, 84.9481, 40},
        "wifi:02:00:00:00:70:02", new double[] {56.4702, 84.9490, 40},
        "wifi:02:00:00:00:70:03", new double[] {56.4690, 84.9470, 40},
        "cell:LTE:20971521", new double[] {56.4700, 84.9500, 1200},
        "cell:GSM:31001", new double[] {56.4650, 84.9600, 3000});

    private static TowStubServer running;
    private final SecureRandom random = new SecureRandom();
    /**
     * All accounts, orders, sessions, location tickets and push devices live only in these maps
     * for the life of the JVM, and nothing is written to disk, so every new JVM starts again from
     * the data that reset() seeds.
     */
    private final Map<Integer, JSONObject> drivers = new TreeMap<>(), orders = new TreeMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, JSONObject> devices = new TreeMap<>();
    private int nextDriver, nextMessage;

    /** A location-only token's driver and end. */
    record Ticket(int driver, Instant until) {}

    static final class Http extends RuntimeException {
        final int status;
        Http(int status, String detail) { super(detail); this.status = status; }
    }

    /** Starts the server once per JVM and returns the running one. */
    public static synchronized TowStubServer start() throws Exception {
        if (running != null) return running;
        TowStubServer stub = new TowStubServer();
        stub.reset();
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/stub-tls.p12")) { store.load(in, password); }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = null;
        // One JVM at a time holds the port; another one waits for it, five minutes at most.
        for (int tries = 0; server == null; tries++) {
            try { server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0); }
            catch (java.net.BindException e) { if (tries >= 300) throw e; Thread.sleep(1000); }
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "tow-stub"); t.setDaemon(true); return t; }));
        server.createContext("/", stub::handle);
        // Started from a daemon thread, so the dispatcher thread is a daemon too and never keeps a
        // finished JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return running = stub;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server on 127.0.0.1:443, driver " + LOGIN + " / " + PASSWORD);
        Thread.currentThread().join();
    }

    /** Drops all state and seeds it again. */
    public synchronized void reset() throws Exception {
        drivers.clear(); orders.clear(); tokens.clear(); tickets.clear(); devices.clear(); nextDriver = 1; nextMessage = 1;
        JSONObject me = driver("+79130000001", "Иван Петров", PASSWORD, "ГАЗ Next эвакуатор", "Т100ОМ70", 3500, "platform")
            .put("login", LOGIN).put("paid_kopecks", 100_000);
        order(100, "Томск, Московский тракт, 2", "Томск, проспект Ленина, 36", "Hyundai Solaris", "М555ММ70", "", 150_000, "+79135556677", false)
            .put("status", "done").put("stage", "delivered").put("courier_id", me.get("id")).put("version", 8);
        order(101, "Томск, проспект Ленина, 10", "Томск, улица Фрунзе, 120", "BMW 5 серии", "А123АА70", "Не заводится, колёса свободны.", 250_000, "+79131112233", true);
        order(102, "Томск, проспект Кирова, 36", "Томск, Иркутский тракт, 51", "Kia Rio", "В456ВВ70", "После ДТП, колесо заблокировано.", 320_000, "+79132223344", false);
        order(103, "Томск, улица Учебная, 39", "Томск, Комсомольский проспект, 13", "Lada Vesta", "Е789ЕЕ70", "Разряжен аккумулятор.", 180_000, "+79133334455", true);
        order(104, "Томск, улица Красноармейская, 101", "Томск, улица Нахимова, 8", "Toyota Camry", "К321КК70", "Заклинило руль, нужна платформа.", 290_000, "+79134445566", true)
            .put("courier_id", me.get("id")).getJSONArray("messages").put(message(null, "Клиент ждёт у шлагбаума, ключи у охраны.", ""));
    }

    /** The board that tow/board gives the driver with this login, or null. */
    public synchronized JSONObject board(String login) throws Exception {
        for (JSONObject d : drivers.values()) if (d.getString("login").equals(login)) return board(d);
        return null;
    }

    /** Registered push devices by device_id: token, user_id, subscription_id. */
    public synchronized JSONObject pushDevices() throws JSONException {
        JSONObject out = new JSONObject();
        for (var e : devices.entrySet()) out.put(e.getKey(), copy(e.getValue(), "token", "user_id", "subscription_id"));
        return out;
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getRawPath(), method = x.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/apps/")) apk(x, path);
            else if (method.equals("POST") && path.endsWith("/v2/geolocation")) radar(x);
            else {
                JSONObject body = json(x), reply;
                synchronized (this) { reply = route(x, method, path.replaceFirst("^/api/v1/", ""), body); }
                send(x, 200, reply);
            }
        } catch (Http e) {
            send(x, e.status, "{\"detail\":" + JSONObject.quote(e.getMessage()) + "}");
        } catch (JSONException | IllegalArgumentException e) {
            send(x, 400, "{\"detail\":" + JSONObject.quote("Неверный запрос: " + e.getMessage()) + "}");
        } catch (Exception e) {
            send(x, 500, "{\"detail\":" + JSONObject.quote(e.toString()) + "}");
        } finally {
            x.close();
        }
    }

    private JSONObject route(HttpExchange x, String method, String p, JSONObject body) throws Exception {
        Matcher m = ORDER.matcher(p);
        if (m.matches()) return order(method, auth(x), Integer.parseInt(m.group(1)), m.group(2), body);
        if (method.equals("GET") && p.startsWith("mobile/releases/")) return release(p.substring(16));
        switch (method + " " + p) {
            case "POST tow/auth/login": return login(body);
            case "POST tow/auth/register": return register(body);
            case "POST tow/auth/logout": auth(x); tokens.remove(bearer(x)); return obj("logged_out", true);
            case "POST tow/device/claim": return obj("user_id", auth(x).get("id"), "claimed", true);
            case "GET tow/board": return board(auth(x));
            case "POST tow/profile": case "PUT tow/profile": {
                JSONObject d = auth(x), next = obj("vehicle_name", body.getString("vehicle_name").trim(),
                    "plate", body.getString("plate").trim(), "capacity_kg", body.getInt("capacity_kg"), "equipment", body.getString("equipment"));
                version(d, body);
                for (String key : List.of("vehicle_name", "plate", "capacity_kg", "equipment")) d.put(key, next.get(key));
                return profile(d);
            }
            case "POST tow/availability": {
                JSONObject d = auth(x);
                boolean online = body.getBoolean("online");
                return profile(version(d, body).put("online", online));
            }
            // The map key is the fixed string stub-map-key unless the system property stub.mapKey
            // is set, and nothing else in this server checks or issues it per driver.
            case "GET geo/config": auth(x); return obj("map_key", System.getProperty("stub.mapKey", "stub-map-key"));
            case "GET geo/suggest": case "GET geo/places": auth(x); return search(query(x).getOrDefault("q", ""), p.endsWith("places"));
            case "GET geo/resolve": auth(x); return resolve(query(x).getOrDefault("origin", ""), query(x).getOrDefault("destination", ""));
            case "POST location/session": {
                String token = token();
                tickets.put(token, new Ticket(auth(x).getInt("id"), Instant.now().plusSeconds(12 * 3600)));
                return obj("location_token", token, "expires_in", 12 * 3600);
            }
            case "DELETE location/session": {
                int driver = ticket(x).driver();
                tickets.remove(bearer(x));
                boolean left = tickets.values().stream().anyMatch(t -> t.driver() == driver);
                drivers.get(driver).put("sharing", left);
                return obj("sharing", left);
            }
            case "PUT location/session/point": return point(drivers.get(ticket(x).driver()), body);
            case "PUT location/me": return point(auth(x), body);
            case "DELETE location/me": auth(x).put("sharing", false); return obj("sharing", false);
            case "GET earnings/me": {
                JSONObject d = auth(x);
                long[] sums = totals(d);
                return obj("earned_kopecks", sums[0], "paid_kopecks", d.getLong("paid_kopecks"),
                    "balance_kopecks", sums[0] - d.getLong("paid_kopecks"), "completed_orders", sums[2]);
            }
            case "POST push/devices": {
                JSONObject old = devices.get(body.getString("device_id"));
                if (old != null && !old.getString("secret").equals(body.getString("secret"))) throw new Http(403, "Неверный секрет устройства");
                // A known device renews its token with its secret alone, as the app's token refresh has no session.
                Object user = old != null && bearer(x).isEmpty() ? old.get("user_id") : auth(x).get("id");
                String subscription = token();
                devices.put(body.getString("device_id"), obj("secret", body.getString("secret"), "token", body.getString("token"),
                    "user_id", user, "subscription_id", subscription));
                return obj("subscription_id", subscription);
            }
            case "POST push/unregister": {
                JSONObject old = devices.get(body.getString("device_id"));
                if (old == null || !old.getString("secret").equals(body.getString("secret"))) throw new Http(403, "Неизвестное устройство");
                if (!old.getString("subscription_id").equals(body.getString("subscription_id"))) throw new Http(404, "Подписка не найдена");
                devices.remove(body.getString("device_id"));
                return obj("subscription_id", old.get("subscription_id"), "active", false);
            }
            default: throw new Http(404, "Не найдено: " + method + " " + p);
        }
    }

    private JSONObject login(JSONObject body) throws Exception {
        String login = body.getString("login").trim(), digits = login.replaceAll("\\D", "");
        for (JSONObject d : drivers.values()) {
            boolean named = d.getString("login").equalsIgnoreCase(login) || digits.length() == 11 && d.getString("phone").equals(digits);
            if (named && d.getString("password").equals(sha(body.getString("password")))) return auth(d);
        }
        throw new Http(401, "Неверный логин или пароль");
    }

    /** A repeated request_key answers for the driver it made; a known phone is refused. */
    private JSONObject register(JSONObject body) throws Exception {
        String key = body.getString("request_key"), phone = body.getString("phone").replaceAll("\\D", "");
        for (JSONObject d : drivers.values()) {
            if (key.equals(d.opt("request_key"))) return auth(d);
            if (d.getString("phone").equals(phone)) throw new Http(409, "Телефон уже зарегистрирован");
        }
        if (phone.length() != 11) throw new Http(422, "В телефоне должно быть 11 цифр");
        if (body.getString("password").trim().length() < 12) throw new Http(422, "Пароль короче 12 символов");
        return auth(driver(phone, body.getString("name").trim(), body.getString("password"), body.getString("vehicle_name").trim(),
            body.getString("plate").trim(), body.getInt("capacity_kg"), body.getString("equipment")).put("request_key", key));
    }

    private JSONObject driver(String phone, String name, String password, String vehicle, String plate, int capacity, String equipment)
            throws Exception {
        String digits = phone.replaceAll("\\D", "");
        JSONObject d = obj("id", nextDriver++, "login", "+" + digits, "phone", digits, "name", name, "password", sha(password),
            "vehicle_name", vehicle, "plate", plate, "capacity_kg", capacity, "equipment", equipment, "online", false, "version", 1,
            "paid_kopecks", 0, "sharing", false);
        drivers.put(d.getInt("id"), d);
        return d;
    }

    private JSONObject auth(JSONObject d) throws Exception {
        String token = token();
        tokens.put(token, d.getInt("id"));
        return obj("access_token", token, "user", copy(d, "id", "login", "name").put("role", "driver").put("service_kind", "tow"));
    }

    private JSONObject auth(HttpExchange x) {
        Integer id = tokens.get(bearer(x));
        if (id == null) throw new Http(401, "Требуется вход");
        return drivers.get(id);
    }

    private Ticket ticket(HttpExchange x) {
        Ticket t = tickets.get(bearer(x));
        if (t == null || t.until().isBefore(Instant.now())) throw new Http(401, "Сессия передачи координат закончилась");
        return t;
    }

    private static String bearer(HttpExchange x) {
        String header = x.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    private static JSONObject version(JSONObject d, JSONObject body) throws Exception {
        if (body.getInt("expected_version") != d.getInt("version")) throw new Http(409, "Профиль изменился, обновите данные");
        return d.put("version", d.getInt("version") + 1);
    }

    /** The driver's own orders of any status and the free new ones. */
    private JSONObject board(JSONObject d) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject o : orders.values()) if (mine(o, d) || o.isNull("courier_id") && o.getString("status").equals("new")) list.put(view(o, d));
        JSONObject board = obj("profile", profile(d), "orders", list);
        return d.has("latitude") ? board.put("position", position(d)) : board;
    }

    private JSONObject profile(JSONObject d) throws Exception {
        long[] sums = totals(d);
        return copy(d, "name", "vehicle_name", "plate", "capacity_kg", "equipment", "online", "version", "paid_kopecks")
            .put("available_kopecks", sums[0] - d.getLong("paid_kopecks")).put("pending_kopecks", sums[1]);
    }

    /** The driver's kopecks on done orders and on orders in progress, and the count of done orders. */
    private long[] totals(JSONObject d) throws Exception {
        long[] sums = new long[3];
        for (JSONObject o : orders.values()) {
            int kind = List.of("done", "in_progress").indexOf(o.getString("status"));
            if (mine(o, d) && kind >= 0) sums[kind] += o.getLong("courier_kopecks");
            if (mine(o, d) && kind == 0) sums[2]++;
        }
        return sums;
    }

    private static boolean mine(JSONObject o, JSONObject d) throws Exception {
        return !o.isNull("courier_id") && o.getInt("courier_id") == d.getInt("id");
    }

    private static JSONObject point(JSONObject d, JSONObject body) throws Exception {
        double lat = body.getDouble("latitude"), lon = body.getDouble("longitude");
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new Http(422, "Координаты вне диапазона");
        d.put("latitude", lat).put("longitude", lon).put("accuracy_m", body.optDouble("accuracy_m", 0))
            .put("captured_at", Instant.parse(body.getString("captured_at")).toString()).put("sharing", true);
        return position(d);
    }

    /** fresh: the driver is sharing and the point was captured within two minutes of now. */
    private static JSONObject position(JSONObject d) throws Exception {
        long age = Instant.parse(d.getString("captured_at")).until(Instant.now(), ChronoUnit.SECONDS);
        return copy(d, "latitude", "longitude", "accuracy_m", "captured_at").put("fresh", d.getBoolean("sharing") && Math.abs(age) <= 120);
    }

    private JSONObject order(int id, String origin, String destination, String vehicle, String plate, String description,
                             long kopecks, String phone, boolean customerChat) throws Exception {
        JSONObject o = obj("id", id, "status", "new", "stage", "new", "courier_id", JSONObject.NULL, "origin", origin,
            "destination", destination, "vehicle_name", vehicle, "vehicle_plate", plate, "description", description,
            "courier_kopecks", kopecks, "version", 1, "pickup", copy(place(origin), "latitude", "longitude"),
            "customer_phone", phone, "customer_chat", customerChat, "messages", new JSONArray(), "customer-messages", new JSONArray());
        orders.put(id, o);
        return o;
    }

    /** An order as this driver sees it: the customer's phone and chat only on the driver's own orders. */
    private static JSONObject view(JSONObject o, JSONObject d) throws Exception {
        return copy(o, "id", "status", "stage", "courier_id", "origin", "destination", "vehicle_name", "vehicle_plate",
                "description", "courier_kopecks", "version", "pickup")
            .put("phone", mine(o, d) ? o.get("customer_phone") : JSONObject.NULL)
            .put("customer_chat_available", mine(o, d) && o.getBoolean("customer_chat"));
    }

    private JSONObject order(String method, JSONObject d, int id, String action, JSONObject body) throws Exception {
        JSONObject o = orders.get(id);
        if (o == null) throw new Http(404, "Заказ " + id + " не найден");
        String status = o.getString("status");
        if (action.equals("accept") && method.equals("POST")) {
            if (!status.equals("new") || !o.isNull("courier_id") && !mine(o, d)) throw new Http(409, "Заказ уже взят другим водителем");
            o.put("courier_id", d.get("id")).put("status", "in_progress").put("stage", "accepted").put("version", o.getInt("version") + 1);
            return view(o, d);
        }
        if (!mine(o, d) || action.equals("customer-messages") && !o.getBoolean("customer_chat")) throw new Http(404, "Заказ " + id + " не найден");
        if (action.equals("stage") && method.equals("POST")) {
            if (!status.equals("in_progress")) throw new Http(409, "Заказ не в работе");
            if (body.getInt("expected_version") != o.getInt("version")) throw new Http(409, "Заказ изменился, обновите данные");
            String next = STAGES.get(STAGES.indexOf(o.getString("stage")) + 1);
            if (!next.equals(body.getString("stage"))) throw new Http(409, "Следующий этап: " + next);
            o.put("stage", next).put("version", o.getInt("version") + 1).put("status", next.equals("delivered") ? "done" : status);
            return view(o, d);
        }
        if (!action.endsWith("messages") || !method.equals("GET") && !method.equals("POST")) throw new Http(404, "Не найдено");
        JSONArray thread = o.getJSONArray(action), rows = new JSONArray();
        if (method.equals("POST")) {
            String text = body.getString("body").trim(), key = body.getString("message_key");
            if (text.isEmpty() || text.length() > 2000) throw new Http(422, "Сообщение пустое или длиннее 2000 символов");
            if (!status.equals("new") && !status.equals("in_progress")) throw new Http(409, "Заказ завершён, чат только для чтения");
            boolean repeated = false;
            for (int i = 0; i < thread.length(); i++) repeated |= key.equals(thread.getJSONObject(i).getString("key"));
            if (!repeated) thread.put(message(d.getInt("id"), text, key));
        }
        for (int i = 0; i < thread.length(); i++) {
            JSONObject row = thread.getJSONObject(i);
            rows.put(copy(row, "id", "body", "created_at").put("mine", row.opt("author").equals(d.get("id"))));
        }
        return obj(action.equals("messages") ? "messages" : "items", rows);
    }

    /** A chat row; a null author is the dispatcher or the customer. */
    private JSONObject message(Integer author, String body, String key) throws Exception {
        return obj("id", nextMessage++, "author", author == null ? JSONObject.NULL : author, "body", body, "key", key,
            "created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
    }

    private static JSONObject search(String q, boolean organisations) throws Exception {
        JSONArray items = new JSONArray();
        for (String[] p : PLACES) {
            if ((p[0] != null) == organisations && found(p, q) && items.length() < 10)
                items.put(obj("label", p[1], "name", p[0] != null ? p[0] : p[1].substring(p[1].indexOf(", ") + 2)));
        }
        return obj("items", items);
    }

    /** True when every word of q is in the place's label or name. */
    private static boolean found(String[] p, String q) {
        String text = norm(p[1] + " " + (p[0] == null ? "" : p[0]));
        for (String word : norm(q).split("[\\s,.]+")) if (!text.contains(word)) return false;
        return !q.isBlank();
    }

    private static String norm(String s) {
        return s.toLowerCase(Locale.ROOT).replace('ё', 'е');
    }

    /** The place whose label is the address, else the first that holds all its words; null when none. */
    private static JSONObject place(String address) throws Exception {
        String[] hit = null;
        for (String[] p : PLACES) if (hit == null && norm(p[1]).equals(norm(address.trim()))) hit = p;
        for (String[] p : PLACES) if (hit == null && found(p, address)) hit = p;
        if (hit == null) return null;
        double lat = Double.parseDouble(hit[2]), lon = Double.parseDouble(hit[3]);
        return obj("label", hit[1], "lat", lat, "lon", lon, "latitude", lat, "longitude", lon);
    }

    /** Both points and a straight 16-segment line between them as [lon, lat]; one place twice is a collision. */
    private static JSONObject resolve(String origin, String destination) throws Exception {
        JSONObject a = place(origin), b = place(destination);
        if (a == null || b == null) throw new Http(404, "Адрес не найден: " + (a == null ? origin : destination));
        boolean same = a.getString("label").equals(b.getString("label"));
        JSONArray line = new JSONArray();
        // The route is a straight line of 17 points (i from 0 to 16), not a path along roads, and
        // stays empty when both addresses land on the same row; e.g. from 56.4805, 84.9453 to
        // 56.4720, 85.0060 the point at i = 8 is [84.97565, 56.47625].
        for (int i = 0; i <= 16 && !same; i++) {
            line.put(new JSONArray().put(round(a.getDouble("lon") + (b.getDouble("lon") - a.getDouble("lon")) * i / 16))
                .put(round(a.getDouble("lat") + (b.getDouble("lat") - a.getDouble("lat")) * i / 16)));
        }
        return obj("collision", same, "message", same ? "Адреса подачи и назначения совпадают: " + a.getString("label") : "",
            "a", copy(a, "label", "lat", "lon"), "b", copy(b, "label", "lat", "lon"), "geometry", line);
    }

    private static double round(double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    private static File apkFile() {
        File file = new File(System.getProperty("stub.update.apk", "stubs/update.apk"));
        return file.isFile() ? file : null;
    }

    private static String apkPath() {
        return "/apps/" + PACKAGE + "-" + Long.getLong("stub.update.versionCode", 7) + ".apk";
    }

    /** The release of the configured APK: its size, SHA-256 and the SHA-256 of its v1 signing certificate. */
    private static JSONObject release(String pkg) throws Exception {
        File apk = apkFile();
        if (!pkg.equals(PACKAGE) || apk == null) throw new Http(404, "Нет выпуска для " + pkg);
        MessageDigest signer = MessageDigest.getInstance("SHA-256"), file = MessageDigest.getInstance("SHA-256");
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry block = zip.stream().filter(e -> e.getName().matches("META-INF/[^/]+\\.(RSA|DSA|EC)")).findFirst()
                .orElseThrow(() -> new Http(404, "В APK нет подписи"));
            signer.update(CertificateFactory.getInstance("X.509").generateCertificates(zip.getInputStream(block)).iterator().next().getEncoded());
        }
        try (InputStream in = new FileInputStream(apk)) {
            byte[] buffer = new byte[128 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) file.update(buffer, 0, n);
        }
        return obj("package_name", PACKAGE, "version_code", Long.getLong("stub.update.versionCode", 7),
            "version_name", System.getProperty("stub.update.versionName", "0.4.1"), "size_bytes", apk.length(),
            "sha256", HexFormat.of().formatHex(file.digest()), "certificate_sha256", HexFormat.of().formatHex(signer.digest()),
            "url", "https://updates.example" + apkPath());
    }

    /** The configured APK; "Range: bytes=N-" gives 206 with "Content-Range: bytes N-(size-1)/size". */
    private static void apk(HttpExchange x, String path) throws Exception {
        File apk = apkFile();
        if (apk == null || !path.equals(apkPath())) throw new Http(404, "Файл не найден");
        long size = apk.length(), from = 0;
        Matcher m = RANGE.matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")).trim());
        boolean partial = m.matches();
        if (partial) {
            from = Long.parseLong(m.group(1));
            x.getResponseHeaders().set("Content-Range", from < size ? "bytes " + from + "-" + (size - 1) + "/" + size : "bytes */" + size);
            if (from >= size) { x.sendResponseHeaders(416, -1); return; }
        }
        x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        x.sendResponseHeaders(partial ? 206 : 200, size - from);
        try (RandomAccessFile in = new RandomAccessFile(apk, "r"); OutputStream out = x.getResponseBody()) {
            in.seek(from);
            Channels.newInputStream(in.getChannel()).transferTo(out);
        }
    }

    /**
     * Radar: 403 for another key, 400 without X-App-Id or with a malformed body, 204 when no posted
     * Wi-Fi point or cell is known, else 200 with the known ones' position weighted by signal
     * (10^((dBm+100)/20), a missing strength counting as -80 dBm).
     */
    private static void radar(HttpExchange x) throws Exception {
        if (!RADAR_KEY.equals(query(x).get("key"))) { send(x, 403, radarError(403, "invalid_api_key", "Unknown API key")); return; }
        String app = x.getRequestHeaders().getFirst("X-App-Id");
        if (app == null || app.isBlank()) { send(x, 400, radarError(400, "bad_request", "X-App-Id header is required")); return; }
        double weight = 0, lat = 0, lon = 0, radius = 0;
        try {
            JSONObject request = json(x), network = request.optJSONObject("mobileNetwork");
            JSONArray wifi = request.optJSONArray("wifiAccessPoints"), cells = network == null ? null : network.optJSONArray("cellTowers");
            int wifiCount = wifi == null ? 0 : wifi.length();
            for (int i = 0; i < wifiCount + (cells == null ? 0 : cells.length()); i++) {
                JSONObject seen = i < wifiCount ? wifi.getJSONObject(i) : cells.getJSONObject(i - wifiCount);
                double[] beacon = BEACONS.get(i < wifiCount ? "wifi:" + seen.getString("macAddress").toLowerCase(Locale.ROOT)
                    : "cell:" + seen.getString("networkType") + ":" + seen.getLong("cellID"));
                double dbm = seen.optDouble("signalStrengthDBm", -80), w = Math.pow(10, ((Double.isNaN(dbm) ? -80 : dbm) + 100) / 20);
                if (beacon != null) { weight += w; lat += w * beacon[0]; lon += w * beacon[1]; radius += w * beacon[2]; }
            }
        } catch (JSONException e) {
            send(x, 400, radarError(400, "bad_request", e.getMessage()));
            return;
        }
        if (weight == 0) send(x, 204, null);
        else send(x, 200, obj("state", "geoposition_is_located", "code", 200, "location",
            obj("latitude", round(lat / weight), "longitude", round(lon / weight), "accuracy", Math.round(radius / weight))));
    }

    private static JSONObject radarError(int code, String state, String description) throws Exception {
        return obj("state", state, "code", code, "error", obj("description", description));
    }

    private static JSONObject obj(Object... pairs) throws JSONException {
        JSONObject out = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) out.put((String) pairs[i], pairs[i + 1]);
        return out;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) out.put(key, from.opt(key));
        return out;
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String sha(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> query(HttpExchange x) {
        Map<String, String> out = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return out;
    }

    private static JSONObject json(HttpExchange x) throws IOException, JSONException {
        String text = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? new JSONObject() : new JSONObject(text);
    }

    private static void send(HttpExchange x, int status, Object body) throws IOException {
        if (body == null) { x.sendResponseHeaders(status, -1); return; }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, bytes.length);
        x.getResponseBody().write(bytes);
    }
}
