// Stand-in for the SDK's account and payment API server. It listens on 127.0.0.1 at the port of the app's API_URL
// string resource and answers every request in the {"e": code, "r": ...} shape (e 0 = success, otherwise r is the
// message). It keeps in memory: the config settings (public config, including the URLs it hands out, all pointing at
// itself), accounts with their access tokens and Kul xu wallets, and a log of the received requests (requests). HMAC
// signatures are not checked. Start it in the app's JVM with ApiServer.start("http://127.0.0.1:18765/") (the API_URL
// value); tests may change config before the app asks for it and call reset() between tests.
package standin.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    /** Kul xu credited for each accepted phone card. */
    public static final int CARD_KUL = 100000;
    /** packageID, iap_pid, kul, from, knb, to */
    private static final Object[][] PACKAGES = {
            {"pack1", "com.elvovex.fs2017_yn.pack1", 10000, "Kul", "100", "KNB"},
            {"pack2", "com.elvovex.fs2017_yn.pack2", 50000, "Kul", "550", "KNB"},
            {"pack3", "com.elvovex.fs2017_yn.pack3", 200000, "Kul", "2400", "KNB"}};
    private static final String[][] TELCOS = {{"VTT", "Viettel"}, {"VMS", "Mobifone"}, {"VNP", "Vinaphone"},
            {"VTC", "VTC Online"}, {"FPT", "Gate"}, {"MGC", "Mega Card"}};
    /** config key, path, page title (pages only) */
    private static final String[][] ROUTES = {
            {"URLLogin", "api/user/login"}, {"URLRegister", "api/user/register"},
            {"URLRegisterQuick", "api/user/register-quick"}, {"URLGetUserToken", "api/user/by-token"},
            {"URLLogoutToken", "api/user/logout"}, {"URLLostPassword", "api/user/lost-password"},
            {"GoogleURLAccessToken", "api/user/login-google"}, {"URLGetWallet", "api/wallet"},
            {"URLCardTypeList", "api/card-types"}, {"URLKulXuList", "api/package/list"},
            {"URLTransferPackageToGame", "api/package/buy"}, {"URLTransferToGame", "api/package/transfer"},
            {"URLPaymentTelco", "api/telco"}, {"URLInfoIAP", "api/iap/key"}, {"URLIAPCreateTrans", "api/iap/create"},
            {"URLIAPChargeToGame", "api/iap/charge"}, {"URLLoginGameLog", "api/game-log"},
            {"URLListGame", "page/games", "Games"}, {"URLListEvent", "page/events", "Events"},
            {"URLUserUpdateInfo", "page/user/update", "Update account"},
            {"URLUserChangePassword", "page/user/password", "Change password"},
            {"URLUserSetup", "page/user/setup", "Account setup"}, {"URLPaymentBank", "page/pay/bank", "Bank payment"},
            {"URLPaymentMomo", "page/pay/momo", "Momo payment"}, {"URLPaymentRateList", "page/pay/rates", "Rate list"}};
    private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();

    /** One received request: its path below API_URL and its query and form parameters. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private static class Account {
        final int id;
        final String name;
        final String password;
        int kul;

        Account(int id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final String url;
    public final Map<String, Object> config = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    /** The IAP key pair; its public half is what URLInfoIAP answers. */
    public final KeyPair iapKey;
    private final int port;
    private final String basePath;
    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private int lastId;

    public static synchronized ApiServer start(String apiUrl) {
        URI uri = URI.create(apiUrl);
        ApiServer s = RUNNING.get(uri.getPort());
        if (s == null || System.getProperties().get(s.key()) != s.server) { // stopped by another sandbox
            s = new ApiServer(apiUrl, uri);
            RUNNING.put(s.port, s);
        }
        return s;
    }

    private ApiServer(String apiUrl, URI uri) {
        url = apiUrl.endsWith("/") ? apiUrl : apiUrl + "/";
        port = uri.getPort();
        basePath = URI.create(url).getPath();
        // A server left by another class loader (another Robolectric sandbox) holds the port: stop it.
        Object old = System.getProperties().get(key());
        if (old instanceof HttpServer) ((HttpServer) old).stop(0);
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            iapKey = g.generateKeyPair();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        reset();
        server.createContext("/", this::handle);
        server.start();
        System.getProperties().put(key(), server);
    }

    private String key() {
        return "standin.api.server." + port;
    }

    /** Forgets accounts, tokens and the request log, and restores the config defaults. */
    public synchronized void reset() {
        accounts.clear();
        tokens.clear();
        requests.clear();
        lastId = 1000;
        synchronized (config) {
            config.clear();
            for (String[] route : ROUTES) config.put(route[0], url + route[1]);
            config.put("Facebook", Collections.singletonMap("FBURLAccessToken", url + "api/user/login-facebook"));
            config.put("TouchConfig", "2");
            config.put("IsForceUpdate", 0);
            config.put("StatusPayment", 15);
            config.put("PKGBlackList", "");
            // null: no key-hash check (under Robolectric the app has no signatures to hash)
            config.put("HashKeyHack", null);
            config.put("HotLine", "19001234");
            config.put("EmailContact", "support@example.com");
            config.put("FBGroup", "https://www.facebook.com/groups/example.game");
            config.put("FBFanpage", "https://www.facebook.com/example.game");
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("FBShare", "https://www.facebook.com/example.game");
            event.put("FBInvite", "https://fb.me/example.game");
            event.put("FBInviteImage", url + "page/events/invite.jpg");
            config.put("FacebookEvent", event);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith(basePath)) path = path.substring(basePath.length());
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        requests.add(new Request(path, p));
        Object body;
        try {
            body = answer(path, p);
        } catch (Refused e) {
            body = reply(e.code, e.getMessage());
        } catch (RuntimeException e) {
            body = reply(500, String.valueOf(e));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body instanceof String ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Object answer(String path, Map<String, String> p) {
        if (path.startsWith("page/")) return page(path, p);
        switch (path) {
            case "api/config":
                synchronized (config) {
                    return reply(0, new JSONObject(config));
                }
            case "api/user/login": {
                Account a = accounts.get(p.get("UserName"));
                if (a == null || a.password == null) throw new Refused(103, "This account does not exist");
                if (!a.password.equalsIgnoreCase(p.get("Password"))) throw new Refused(104, "Wrong password");
                return reply(0, login(a));
            }
            case "api/user/register": {
                String name = p.get("UserName"), password = p.get("Password");
                if (empty(name) || empty(password)) throw new Refused(101, "User name and password are required");
                if (accounts.containsKey(name)) throw new Refused(105, "The user name " + name + " is already taken");
                return reply(0, login(newAccount(name, password)));
            }
            case "api/user/register-quick": {
                String password = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
                JSONObject r = login(newAccount("guest" + (lastId + 1), md5(password)));
                return reply(0, put(r, "Password", password));
            }
            case "api/user/login-facebook":
                return reply(0, login(social("fb", p.get("FacebookID"))));
            case "api/user/login-google":
                return reply(0, login(social("gg", p.get("GoogleID"))));
            case "api/user/lost-password": {
                Account a = accounts.get(p.get("UserName"));
                if (a == null || a.password == null) throw new Refused(103, "This account does not exist");
                return reply(0, "A new password has been sent to the email of " + a.name);
            }
            case "api/user/by-token":
                return reply(0, user(account(p), p.get("AccessToken")));
            case "api/user/logout":
                account(p);
                tokens.remove(p.get("AccessToken"));
                return reply(0, "Logged out");
            case "api/wallet":
                return reply(0, obj("KulXu", String.valueOf(account(p).kul)));
            case "api/card-types": {
                JSONArray r = new JSONArray();
                for (String[] t : TELCOS) r.put(obj("Code", t[0], "Label", t[1]));
                return reply(0, r);
            }
            case "api/package/list": {
                account(p);
                JSONArray r = new JSONArray();
                for (Object[] k : PACKAGES) r.put(obj("packageID", k[0], "iap_pid", k[1], "kul", k[2], "from", k[3], "knb", k[4], "to", k[5]));
                return reply(0, r);
            }
            case "api/package/buy": {
                Account a = account(p);
                Object[] k = pack(p.get("Package"));
                debit(a, (Integer) k[2]);
                return reply(0, obj("OrderID", p.get("OrderID"), "Package", k[0], "KulXu", String.valueOf(a.kul)));
            }
            case "api/package/transfer": {
                Account a = account(p);
                int coin;
                try {
                    coin = Integer.parseInt(p.get("CCoin"));
                } catch (NumberFormatException e) {
                    throw new Refused(101, "Invalid amount");
                }
                debit(a, coin);
                return reply(0, obj("OrderID", p.get("OrderID"), "CCoin", coin, "KulXu", String.valueOf(a.kul)));
            }
            case "api/telco": {
                Account a = account(p);
                String telco = p.get("Telco"), serial = p.get("DataSerial"), code = p.get("DataCode");
                boolean known = false;
                for (String[] t : TELCOS) known |= t[0].equals(telco);
                if (!known) throw new Refused(109, "Unknown card type");
                if (serial == null || !serial.matches("[A-Za-z0-9]{6,20}") || code == null || !code.matches("[0-9]{6,20}"))
                    throw new Refused(108, "Invalid card serial or code");
                a.kul += CARD_KUL;
                return reply(0, "Card accepted: +" + CARD_KUL + " Kul xu");
            }
            case "api/iap/key":
                account(p);
                return reply(0, Base64.getEncoder().encodeToString(iapKey.getPublic().getEncoded()));
            case "api/iap/create":
                account(p);
                pack(p.get("Package"));
                return reply(0, obj("TransactionID", "T" + UUID.randomUUID().toString().replace("-", "")));
            case "api/iap/charge":
                account(p);
                return reply(0, obj("OrderID", p.get("OrderID"), "Package", pack(p.get("Package"))[0],
                        "TransactionID", p.get("TransactionID"), "OrderIDIAP", p.get("OrderIDIAP")));
            case "api/game-log":
                account(p);
                return reply(0, "OK");
            default:
                // the push-click report goes to whatever extAPI the push named
                if (p.containsKey("keyInfo")) return reply(0, "OK");
                throw new Refused(404, "Unknown API: " + path);
        }
    }

    private String page(String path, Map<String, String> p) {
        String title = path;
        for (String[] route : ROUTES) if (route.length > 2 && route[1].equals(path)) title = route[2];
        StringBuilder b = new StringBuilder("<html><head><title>").append(html(title))
                .append("</title></head><body><h1>").append(html(title)).append("</h1><ul>");
        for (Map.Entry<String, String> e : p.entrySet())
            b.append("<li>").append(html(e.getKey())).append(" = ").append(html(e.getValue())).append("</li>");
        return b.append("</ul></body></html>").toString();
    }

    private Account newAccount(String name, String password) {
        Account a = new Account(++lastId, name, password);
        accounts.put(name, a);
        return a;
    }

    private Account social(String prefix, String id) {
        if (empty(id)) throw new Refused(101, "Missing account id");
        Account a = accounts.get(prefix + id);
        return a != null ? a : newAccount(prefix + id, null);
    }

    private Account account(Map<String, String> p) {
        Account a = tokens.get(p.get("AccessToken"));
        if (a == null) throw new Refused(102, "Your session has expired, please log in again");
        return a;
    }

    private static Object[] pack(String id) {
        for (Object[] k : PACKAGES) if (k[0].equals(id)) return k;
        throw new Refused(107, "Unknown package " + id);
    }

    private static void debit(Account a, int kul) {
        if (kul <= 0) throw new Refused(101, "Invalid amount");
        if (a.kul < kul) throw new Refused(106, "Not enough Kul xu: " + a.kul + " in the wallet, " + kul + " needed");
        a.kul -= kul;
    }

    private JSONObject login(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return user(a, token);
    }

    private static JSONObject user(Account a, String token) {
        return obj("UserID", a.id, "UserName", a.name, "AccessToken", token);
    }

    private static JSONObject reply(int e, Object r) {
        return obj("e", e, "r", r);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject put(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (empty(s)) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
