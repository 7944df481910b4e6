// Stand-in for the two product web services the result screens ask, which can't be reached here:
// www.searchupc.com (plain http, port 80: upcsearch.ashx and the product images) and
// api.upcdatabase.org (https, port 443). It answers from stubs/products.txt. The JVM reaches it through
// -Djdk.net.hosts.file=stubs/hosts, and https through the key and trust store set in pom.xml.
package productservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class ProductServices {
    public static HttpServer searchupc;
    public static HttpsServer upcdatabase;

    public static void start() throws Exception {
        Map<String, String[]> products = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/products.txt"))) {
            if (!line.startsWith("#")) {
                String[] fields = line.split("\\|");
                products.put(fields[0] + "|" + fields[1], fields);
            }
        }
        searchupc = HttpServer.create(new InetSocketAddress(80), 0);
        searchupc.createContext("/handlers/upcsearch.ashx", exchange -> {
            String code = exchange.getRequestURI().getQuery().replaceAll(".*\\bupc=", "");
            String[] p = products.getOrDefault("searchupc|" + code, new String[] {"", code, "", "", "", ""});
            Map<String, String> result = Map.of("productname", p[2], "price", p[3], "currency", p[4],
                    "imageurl", p[5].isEmpty() ? "" : "http://www.searchupc.com/images/" + p[5]);
            send(exchange, new JSONObject(Map.of("0", result)).toString().getBytes("UTF-8"));
        });
        searchupc.createContext("/images/", exchange -> send(exchange,
                Files.readAllBytes(Paths.get("stubs", exchange.getRequestURI().getPath().substring(8)))));
        upcdatabase = HttpsServer.create(new InetSocketAddress(443), 0);
        upcdatabase.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        upcdatabase.createContext("/json/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String[] p = products.get("upcdatabase|" + path.substring(path.lastIndexOf('/') + 1));
            JSONObject answer = new JSONObject(p == null ? Map.of("valid", "false", "reason", "Code not found")
                    : Map.of("valid", "true", "number", p[1], "description", p[2], "avg_price", p[3]));
            send(exchange, answer.toString().getBytes("UTF-8"));
        });
        searchupc.start();
        upcdatabase.start();
    }

    public static void stop() {
        searchupc.stop(0);
        upcdatabase.stop(0);
    }

    static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
