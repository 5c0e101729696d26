// Replacement for the scooter maker's firmware server (https://firmware.example/...), which is
// not reachable here: a local HTTPS server on 127.0.0.1 (free port) behind a small proxy that the
// JVM uses for https. OtaActivity's fixed absolute URLs (and the firmware download) reach it as
// CONNECT tunnels through the https.proxyHost/https.proxyPort system properties, which start()
// sets and stop() clears. Its certificate is for firmware.example, made once per run with the
// JDK's keytool; start() makes HttpsURLConnection trust it. It serves files from a folder by URL
// path, e.g. https://firmware.example/scooter/bongo/config.json -> <root>/scooter/bongo/config.json.
package es.jaldetra.bongoseriea.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class FirmwareServer {
    public static final String BASE_URL = "https://firmware.example/scooter/bongo/";
    private static final char[] PASSWORD = "firmware".toCharArray();
    private static SSLContext tls;

    private final File root;
    private HttpsServer server;
    private ServerSocket proxy;
    private SSLSocketFactory previousFactory;
    /** URLs served, in order */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public FirmwareServer(File root) {
        this.root = root;
    }

    public File getRoot() {
        return root;
    }

    public synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        int port = server.getAddress().getPort();
        Thread accept = new Thread(() -> acceptTunnels(port), "firmware-proxy");
        accept.setDaemon(true);
        accept.start();
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        try {
            if (proxy != null) proxy.close();
        } catch (IOException ignored) {
        }
        if (previousFactory != null) HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** The server's key and certificate for firmware.example, trusted by the client side too. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls != null) return tls;
        File store = new File(Files.createTempDirectory("firmware-tls").toFile(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                "-alias", "firmware", "-keyalg", "EC", "-dname", "CN=firmware.example",
                "-ext", "SAN=dns:firmware.example", "-validity", "2").redirectErrorStream(true).start();
        String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + out);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD);
            }
            // the default providers: under Robolectric, Conscrypt's TLS, as on a device
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            tls = context;
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            store.delete();
            store.getParentFile().delete();
        }
    }

    /** Each CONNECT request from the JVM's https proxy setting becomes a tunnel to the server. */
    private void acceptTunnels(int port) {
        while (true) {
            Socket client;
            try {
                client = proxy.accept();
            } catch (IOException closed) {
                return;
            }
            new Thread(() -> tunnel(client, port), "firmware-tunnel").start();
        }
    }

    private static void tunnel(Socket client, int port) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream in = c.getInputStream();
            // skip the CONNECT request's head, up to its empty line
            for (int crlf = 0, b; crlf < 4 && (b = in.read()) != -1; ) crlf = b == '\r' || b == '\n' ? crlf + 1 : 0;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> pipe(in, s), "firmware-tunnel-up");
            up.start();
            pipe(s.getInputStream(), c);
            up.join();
        } catch (IOException | InterruptedException ignored) {
            // the server stopped
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** Writes a file to serve at this URL path, e.g. "scooter/bongo/config.json". */
    public void put(String path, byte[] content) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
    }

    /**
     * Publishes a firmware for a model: the image as an Intel HEX file (loaded at 0x08004000) and a
     * config file (configName: "config.json", or "debug.json" for the debug mode) listing it as the
     * model's latest version. Returns the download URL.
     */
    public String publish(String configName, String model, String latestVersion, byte[] image) throws IOException {
        String hexName = "firmware_" + latestVersion.replaceAll("[^0-9A-Za-z.]", "") + ".hex";
        put("scooter/bongo/" + hexName, toIntelHex(image, 0x08004000L).getBytes(StandardCharsets.US_ASCII));
        String url = BASE_URL + hexName;
        String json = "{\"firmware\":[{\"model\":\"" + model + "\",\"latestversion\":\"" + latestVersion
                + "\",\"downloadurl\":\"" + url + "\"}]}";
        put("scooter/bongo/" + configName, json.getBytes(StandardCharsets.UTF_8));
        return url;
    }

    /**
     * Intel HEX text for data loaded at address: 16-byte data records, an extended linear address
     * record whenever the upper 16 address bits change, and the end record.
     */
    public static String toIntelHex(byte[] data, long address) {
        StringBuilder sb = new StringBuilder();
        long upper = -1;
        int i = 0;
        while (i < data.length) {
            long at = address + i;
            if ((at >>> 16) != upper) {
                upper = at >>> 16;
                record(sb, 0, 4, new byte[]{(byte) (upper >> 8), (byte) upper}, 0, 2);
            }
            // a record does not cross a 64 KiB boundary
            int len = (int) Math.min(Math.min(16, data.length - i), 0x10000 - (at & 0xffff));
            record(sb, (int) (at & 0xffff), 0, data, i, len);
            i += len;
        }
        record(sb, 0, 1, new byte[0], 0, 0);
        return sb.toString();
    }

    private static void record(StringBuilder sb, int address, int type, byte[] data, int from, int len) {
        int sum = len + (address >> 8) + address + type;
        sb.append(String.format(":%02X%04X%02X", len, address & 0xffff, type));
        for (int i = from; i < from + len; i++) {
            sb.append(String.format("%02X", data[i] & 0xff));
            sum += data[i];
        }
        sb.append(String.format("%02X\n", (-sum) & 0xff));
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.add("https://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
        String path = ex.getRequestURI().getPath();
        File f = new File(root, path);
        byte[] body;
        int code;
        if ("GET".equals(ex.getRequestMethod()) && !path.contains("..") && f.isFile()) {
            body = Files.readAllBytes(f.toPath());
            code = 200;
        } else {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            code = 404;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
