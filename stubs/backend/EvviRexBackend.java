// A stand-in for the EvviRex SDK's backend server: config, bidding, win notices,
// creatives and impression beacons, served from configs.json.
// Used by the example and the tests; it listens on a free port of this machine
// (127.0.0.1 only) and keeps what it was sent so callers can check it.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EvviRexBackend {
    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject configs;
    private final Set<String> bidUnits = new HashSet<>();
    // bid id -> {width, height, rewarded (0/1)}
    private final Map<String, int[]> bids = new ConcurrentHashMap<>();
    private final List<String> beacons = Collections.synchronizedList(new ArrayList<>());
    private final List<String> winNotices = Collections.synchronizedList(new ArrayList<>());
    private volatile String lastBidRequest;

    private EvviRexBackend(HttpServer server, ExecutorService executor, JSONObject configs) {
        this.server = server;
        this.executor = executor;
        this.configs = configs;
        // Union of the bid units of every config.
        Iterator<String> slugs = configs.keys();
        while (slugs.hasNext()) {
            JSONArray units = configs.optJSONObject(slugs.next()).optJSONArray("bidUnits");
            for (int i = 0; units != null && i < units.length(); i++) {
                bidUnits.add(units.optString(i));
            }
        }
    }

    public static EvviRexBackend start() throws IOException {
        JSONObject configs;
        try (InputStream in = EvviRexBackend.class.getResourceAsStream("/backend/configs.json")) {
            if (in == null) throw new IOException("missing resource /backend/configs.json");
            configs = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad configs.json", e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        EvviRexBackend backend = new EvviRexBackend(server, executor, configs);
        server.createContext("/", backend::handle);
        server.setExecutor(executor);
        server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String lastBidRequest() {
        return lastBidRequest;
    }

    public List<String> beacons() {
        synchronized (beacons) {
            return new ArrayList<>(beacons);
        }
    }

    public List<String> winNotices() {
        synchronized (winNotices) {
            return new ArrayList<>(winNotices);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath());
        } catch (Exception e) {
            send(ex, 500, "application/json", "{\"error\":\"server error\"}");
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path) throws Exception {
        String json = "application/json";
        if (method.equals("GET") && path.startsWith("/config/")) {
            JSONObject config = configs.optJSONObject(path.substring("/config/".length()));
            if (config == null) {
                send(ex, 404, json, "{\"error\":\"unknown slug\"}");
                return;
            }
            // Fill in "{base}" and drop the server-only key (put of null removes it).
            JSONObject out = new JSONObject(config.toString().replace("{base}", baseUrl()));
            out.put("bidUnits", (Object) null);
            send(ex, 200, json, out.toString());
        } else if (method.equals("POST") && path.startsWith("/bidRequest")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            lastBidRequest = body;
            JSONObject request;
            try {
                request = new JSONObject(body);
            } catch (Exception e) {
                send(ex, 400, json, "{\"error\":\"bad json\"}");
                return;
            }
            send(ex, 200, json, bid(request).toString());
        } else if (method.equals("GET") && path.startsWith("/win/")) {
            String id = path.substring("/win/".length());
            int[] bid = bids.get(id);
            if (bid == null) {
                send(ex, 404, json, "{\"error\":\"unknown bid\"}");
                return;
            }
            winNotices.add(id);
            JSONObject ad = new JSONObject();
            ad.put("url", baseUrl() + "/creative/" + id);
            ad.put("width", bid[0]);
            ad.put("height", bid[1]);
            if (bid[2] != 0) {
                JSONObject reward = new JSONObject();
                reward.put("type", "coins");
                reward.put("amount", 10);
                ad.put("reward", reward);
                ad.put("duration", 5000);
            }
            send(ex, 200, json, ad.toString());
        } else if (method.equals("GET") && path.startsWith("/creative/")) {
            send(ex, 200, "text/html", CREATIVE);
        } else if (method.equals("GET") && path.equals("/mit")) {
            String query = ex.getRequestURI().getRawQuery();
            beacons.add(ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
            ex.sendResponseHeaders(204, -1);
        } else {
            send(ex, 404, json, "{\"error\":\"not found\"}");
        }
    }

    // One bid per imp whose code is a known bid unit; [] when there is none.
    private JSONArray bid(JSONObject request) throws Exception {
        JSONObject ortb = request.optJSONObject("ortb");
        JSONArray imps = ortb == null ? null : ortb.optJSONArray("imp");
        JSONArray bidList = new JSONArray();
        for (int i = 0; imps != null && i < imps.length(); i++) {
            JSONObject imp = imps.optJSONObject(i);
            if (imp == null || !bidUnits.contains(imp.optString("code"))) continue;
            boolean instl = imp.optInt("instl") == 1;
            JSONObject ext = imp.optJSONObject("ext");
            boolean rewarded = ext != null && ext.optInt("is_rewarded_inventory") == 1;
            JSONObject banner = imp.optJSONObject("banner");
            JSONArray formats = banner == null ? null : banner.optJSONArray("format");
            JSONObject format = formats == null ? null : formats.optJSONObject(0);
            int w = format != null ? format.optInt("w") : 320;
            int h = format != null ? format.optInt("h") : instl ? 480 : 50;
            double price = Math.round((imp.optDouble("bidfloor", 0) + 0.25) * 100) / 100.0;
            String id = UUID.randomUUID().toString();
            bids.put(id, new int[] {w, h, rewarded ? 1 : 0});

            JSONObject targeting = new JSONObject();
            targeting.put("hb_pb", String.format(Locale.ROOT, "%.2f", price));
            targeting.put("hb_bidder", "evvirex");
            targeting.put("hb_adid", id);
            targeting.put("hb_size", w + "x" + h);
            JSONObject bid = new JSONObject();
            bid.put("id", id);
            bid.put("impid", imp.optString("id"));
            bid.put("price", price);
            bid.put("w", w);
            bid.put("h", h);
            bid.put("nurl", baseUrl() + "/win/" + id);
            bid.put("ext", new JSONObject().put("prebid", new JSONObject().put("targeting", targeting)));
            bidList.put(bid);
        }
        JSONArray response = new JSONArray();
        if (bidList.length() == 0) return response;
        JSONObject seat = new JSONObject();
        seat.put("seat", "evvirex");
        seat.put("bid", bidList);
        JSONObject bidResponse = new JSONObject();
        bidResponse.put("seatbid", new JSONArray().put(seat));
        bidResponse.put("ext", new JSONObject().put("auctionEnvironment", "server"));
        return response.put(bidResponse);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final String CREATIVE = "<!DOCTYPE html>\n"
        + "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">\n"
        + "<style>html,body{margin:0;height:100%}"
        + "#ad{height:100%;background:#2a7ae2;color:#fff;font:20px sans-serif;"
        + "display:flex;flex-direction:column;align-items:center;justify-content:center}</style>\n"
        + "</head><body><div id=\"ad\">EvviRex test ad\n"
        + "<button id=\"click\" onclick=\"evvirex.click('https://example.com/landing')\">Learn more</button>\n"
        + "<button id=\"close\" onclick=\"evvirex.close()\">Close</button>\n"
        + "</div></body></html>\n";
}
