// Stand-in for the more-apps ad service, on the JDK alone: java stubs/MoreAppsServer.java PORT
// POST /api/getMoreApps with pkg_name lists the apps of stubs/apps.tsv (package, tab, name) but the
// asking one; /icons/<package>.png serves that app's placeholder icon from stubs/icons.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class MoreAppsServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/getMoreApps", exchange -> {
            String form = "&" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = "{\"status\":0}";
            if (form.contains("&pkg_name=")) {
                String asking = URLDecoder.decode(form.split("&pkg_name=")[1].split("&")[0], StandardCharsets.UTF_8);
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                StringBuilder items = new StringBuilder();
                for (String line : Files.readAllLines(Path.of("stubs/apps.tsv"))) {
                    String[] app = line.split("\t");
                    if (!app[0].equals(asking)) {
                        items.append(items.length() == 0 ? "" : ",").append(String.format(
                                "{\"name\":\"%s\",\"icon_url\":\"%s/icons/%s.png\",\"link\":\"https://play.google.com/store/apps/details?id=%s\"}",
                                app[1], host, app[0], app[0]));
                    }
                }
                // ads_data carries the list as a JSON string.
                answer = "{\"status\":1,\"ads_data\":\"[" + items.toString().replace("\"", "\\\"") + "]\"}";
            }
            send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icons/", exchange -> {
            Path icon = Path.of("stubs/icons").resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
            send(exchange, Files.isRegularFile(icon) ? 200 : 404, Files.isRegularFile(icon) ? Files.readAllBytes(icon) : new byte[0]);
        });
        server.start();
        System.out.println("More-apps stand-in on http://127.0.0.1:" + args[0] + "/api/getMoreApps");
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
