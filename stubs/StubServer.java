/*
 * Stand-in for the servers the app talks to, none of which can be had here. Plain JDK, run as
 * source:
 *   java stubs/StubServer.java PAYLOAD.json KEYSTORE.p12 START_URL HEADER_NAME HEADER_VALUE
 * - the start-payload server: HTTPS on START_URL's port (key from KEYSTORE.p12, password changeit);
 *   GET on its path answers 200 with PAYLOAD.json, read anew for each request, when the request
 *   carries HEADER_NAME: HEADER_VALUE, and 403 otherwise;
 * - the address lookup (ip-api.com/json/) on HTTP port 80: the caller's address as "query"; for a
 *   loopback or private caller, status "fail" with message "reserved range", as ip-api answers;
 * - the VPN servers: a TCP listener on each "remote localhost PORT" of the payload's configs,
 *   accepting and holding connections.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final List<Socket> held = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Path payload = Path.of(args[0]);
        URI start = URI.create(args[2]);
        String header = args[3];
        String value = args[4];

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(start.getPort()), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext(start.getPath(), exchange -> {
            if (value.equals(exchange.getRequestHeaders().getFirst(header))) {
                send(exchange, 200, Files.readString(payload));
            } else {
                send(exchange, 403, "");
            }
        });
        https.start();

        HttpServer lookup = HttpServer.create(new InetSocketAddress(80), 0);
        // Any path under /json/ is answered for the caller's own address, whereas ip-api answers
        // /json/ADDRESS for that address. A success here carries only status and query, not
        // ip-api's country, region, city, ISP and other fields.
        lookup.createContext("/json/", exchange -> {
            InetAddress caller = exchange.getRemoteAddress().getAddress();
            String query = caller.getHostAddress();
            if (caller.isLoopbackAddress() || caller.isSiteLocalAddress() || caller.isLinkLocalAddress()) {
                send(exchange, 200, "{\"status\":\"fail\",\"message\":\"reserved range\",\"query\":\"" + query + "\"}");
            } else {
                send(exchange, 200, "{\"status\":\"success\",\"query\":\"" + query + "\"}");
            }
        });
        lookup.start();

        Matcher remote = Pattern.compile("remote\\s+localhost\\s+(\\d+)").matcher(Files.readString(payload));
        while (remote.find()) {
            // These listeners only accept and keep sockets and never speak OpenVPN, so a client
            // gets a TCP connection and no handshake.
            ServerSocket listener = new ServerSocket(Integer.parseInt(remote.group(1)));
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = listener.accept();
                        synchronized (held) {
                            held.add(socket);
                        }
                    }
                } catch (IOException e) {
                    // the listener is closed
                }
            });
            accept.setDaemon(true);
            accept.start();
        }
        System.out.println("StubServer ready on " + start);
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
