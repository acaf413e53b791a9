/*
 * Stand-in for the shop's PHP backend (PhpParamsUtils.base_php), which can't be had; see
 * README.md. A plain JDK HTTP server that answers every act/op the app calls, from the data file
 * beside it (shop-data.json), and does the work on that data in memory: SMS codes (written to its
 * log, standing in for the SMS gateway), tokens, orders, counts, members, goods, pay codes and the
 * version record with its update file.
 *
 * Alone: java -cp <classpath> shopbackend.ShopBackend [port] [data file]
 */
package shopbackend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ShopBackend {
    public static final String DEFAULT_DATA = "stubs/shopbackend/shop-data.json";
    static final int OK = 200;
    static final int ERROR = 400;
    static final int EXPIRED = 3000;

    private final File dataFile;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    /** The code last sent to each mobile, and the mobile each token was given to. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private HttpServer server;

    public ShopBackend(File dataFile) throws IOException {
        this.dataFile = dataFile;
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts serving on loopback at port (0: any free port); the app's base URL is url(). */
    public ShopBackend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/index.php", this::api);
        server.createContext("/files/", this::download);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "shop-backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ShopBackend backend = new ShopBackend(new File(args.length > 1 ? args[1] : DEFAULT_DATA)).start(port);
        System.out.println("shop backend at " + backend.url());
    }

    /** The SMS the driver's phone got last: the code sent to that mobile. */
    public synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    /** The customer paid: what the pay service tells the shop. The backend never does it itself. */
    public synchronized void markPaid(String orderSn, String payTypeName) {
        JsonObject order = find(data.getAsJsonArray("orders"), "order_sn", orderSn);
        order.addProperty("if_payment", "1");
        order.addProperty("payment_code_CN", payTypeName);
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(dataFile.getParentFile(), name);
        if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()), name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png");
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        JsonObject reply;
        synchronized (this) {
            try {
                reply = reply(OK, "success", answer(q));
            } catch (Failure f) {
                reply = reply(f.code, f.getMessage(), null);
            }
        }
        System.out.println("shop backend: " + q.get("op") + " -> " + reply.get("code"));
        // the data's file addresses ("/files/...") are on this server
        String json = new Gson().toJson(reply).replace("\"/files/", "\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private JsonElement answer(Map<String, String> q) {
        String op = q.getOrDefault("op", "");
        if (!"mobilewaterplayer".equals(q.get("act"))) {
            throw new Failure(ERROR, "unknown act");
        }
        switch (op) {
            case "getRevampSns":
                return sendCode(q.get("mobile"));
            case "getUserLogin":
                return login(q.get("mobile"), q.get("code"));
            case "getBTBVersionAndroid":
                return data.getAsJsonObject("version");
            default:
                break;
        }
        String mobile = tokens.get(q.getOrDefault("token", ""));
        if (mobile == null) {
            throw new Failure(EXPIRED, "用户失效");
        }
        switch (op) {
            case "getUserOrderList":
                return orderList(mobile, q.get("state"), number(q.get("page")));
            case "getUserOrderReceive":
                return finishOrder(order(mobile, "order_sn", q.get("osn")));
            case "getUserOrderDeliveryMunDisplay":
                return countLines(order(mobile, "order_id", q.get("order_id")));
            case "getUserOrderDeliveryMunCarry":
                return changeCounts(order(mobile, "order_id", q.get("order_id")), q.get("rec_id"), q.get("goods_num"));
            case "getUserCountMoney":
                return counts(mobile, q.get("start"), q.get("end"), true);
            case "getUserCountMun":
                return counts(mobile, q.get("start"), q.get("end"), false);
            case "getDriverSeachWater":
                return members("", q.get("longitude"), q.get("latitude"));
            case "getDriverHandSeachWater":
                return members(q.getOrDefault("seach_text", ""), q.get("longitude"), q.get("latitude"));
            case "getUserSeeGoodsList":
                find(data.getAsJsonArray("members"), "member_id", q.get("member_id"));
                return data.getAsJsonArray("goods");
            case "getUserCreateOrder":
                return createOrder(mobile, q.get("member_id"), q.get("goods_num"), q.get("goods_id"));
            case "getUserOrderWxPay":
                return payCode(order(mobile, "order_sn", q.get("order_sn")), "weixin://wxpay/");
            case "getUserOrderAliPay":
                return payCode(order(mobile, "order_sn", q.get("order_sn")), "alipays://pay/");
            default:
                throw new Failure(ERROR, "unknown op " + op);
        }
    }

    private JsonElement sendCode(String mobile) {
        if (find(data.getAsJsonArray("drivers"), "mobile", mobile, false) == null) {
            throw new Failure(EXPIRED, "用户不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("shop backend: SMS to " + mobile + ": code " + code);
        return null;
    }

    private JsonElement login(String mobile, String code) {
        if (code == null || !code.equals(codes.get(mobile))) {
            throw new Failure(ERROR, "验证码错误");
        }
        codes.remove(mobile);
        String token = UUID.randomUUID().toString();
        tokens.put(token, mobile);
        JsonObject login = new JsonObject();
        login.addProperty("token", token);
        login.addProperty("jpush_name", find(data.getAsJsonArray("drivers"), "mobile", mobile).get("jpush_name").getAsString());
        return login;
    }

    private JsonElement orderList(String mobile, String state, int page) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (mobile.equals(text(order, "driver_mobile")) && text(order, "order_state").equals(state)) {
                orders.add(order);
            }
        }
        orders.sort(Comparator.comparing((JsonObject o) -> text(o, "add_time")).reversed());
        int pageSize = data.get("page_size").getAsInt();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < orders.size() && i < page * pageSize; i++) {
            list.add(orders.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", orders.size());
        reply.addProperty("pageSize", pageSize);
        reply.add("list", list);
        return reply;
    }

    private JsonElement finishOrder(JsonObject order) {
        if (!"30".equals(text(order, "order_state"))) {
            throw new Failure(ERROR, "订单不在配送中");
        }
        if (!"1".equals(text(order, "if_payment"))) {
            throw new Failure(ERROR, "订单未支付");
        }
        order.addProperty("order_state", "40");
        order.addProperty("finnshed_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return null;
    }

    private JsonElement countLines(JsonObject order) {
        JsonArray lines = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("goods_info")) {
            JsonObject goods = e.getAsJsonObject();
            JsonObject line = new JsonObject();
            line.add("rec_id", goods.get("rec_id"));
            line.add("goods_name", goods.get("goods_name"));
            line.add("goods_num", goods.get("goods_num"));
            lines.add(line);
        }
        return lines;
    }

    private JsonElement changeCounts(JsonObject order, String recIds, String nums) {
        String[] ids = split(recIds);
        String[] counts = split(nums);
        if (ids.length == 0 || ids.length != counts.length) {
            throw new Failure(ERROR, "参数不匹配");
        }
        JsonArray lines = order.getAsJsonArray("goods_info");
        for (int i = 0; i < ids.length; i++) {
            if (number(counts[i]) < 1) {
                throw new Failure(ERROR, "订单量至少为1");
            }
            find(lines, "rec_id", ids[i]);
        }
        for (int i = 0; i < ids.length; i++) {
            JsonObject line = find(lines, "rec_id", ids[i]);
            line.addProperty("goods_num", counts[i]);
            line.addProperty("goods_pay_price", price(line, number(counts[i])));
        }
        return null;
    }

    private JsonElement counts(String mobile, String start, String end, boolean money) {
        JsonArray counts = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            String day = order.has("finnshed_time") ? text(order, "finnshed_time").substring(0, 10) : "";
            if (!mobile.equals(text(order, "driver_mobile")) || !"40".equals(text(order, "order_state"))
                    || day.compareTo(start) < 0 || day.compareTo(end) > 0) {
                continue;
            }
            int goods = 0;
            for (JsonElement g : order.getAsJsonArray("goods_info")) {
                goods += number(text(g.getAsJsonObject(), "goods_num"));
            }
            JsonObject count = new JsonObject();
            count.add("order_sn", order.get("order_sn"));
            if (money) {
                count.addProperty("order_amount", amount(order));
            } else {
                count.addProperty("goods_num", goods);
            }
            counts.add(count);
        }
        return counts;
    }

    private JsonElement members(String search, String longitude, String latitude) {
        double lon;
        double lat;
        try {
            lon = Double.parseDouble(longitude);
            lat = Double.parseDouble(latitude);
        } catch (RuntimeException e) {
            throw new Failure(ERROR, "定位失败");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("members")) {
            JsonObject member = e.getAsJsonObject().deepCopy();
            if (text(member, "member_name").contains(search) || text(member, "member_user_name").contains(search)
                    || text(member, "member_address").contains(search)) {
                member.addProperty("load", metres(lon, lat, member.get("longitude").getAsDouble(), member.get("latitude").getAsDouble()));
                found.add(member);
            }
        }
        found.sort(Comparator.comparingInt(m -> m.get("load").getAsInt()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return list;
    }

    private JsonElement createOrder(String mobile, String memberId, String nums, String goodsIds) {
        JsonObject member = find(data.getAsJsonArray("members"), "member_id", memberId);
        String[] ids = split(goodsIds);
        String[] counts = split(nums);
        if (ids.length == 0 || ids.length != counts.length) {
            throw new Failure(ERROR, "参数不匹配");
        }
        JsonArray orders = data.getAsJsonArray("orders");
        int orderId = 0;
        int recId = 0;
        for (JsonElement e : orders) {
            orderId = Math.max(orderId, number(text(e.getAsJsonObject(), "order_id")));
            for (JsonElement g : e.getAsJsonObject().getAsJsonArray("goods_info")) {
                recId = Math.max(recId, number(text(g.getAsJsonObject(), "rec_id")));
            }
        }
        JsonArray lines = new JsonArray();
        for (int i = 0; i < ids.length; i++) {
            JsonObject goods = find(data.getAsJsonArray("goods"), "goods_id", ids[i]);
            if (number(counts[i]) < 1) {
                throw new Failure(ERROR, "订单量至少为1");
            }
            JsonObject line = new JsonObject();
            line.addProperty("rec_id", String.valueOf(++recId));
            line.add("goods_name", goods.get("goods_title"));
            line.add("goods_image", goods.get("goods_img"));
            line.addProperty("goods_num", counts[i]);
            line.addProperty("goods_price", text(goods, "goods_price"));
            line.addProperty("goods_pay_price", price(line, number(counts[i])));
            lines.add(line);
        }
        Date now = new Date();
        String sn = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + (orderId + 1);
        JsonObject order = new JsonObject();
        order.addProperty("order_id", String.valueOf(orderId + 1));
        order.addProperty("order_sn", sn);
        order.addProperty("driver_mobile", mobile);
        order.addProperty("order_state", "30");
        order.addProperty("if_payment", "2");
        order.addProperty("payment_code_CN", "");
        order.addProperty("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        order.add("reciver_name", member.get("member_name"));
        order.add("reciver_tell", member.get("member_user_name"));
        order.add("reciver_address", member.get("member_address"));
        order.add("store_name", data.get("store_name"));
        order.add("goods_info", lines);
        orders.add(order);
        return order.get("order_sn");
    }

    private JsonElement payCode(JsonObject order, String scheme) {
        if (!"2".equals(text(order, "if_payment"))) {
            throw new Failure(ERROR, "订单已支付");
        }
        return new Gson().toJsonTree(scheme + "?order_sn=" + text(order, "order_sn") + "&amount=" + amount(order));
    }

    /** What the order costs: the sum of its lines' pay prices. */
    private static BigDecimal amount(JsonObject order) {
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonElement g : order.getAsJsonArray("goods_info")) {
            amount = amount.add(new BigDecimal(text(g.getAsJsonObject(), "goods_pay_price")));
        }
        return amount;
    }

    private JsonObject order(String mobile, String key, String value) {
        JsonObject order = find(data.getAsJsonArray("orders"), key, value);
        if (!mobile.equals(text(order, "driver_mobile"))) {
            throw new Failure(ERROR, "订单不存在");
        }
        return order;
    }

    private static String price(JsonObject line, int count) {
        return new BigDecimal(text(line, "goods_price")).multiply(BigDecimal.valueOf(count)).toPlainString();
    }

    /** Great-circle distance in whole metres. */
    static int metres(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        return find(items, key, value, true);
    }

    private static JsonObject find(JsonArray items, String key, String value, boolean required) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().has(key) && text(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        if (required) {
            throw new Failure(ERROR, "未找到 " + key + " " + value);
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            throw new Failure(ERROR, "数字有误: " + text);
        }
    }

    private static String[] split(String list) {
        return list == null || list.isEmpty() ? new String[0] : list.split(",");
    }

    private static JsonObject reply(int code, String message, JsonElement body) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("responseBody", body);
        return reply;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An error reply: its code and message. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
