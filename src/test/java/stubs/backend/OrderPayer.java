package stubs.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Test code only: the store's word to the backend stand-in that an order is paid, which marks it
 * paid and credits its product's diamonds or VIP days. The tests register it into the server they
 * start ({@link #install}); a test whose class loader did not start the server reaches it there
 * over HTTP (POST /stub/pay_order {"order_id"}).
 */
public final class OrderPayer {

    private OrderPayer() {
    }

    /** Serves /stub/pay_order on this server, for the tests of other class loaders. */
    public static void install(BackendServer s) {
        s.server.createContext("/stub/pay_order", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                JsonObject req = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                byte[] out = J.GSON.toJson(J.o("paid", pay(s, J.str(req, "order_id", "")))).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, out.length);
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(out);
                }
            } finally {
                ex.close();
            }
        });
    }

    /** Marks the order paid and credits its product; false for an unknown or already paid order. */
    public static boolean pay(BackendServer s, String orderId) {
        if (s.remote) {
            return s.callRemote("pay_order", J.o("order_id", orderId)).get("paid").getAsBoolean();
        }
        synchronized (s) {
            Wallet.Order o = s.wallet.orders.get(orderId);
            if (o == null || o.paid) {
                return false;
            }
            o.paid = true;
            Accounts.User u = s.accounts.byId(o.userId);
            if (o.product.has("diamond")) {
                u.diamond += o.product.get("diamond").getAsLong();
            }
            if (o.product.has("vip_days")) {
                u.vipExpire = Math.max(u.vipExpire, BackendServer.now()) + o.product.get("vip_days").getAsLong() * 86400;
            }
            return true;
        }
    }
}
