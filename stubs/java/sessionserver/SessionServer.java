package sessionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the session server that hands out game servers: HTTP on 127.0.0.1 at a free port.
 * GET /session?user=ID&amp;time=T&amp;mode=M answers a free session (mode 0 with a user id) with
 * the game server, a new token, the system type and the play time; every paid request (mode 1)
 * is refused with error 102, since it stands for the purchase check; other requests get error 1.
 */
public class SessionServer {
    private final HttpServer server;
    private final int gamePort;
    private final String systemType;
    private final int playTime;

    public SessionServer(int gamePort, String systemType, int playTime) throws IOException {
        this.gamePort = gamePort;
        this.systemType = systemType;
        this.playTime = playTime;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/session", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/session";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] field = pair.split("=", 2);
            query.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
        }
        String user = query.get("user");
        String body;
        if ("1".equals(query.get("mode"))) {
            body = "{\"error\":102}";
        } else if ("0".equals(query.get("mode")) && user != null && !user.isEmpty() && !user.equals("null")) {
            body = "{\"error\":0,\"host\":\"127.0.0.1\",\"port\":" + gamePort + ",\"token\":\""
                    + UUID.randomUUID() + "\",\"systemtype\":\"" + systemType + "\",\"playtime\":" + playTime + "}";
        } else {
            body = "{\"error\":1}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
