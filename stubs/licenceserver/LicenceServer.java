// Stand-in for the licence server behind PlayUtils's URL: it always refuses. Each request is
// answered {"code":"201","result":...} naming the reg_code that it got. Nothing in the app names
// it: the JVM's http.proxyHost/http.proxyPort point the request here.
package licenceserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;

public class LicenceServer {

    public static volatile String lastQuery;

    // starts the server on the port given, or a free one (0), and gives its port
    public static int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            lastQuery = exchange.getRequestURI().getRawQuery();
            System.out.println("licence server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "201");
            answer.addProperty("result", "注册码 " + HttpUrl.get("http://x/?" + lastQuery).queryParameter("reg_code") + " 不存在");
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }
}
