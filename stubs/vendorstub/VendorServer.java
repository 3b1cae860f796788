/*
 * STAND-IN, not the vendor's code: a plain stand-in for the SDK vendor's servers
 * (www.sdkvendor.example, www.game-sdk.example, api.game-sdk.example, stats.game-sdk.example),
 * used by the tests and the example. It listens on 127.0.0.1, port 443 (HTTPS, with the key that
 * the build makes in target/stub-tls.p12, which is also the client's trust store) and port 80, and
 * the JVM's hosts file (stubs/hosts) points the vendor's names at it. Each answer is computed from
 * the request and the stand-in's own state: the accounts it registered, the sessions it issued and
 * the devices it recorded. Every request is kept in {@link #received}.
 */
package vendorstub;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class VendorServer extends Dispatcher {

    private static VendorServer instance;

    /** Every request received: its parameters (query and form body), with "_path" and "_host". */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    private final Map<String, String> accounts = new LinkedHashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private final Set<String> devices = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private String lastAccount;
    private int refreshes;
    private MockResponse nextFault;

    /** Starts the stand-in once for this JVM and returns it. */
    public static synchronized VendorServer start() throws Exception {
        if (instance == null) {
            VendorServer server = new VendorServer();
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            MockWebServer https = new MockWebServer();
            https.useHttps(ssl.getSocketFactory(), false);
            https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            https.setDispatcher(server);
            https.start(InetAddress.getByName("127.0.0.1"), 443);
            MockWebServer http = new MockWebServer();
            http.setDispatcher(server);
            http.start(InetAddress.getByName("127.0.0.1"), 80);
            instance = server;
        }
        return instance;
    }

    /** The next request is answered with this HTTP status. */
    public synchronized void failNext(int status) {
        nextFault = new MockResponse().setResponseCode(status).setBody("stand-in fault " + status);
    }

    /** The next request gets no answer, so the client's read times out. */
    public synchronized void stallNext() {
        nextFault = new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
    }

    /** While set, every request is received and then dropped without an answer, as when the network is down. */
    public volatile boolean down;

    /** The last request received on this path, or null. */
    public Map<String, String> last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).get("_path").equals(path)) {
                return received.get(i);
            }
        }
        return null;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        Map<String, String> p = params(request);
        received.add(p);
        if (down) {
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        }
        if (nextFault != null) {
            MockResponse fault = nextFault;
            nextFault = null;
            return fault;
        }
        try {
            Object reply = answer(p);
            return reply == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setBody(reply instanceof String ? (String) reply : new Gson().toJson(reply));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private Object answer(Map<String, String> p) throws Exception {
        String action = p.getOrDefault("do", "");
        String appid = p.get("appid");
        switch (p.get("_path")) {
            case "/api/backup_domain_v2.php":
                if (!action.equals("login") || !"1".equals(p.get("json"))) {
                    return reply(0, "unknown request");
                }
                refreshes++;
                Map<String, Object> lists = new LinkedHashMap<>();
                for (String name : Arrays.asList("apisdk", "pay", "gdtapi", "www", "msdk", "userlg")) {
                    lists.put(name, Arrays.asList("https://" + name + "-" + refreshes + ".mirror-stub.example",
                            "https://" + name + ".sdkvendor.example"));
                }
                return reply(1, "ok", "lists", lists);
            case "/api/h5/sdk.php":
                switch (action) {
                    case "update":
                        return reply(1, "ok", "version", p.get("version"), "key", newPrivateKey());
                    case "getprivkey":
                        return reply(1, "ok", "pri_k2", newPrivateKey());
                    case "fastreg":
                        lastAccount = "gs" + appid + "_" + (accounts.size() + 1);
                        accounts.put(lastAccount, randomHex(6));
                        return reply(1, "ok", "uname", lastAccount, "pwd", accounts.get(lastAccount));
                    case "":
                        return login(p.get("_host"));
                    case "setFcm":
                        return sessions.contains(p.get("phpsessid"))
                                ? reply(1, "ok", "truename", p.get("truename"), "idcard", p.get("idcard"))
                                : reply(0, "not logged in");
                    case "bbsUrl":
                        return reply(1, "ok", "url", "https://bbs.game-sdk.example/forum.php?appid=" + appid);
                    case "device":
                        devices.add(p.get("IMEI"));
                        return String.valueOf(devices.size());
                    default:
                        return reply(0, "unknown do " + action);
                }
            case "/api/mobile/sdk_passport.php":
                switch (action) {
                    case "news":
                        return reply(1, "ok", "img", "https://www.game-sdk.example/news/" + appid + ".png",
                                "url", "https://www.game-sdk.example/news.php?appid=" + appid + "&device_id=" + p.get("device_id"));
                    case "notice_read":
                        return reply(1, "ok", "notice_id", p.get("notice_id"));
                    case "get_gamecode":
                        return reply(1, "ok", "code", md5(appid + p.get("hd") + p.get("userid")).substring(0, 10).toUpperCase());
                    case "gamelist":
                        List<String> games = new ArrayList<>();
                        for (int i = 1; i <= 3; i++) {
                            games.add("https://www.game-sdk.example/download/" + appid + "-" + i + ".apk");
                        }
                        return reply(1, "ok", "list", games);
                    default:
                        return reply(0, "unknown do " + action);
                }
            case "/log/sdklog.php":
            case "/log/sdkErrorLog.php":
            case "/index.html":
                return reply(1, "recorded " + received.size());
            default:
                return null;
        }
    }

    /** The login result of the last account registered, with a new session. */
    private Object login(String host) {
        if (lastAccount == null) {
            return reply(0, "no account");
        }
        String session = randomHex(16);
        sessions.add(session);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("UIType", String.valueOf(accounts.size()));
        config.put("game_env", "stand-in");
        Map<String, Object> force = new LinkedHashMap<>();
        force.put("reg", 1);
        force.put("login", sessions.size());
        return reply(1, "ok", "uid", String.valueOf(accounts.size()), "uname", lastAccount, "sessionid", session,
                "config", config, "is_force", force, "curr_domain", host);
    }

    private static Map<String, Object> reply(int ret, String msg, Object... fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", ret);
        m.put("msg", msg);
        for (int i = 0; i < fields.length; i += 2) {
            m.put((String) fields[i], fields[i + 1]);
        }
        return m;
    }

    private static Map<String, String> params(RecordedRequest request) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("_path", request.getRequestUrl().encodedPath());
        p.put("_host", request.getHeader("Host"));
        String query = request.getRequestUrl().encodedQuery();
        String body = request.getBody().readString(StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(decode(part.substring(0, eq)), decode(part.substring(eq + 1)));
            }
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private String newPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024, random);
        return Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String md5(String s) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }
}
