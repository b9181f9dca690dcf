// Plain stand-in for the app's backend: one HTTP (80) and HTTPS (443) server on 127.0.0.1 for every host the app names.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers each request with the handler registered for its host and longest matching path prefix.
 * Paths are relative to the project directory. {@link #spawn()} starts it once a JVM; its threads are daemons.
 */
public final class StubServer {

    static final Path DATA = Paths.get("stubs/server/data");
    static final Path SERVICES = Paths.get("src/main/assets/servers.json");
    static final String IP = "127.0.0.1";
    static final Path KEYSTORE = Paths.get("target/stub-server.jks");
    static final Path HOSTS = Paths.get("stubs/hosts");
    static final String PASSWORD = "changeit";
    // Hosts the app's code names itself; the services list and the data files name the rest.
    private static final List<String> CODE_HOSTS = Arrays.asList("catalog.store.example", "catalog.example",
            "accounts.site.example", "cart.shop.example", "assets.store.example", "www.site.example",
            "api.chatsdk.example", "chat.example");
    // Shared by every class loader of the JVM (Robolectric loads this class once per sandbox).
    private static final String RUNNING = "stubserver.running";

    interface Handler {
        void handle(Call call) throws IOException;
    }

    private static final class Route {
        final String host;
        final String prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static final List<Route> routes = new ArrayList<Route>();

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub-server: listening on " + IP + ":80 and :443");
        // Started by spawn(): ends with the JVM that started it.
        while (System.in.read() != -1) {
            // keep reading until the parent's end of the pipe closes
        }
        System.exit(0);
    }

    /**
     * Starts the server in a JVM of its own (the app's JVM under Robolectric installs security
     * providers that the JDK's TLS server does not work with) and waits until it listens. It
     * stops when this JVM ends. Safe to call again: one server a JVM.
     */
    public static synchronized void spawn() throws IOException {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), StubServer.class.getName())
                .redirectErrorStream(true).start();
        java.io.BufferedReader out = new java.io.BufferedReader(
                new java.io.InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IOException("stub server did not start");
        }
        Thread log = new Thread(() -> {
            try {
                String next;
                while ((next = out.readLine()) != null) {
                    System.out.println(next);
                }
            } catch (IOException e) {
                // the server has ended
            }
        });
        log.setDaemon(true);
        log.start();
        System.setProperty(RUNNING, "spawned");
    }

    /** Starts the servers in this JVM (main, in the JVM spawn() starts). */
    private static void start() throws IOException {
        Set<String> hosts = hosts();
        writeHosts(hosts);
        SSLContext tls = tls(hosts);
        final HttpServer http = HttpServer.create(new InetSocketAddress(IP, 80), 0);
        final HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(IP, 443), 0);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        final HttpServer customers = HttpServer.create(new InetSocketAddress(IP, D2hApi.PORT), 0);
        D2hApi.register();
        CartApi.register();
        RechargeApi.register();
        WalletApi.register();
        BillsApi.register();
        CatalogApi.register();
        ShellApi.register();
        BrowseApi.register();
        AddressApi.register();
        AccountApi.register();
        AssetApi.register();
        Users.register();
        ChatApi.register();
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        ExecutorService workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer server : new HttpServer[] {http, https, customers}) {
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(workers);
        }
        // The servers' own threads take the daemon flag of the thread that starts them.
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
            customers.start();
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static synchronized void route(String host, String prefix, Handler handler) {
        routes.add(new Route(host, prefix, handler));
    }

    /** A JSON file of stubs/server/data, read afresh so edits show at the next request. */
    static JsonElement data(String file) throws IOException {
        return read(DATA.resolve(file));
    }

    static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            Route best = null;
            synchronized (StubServer.class) {
                for (Route route : routes) {
                    boolean matches = route.host.equals(call.host) && (call.path.equals(route.prefix)
                            || call.path.startsWith(route.prefix + "/"));
                    if (matches && (best == null || route.prefix.length() > best.prefix.length())) {
                        best = route;
                    }
                }
            }
            if (best == null) {
                call.fail(404, "Not found", "No such page: " + call.host + call.path);
            } else {
                best.handler.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            call.fail(500, "Server error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The code's hosts plus every host an http(s) URL names in the services list and the data files. */
    private static Set<String> hosts() throws IOException {
        Set<String> hosts = new TreeSet<String>(CODE_HOSTS);
        List<Path> files = new ArrayList<Path>();
        files.add(SERVICES);
        try (DirectoryStream<Path> data = Files.newDirectoryStream(DATA, "*.json")) {
            for (Path file : data) {
                files.add(file);
            }
        }
        Pattern url = Pattern.compile("https?://([A-Za-z0-9.-]+)");
        for (Path file : files) {
            Matcher m = url.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            while (m.find()) {
                hosts.add(m.group(1).toLowerCase());
            }
        }
        return hosts;
    }

    private static void writeHosts(Set<String> hosts) throws IOException {
        StringBuilder text = new StringBuilder("# Hosts of the stand-in backend (written by stubserver.StubServer)\n")
                .append(IP).append(" localhost\n");
        for (String host : hosts) {
            text.append(IP).append(' ').append(host).append('\n');
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        if (!Files.exists(HOSTS) || !Arrays.equals(Files.readAllBytes(HOSTS), bytes)) {
            Files.write(HOSTS, bytes);
        }
    }

    /** The server's TLS context; the keystore is made with keytool unless one naming every host exists. */
    private static SSLContext tls(Set<String> hosts) throws IOException {
        try {
            if (!Files.exists(KEYSTORE) || !dnsNames(load()).containsAll(hosts)) {
                Files.deleteIfExists(KEYSTORE);
                Files.createDirectories(KEYSTORE.getParent());
                StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:" + IP);
                for (String host : hosts) {
                    san.append(",dns:").append(host);
                }
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool")
                        .toString(), "-genkeypair", "-alias", "stub-server", "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "3650", "-dname", "CN=stand-in backend", "-ext", san.toString(),
                        "-storetype", "JKS", "-keystore", KEYSTORE.toString(), "-storepass", PASSWORD,
                        "-keypass", PASSWORD).redirectErrorStream(true).start();
                String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed: " + output);
                }
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(load(), PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS setup failed", e);
        }
    }

    private static KeyStore load() throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEYSTORE.toFile())) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    private static Set<String> dnsNames(KeyStore store) throws Exception {
        Set<String> names = new TreeSet<String>();
        X509Certificate cert = (X509Certificate) store.getCertificate("stub-server");
        if (cert != null && cert.getSubjectAlternativeNames() != null) {
            for (List<?> name : cert.getSubjectAlternativeNames()) {
                if (Integer.valueOf(2).equals(name.get(0))) {
                    names.add(String.valueOf(name.get(1)));
                }
            }
        }
        return names;
    }
}
