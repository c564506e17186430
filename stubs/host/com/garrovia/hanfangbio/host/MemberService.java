package com.garrovia.hanfangbio.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the member service, the billing server the app asks over HTTP (utils.NetConstants)
 * for the membership offers, for an order to hand to Alipay and for a device's paid record. It
 * listens on 127.0.0.1 only:
 * GET member/service/list answers the offer list in stubs/member-service/offers.json (read from the
 * project root on every request); POST member/open answers an order string for the offer named by
 * serviceId and duration, priced from that file (400 when there is no such offer); GET
 * member/record answers no paid record (data null): nothing is ever paid here.
 * Start: see README (or MemberService.start(port) from a test; port 0 takes a free one).
 */
public final class MemberService {
    static final String OFFERS = "stubs/member-service/offers.json";
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"([^\"]*)\"|[-\\w.]+)");
    private static final AtomicInteger ORDERS = new AtomicInteger();

    private MemberService() {
    }

    public static void main(String[] args) throws IOException {
        System.out.println("member service stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts the server on the port; returns its base address, "http://127.0.0.1:port/". */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/member/service/list", ex -> answer(ex, 200, read(OFFERS)));
        server.createContext("/member/open", ex -> order(ex));
        server.createContext("/member/record", ex -> answer(ex, 200, "{\"code\":200,\"msg\":\"no record\",\"data\":null}"));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void order(HttpExchange ex) throws IOException {
        Map<String, String> req = fields(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String offers = read(OFFERS);
        String amount = null;
        Matcher record = Pattern.compile("\"serviceId\"\\s*:\\s*\"" + Pattern.quote(String.valueOf(req.get("serviceId"))) + "\"").matcher(offers);
        if (!"POST".equals(ex.getRequestMethod()) || !record.find()) {
            answer(ex, 400, "{\"code\":400,\"msg\":\"no such service\",\"data\":null}");
            return;
        }
        int from = offers.indexOf('[', offers.indexOf("memberServiceDiscounts", record.end()));
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(offers.substring(from, offers.indexOf(']', from)));
        while (m.find()) {
            Map<String, String> discount = fields(m.group());
            if (String.valueOf(discount.get("duration")).equals(req.get("duration"))) {
                amount = discount.get("totalAmount");
            }
        }
        if (amount == null) {
            answer(ex, 400, "{\"code\":400,\"msg\":\"no such duration\",\"data\":null}");
            return;
        }
        String tradeNo = "HF" + System.currentTimeMillis() + ORDERS.incrementAndGet();
        String order = "out_trade_no=" + tradeNo + "&service_id=" + enc(req.get("serviceId"))
                + "&duration=" + enc(req.get("duration")) + "&total_amount=" + amount
                + "&mobile=" + enc(req.get("mobile")) + "&ble_addr=" + enc(req.get("bleAddr"));
        answer(ex, 200, "{\"code\":200,\"msg\":\"ok\",\"data\":\"" + order + "\"}");
    }

    /** The top-level fields of a flat JSON object, as text (strings without their quotes). */
    private static Map<String, String> fields(String json) {
        Map<String, String> out = new HashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            out.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
        }
        return out;
    }

    private static String enc(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        System.out.println("member service: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
