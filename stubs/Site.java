// Stand-in for the launcher's site (https://gameserver.example/) and the forum's login check
// (https://auth.example/kappa.php), served over HTTPS on 127.0.0.1:443 from a folder on this machine.
// Run: java stubs/Site.java <site folder> <keystore.p12>   (stubs/site.sh builds the demo site and runs this)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Site {

    public static void main(String[] args) throws Exception {
        File root = new File(args[0]).getCanonicalFile();
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                answer(root, exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("site: https://gameserver.example/ and https://auth.example/kappa.php from " + root);
    }

    static void answer(File root, HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/kappa.php")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String nickname = "";
            for (String pair : form.split("&")) {
                if (pair.startsWith("nickname=")) {
                    nickname = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
                }
            }
            boolean known = !nickname.isEmpty()
                    && Files.readAllLines(new File(root, "users.txt").toPath()).contains(nickname);
            send(exchange, (known ? "true" : "false").getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(root, path).getCanonicalFile();
        if (file.getName().equals("index.php") && file.getParentFile().isDirectory()) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<files>\n");
            File[] files = file.getParentFile().listFiles();
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile() && !f.getName().equals("index.php")) {
                    xml.append("<file><filename>").append(f.getName()).append("</filename><size>")
                            .append(f.length()).append("</size></file>\n");
                }
            }
            send(exchange, xml.append("</files>\n").toString().getBytes(StandardCharsets.UTF_8));
        } else if (file.isFile() && file.toPath().startsWith(root.toPath())) {
            send(exchange, Files.readAllBytes(file.toPath()));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    static void send(HttpExchange exchange, byte[] body) throws Exception {
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
