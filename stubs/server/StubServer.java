/*
 * Stand-in for: the app's whole backend and the outside services it talks to (main API at
 * api.app.example, config/report at api.service.example, static JSON at data.app.example, the
 * storage token service and Huawei OBS / Aliyun OSS object storage, the LLM gateway, the kdoc/WPS
 * open API, the customer-chat service, web pages, images and fonts). One process, plain JDK
 * (com.sun.net.httpserver), HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with the self-signed
 * keystore made by stubs/build.sh. stubs/hosts maps every host name to 127.0.0.1; requests are
 * routed by their Host header.
 *
 * System properties: stubs.data (data dir, default stubs/data), stubs.keystore (default
 * target/stub.jks, password changeit), stubs.store (objects on disk, default target/stub-store),
 * stubs.http.port / stubs.https.port (default 80 / 443), stubs.log=true (log every request).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final String RUNNING = "stubs.server.running";
    private static StubServer instance;
    static final boolean LOG = Boolean.getBoolean("stubs.log");

    final Path dataDir;
    final Path storeDir;
    final ApiHandlers api;
    final StorageHandler storage;
    final LlmHandler llm;
    final KdocHandler kdoc;
    final WebHandler web;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;
    /** Set when this instance is a view of a server started by another class loader of this JVM. */
    private final Object foreign;

    /** A view of a server already running in this JVM under another class loader (e.g. another Robolectric sandbox). */
    private StubServer(Object foreign) {
        this.foreign = foreign;
        dataDir = storeDir = null;
        api = null;
        storage = null;
        llm = null;
        kdoc = null;
        web = null;
    }

    private StubServer() throws Exception {
        foreign = null;
        dataDir = Paths.get(System.getProperty("stubs.data", "stubs/data")).toAbsolutePath();
        storeDir = Paths.get(System.getProperty("stubs.store", "target/stub-store")).toAbsolutePath();
        Files.createDirectories(storeDir);
        api = new ApiHandlers(this);
        storage = new StorageHandler(this);
        llm = new LlmHandler();
        kdoc = new KdocHandler(this);
        web = new WebHandler(this);
    }

    /** Starts the server once per JVM; later calls return the running instance. */
    public static synchronized StubServer start() {
        if (instance != null && (instance.foreign == null || System.getProperties().get(RUNNING) == instance.foreign)) return instance;
        instance = null;
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(RUNNING);
            if (running != null) return instance = new StubServer(running);
            StubServer s = null;
            try {
                s = new StubServer();
                s.listen();
                System.getProperties().put(RUNNING, s);
                return instance = s;
            } catch (Exception e) {
                if (s != null) s.stop();
                throw new IllegalStateException("stub server failed to start: " + e, e);
            }
        }
    }

    /** The running instance, or null. */
    public static synchronized StubServer get() {
        return instance;
    }

    public synchronized void stop() {
        if (foreign != null) call("stop");
        System.getProperties().remove(RUNNING, foreign != null ? foreign : this);
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        synchronized (StubServer.class) {
            if (instance == this) instance = null;
        }
    }

    /** Stops the running instance, if any. */
    public static synchronized void shutdown() {
        if (instance != null) instance.stop();
    }

    private void listen() throws Exception {
        // stubs.bind: another loopback address (127.0.0.N), with a hosts file mapping to it, lets two
        // runs on one machine each have their own server.
        InetAddress lo = InetAddress.getByName(System.getProperty("stubs.bind", "127.0.0.1"));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("stubs.http.port", 80)), 64);
        http.createContext("/", x -> handle(x, false));
        http.setExecutor(pool);

        https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stubs.https.port", 443)), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", x -> handle(x, true));
        https.setExecutor(pool);
        http.start();
        https.start();
        System.out.println("[stub] server on http://" + lo.getHostAddress() + ":" + http.getAddress().getPort()
                + " and https://" + lo.getHostAddress() + ":" + https.getAddress().getPort() + ", data " + dataDir + ", store " + storeDir);
    }

    private static SSLContext sslContext() throws Exception {
        char[] pw = "changeit".toCharArray();
        Path ks = Paths.get(System.getProperty("stubs.keystore", "target/stub.jks")).toAbsolutePath();
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(ks.toFile())) {
            store.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange hx, boolean secure) {
        Ex ex = null;
        try {
            ex = new Ex(hx, secure);
            route(ex);
            if (!ex.sent()) ex.json(Ex.map("stateCode", 40004, "msg", "no such endpoint: " + ex.path));
            if (LOG) System.out.println("[stub] " + ex.method + " " + (secure ? "https://" : "http://") + ex.host + hx.getRequestURI());
        } catch (Throwable t) {
            System.out.println("[stub] error on " + hx.getRequestMethod() + " " + hx.getRequestURI() + ": " + t);
            if (LOG) t.printStackTrace(System.out);
            try {
                if (ex != null && !ex.sent()) ex.text(500, "text/plain", "stub server error: " + t);
            } catch (Exception ignored) {
            } finally {
                hx.close();
            }
        }
    }

    private void route(Ex ex) throws Exception {
        String h = ex.host;
        if (storage.handle(ex)) return;
        if (h.equals("api.llm-gateway.example") || h.equals("api.generate.example")) {
            llm.handle(ex);
            return;
        }
        if (h.endsWith("kdoc.example")) {
            kdoc.handle(ex);
            return;
        }
        if (h.equals("api.customer.example")) {
            web.customer(ex);
            return;
        }
        if (api.handle(ex)) return;
        if (h.startsWith("api.")) return; // unknown API path: the JSON 40004 reply of handle()
        web.handle(ex);
    }

    Path data(String name) {
        return dataDir.resolve(name);
    }

    // ---- for code in the test tree (package stubs.server); no HTTP endpoint reaches these ----

    /** The server running in this JVM (possibly an instance of another class loader's StubServer), or null. */
    static Object running() {
        return System.getProperties().get(RUNNING);
    }

    /** The API handlers (users, sessions, orders) of this instance; null for a view of another loader's server. */
    ApiHandlers api() {
        return api;
    }

    /** The last SMS code generated for a mobile number, or null. */
    String lastSmsCode(String mobile) {
        return foreign != null ? (String) call("lastSmsCode", mobile) : api.lastSmsCode(mobile);
    }

    private Object call(String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            java.lang.reflect.Method m = foreign.getClass().getDeclaredMethod(method, types);
            m.setAccessible(true);
            return m.invoke(foreign, (Object[]) args);
        } catch (Exception e) {
            throw new IllegalStateException("stub server call " + method + " failed: " + e, e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
