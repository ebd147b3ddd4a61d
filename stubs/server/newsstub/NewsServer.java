// Stand-in for the app's news server (https://news.example/qg8, not reachable here). JDK only.
// Keeps the items of news.txt beside it (one a line, tab-separated: rid, icon, ntime, title, poster,
// brief, cnt_pocket, cnt_like) and answers, under /qg8: zs/loadnews.php?id=N (JSON, items with rid > N),
// zs/like.php?id=&like=1|0 and zs/pocket.php?id=&pocket=1|0 (count up or down), zs/news.php?id= (HTML
// page), img/<poster> (placeholder PNG). Unknown ids: 404.
// Run from the project dir: java stubs/server/newsstub/NewsServer.java [port]   (127.0.0.1, default 8765)
package newsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class NewsServer {
    private final HttpServer server;
    private final List<String[]> items = new ArrayList<>();
    private final byte[] png;

    public static void main(String[] args) throws IOException {
        NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, Paths.get("stubs/server/newsstub/news.txt"));
        System.out.println("news stand-in: http://127.0.0.1:" + s.getPort() + "/qg8");
    }

    public static NewsServer start(int port, Path data) throws IOException {
        return new NewsServer(port, data);
    }

    private NewsServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) items.add(line.split("\t"));
        }
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x9ad0ec));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/qg8/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // Requests run one at a time on the server's own thread.
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/qg8".length());
        Map<String, Integer> q = new HashMap<>();
        if (ex.getRequestURI().getRawQuery() != null) {
            for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
                String[] p = kv.split("=", 2);
                q.put(p[0], Integer.parseInt(p[1]));
            }
        }
        String[] item = null;
        for (String[] it : items) {
            if (q.containsKey("id") && Integer.parseInt(it[0]) == q.get("id")) item = it;
        }
        if (path.equals("/zs/loadnews.php")) {
            StringBuilder b = new StringBuilder("[");
            for (String[] it : items) {
                if (Integer.parseInt(it[0]) <= q.get("id")) continue;
                b.append(b.length() > 1 ? "," : "").append(String.format(
                        "{\"rid\":%s,\"icon\":%s,\"ntime\":%s,\"title\":%s,\"poster\":%s,\"brief\":%s,\"cnt_pocket\":%s,\"cnt_like\":%s}",
                        it[0], it[1], it[2], json(it[3]), json(it[4]), json(it[5]), it[6], it[7]));
            }
            send(ex, 200, "application/json; charset=utf-8", b.append("]").toString().getBytes(StandardCharsets.UTF_8));
        } else if (item != null && (path.equals("/zs/like.php") || path.equals("/zs/pocket.php"))) {
            boolean like = path.equals("/zs/like.php");
            int f = like ? 7 : 6;
            item[f] = String.valueOf(Integer.parseInt(item[f]) + (q.get(like ? "like" : "pocket") == 1 ? 1 : -1));
            send(ex, 200, "text/plain; charset=utf-8", ("ok " + item[f]).getBytes(StandardCharsets.UTF_8));
        } else if (item != null && path.equals("/zs/news.php")) {
            String page = "<html><head><meta charset=\"utf-8\"><title>" + html(item[3]) + "</title></head><body><h1>"
                    + html(item[3]) + "</h1><p>" + html(item[5]) + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", png);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
