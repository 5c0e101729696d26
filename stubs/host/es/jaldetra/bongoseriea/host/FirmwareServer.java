// Replacement for the scooter maker's firmware server (http://firmware.example/...), which is not
// reachable here: a local HTTP server on 127.0.0.1 (free port) that acts as the JVM's HTTP proxy.
// OtaActivity's fixed absolute URLs (and the firmware download) are sent to it as proxy requests
// through the http.proxyHost/http.proxyPort system properties, which start() sets and stop()
// clears. It serves files from a folder by URL path (the host is not looked at), e.g.
// http://firmware.example/scooter/bongo/config.json -> <root>/scooter/bongo/config.json.
package es.jaldetra.bongoseriea.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirmwareServer {
    public static final String BASE_URL = "http://firmware.example/scooter/bongo/";

    private final File root;
    private HttpServer server;
    /** request URIs served, in order (absolute URIs when they came as proxy requests) */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public FirmwareServer(File root) {
        this.root = root;
    }

    public File getRoot() {
        return root;
    }

    public synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int getPort() {
        return server.getAddress().getPort();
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
        requests.add(ex.getRequestURI().toString());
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
