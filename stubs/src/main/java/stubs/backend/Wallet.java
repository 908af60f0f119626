/*
 * Serves the wallet routes that routes registers. Prices, products, gifts, ad rewards and check-in
 * rewards are read from the shared s.data tree on every call. Orders, charged call keys,
 * per-channel call totals and free-message counts are kept in memory for the life of this Wallet.
 * Balances change directly on the Accounts.User objects, and each charge checks the payer's
 * diamonds before changing either side, so a refused charge leaves both balances as they were.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend stand-in (stubs.backend): diamonds and VIP, call and message charges, gifts,
 * products and orders, daily check-in and ad rewards.
 * <p>
 * Orders are created unpaid and stay so (only the tests' store, test code, pays one, crediting its
 * diamonds or VIP days); googlePay then answers the new state, or 6020 for an unpaid
 * order. A private IM message is paid as it is sent (payChatMessage). Errors: 6000 not enough
 * diamonds (gifts, messages), 6024 not enough diamonds (calls, matches),
 * 6019 ad reward used up today, 6002 VIP-only gift, 4004 unknown gift or product.
 */
final class Wallet {

    static final class Order {
        final String orderId;
        final String txnId;
        final long userId;
        final JsonObject product;
        final int payType;
        boolean paid;
        String feedback;

        Order(String orderId, String txnId, long userId, JsonObject product, int payType) {
            this.orderId = orderId;
            this.txnId = txnId;
            this.userId = userId;
            this.product = product;
            this.payType = payType;
        }
    }

    private final BackendServer s;
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** Payer, channel_id and random_key of each charged call minute, so a repeated request is not charged twice. */
    private final Set<String> chargedKeys = new HashSet<>();
    private final Map<String, long[]> channelCharges = new HashMap<>();
    /** The free messages each user has used (free_message_count of getChargeInfoAndDiamond is what is left). */
    private final Map<Long, Long> freeMessagesUsed = new HashMap<>();
    /** The private messages the chat pays for (a TEXT unless marked free_message 1). */
    private static final Set<String> PAID_MESSAGES = Set.of("TEXT", "VOICE", "IMAGE", "VIDEO", "GIF", "S_PNG");
    private int nextOrder = 1;

    Wallet(BackendServer s) {
        this.s = s;
    }

    void routes(Map<String, BackendServer.Handler> r) {
        r.put("matche.paycenter/payCenterApi/getVipAndDiamond", req -> vip(req.me()));
        r.put("matche.paycenter/payCenterApi/getChargeInfoAndDiamond", this::chargeInfo);
        r.put("matche.paycenter/payCenterApi/setFakeChargeInfo", this::chargeInfo);
        r.put("matche.paycenter/payCenterApi/costByTime", this::costByTime);
        r.put("matche.paycenter/payCenterApi/sendGift", this::sendGift);
        r.put("matche.paycenter/payCenterApi/addDiamondBySeeAd", this::adReward);
        r.put("matche.paycenter/payCenterApi/createCodaOrder", this::createOrder);
        r.put("matche.paycenter/payCenterApi/googlePay", this::googlePay);
        r.put("matche.paycenter/payCenterApi/getProductListByIdList", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (long id : req.longs("product_id_list")) {
                list.add(product((int) id));
            }
            return J.o("info_list", J.a(list));
        });
        r.put("matche.paycenter/payCenterApiH5/getProductById", req -> J.o("info", product(req.integer("product_id", 0))));
        r.put("matche.paycenter/payCenterApiH5/getPayChannelList", req -> {
            product(req.integer("product_id", 0));
            return J.o("channel_list", s.data.getAsJsonArray("pay_channels").deepCopy());
        });
        r.put("matche.paycenter/payCenterApi/checkIsVoiceRoomFirstPay", req -> J.o("is_first_pay", !hasPaid(req.me())));
        r.put("matche/paycenter/payCenterApi/CheckIn", this::checkIn);
        r.put("matche/feedback/feedbackApi/FeedAdd", req -> {
            req.me();
            Order o = orders.get(req.str("order_id", ""));
            if (o != null) {
                o.feedback = req.str("content", "");
            }
            return J.o("order_id", req.str("order_id", ""));
        });
        r.put("matche/user/userApi/GetAbTest", req -> {
            req.me();
            for (JsonElement e : s.data.getAsJsonArray("ab_tests")) {
                if (e.getAsJsonObject().get("ab_test_id").getAsInt() == req.integer("ab_test_id", 0)) {
                    return J.o("ab_test_id", req.integer("ab_test_id", 0), "product", product(e.getAsJsonObject().get("product_id").getAsInt()));
                }
            }
            return J.o("ab_test_id", req.integer("ab_test_id", 0), "product", null);
        });
        r.put("matche/common/commonApi/GetGiftTools", req -> {
            int type = req.integer("type", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("gifts")) {
                JsonObject g = e.getAsJsonObject();
                if (type == 0 || g.getAsJsonArray("scenes").contains(new com.google.gson.JsonPrimitive(type))) {
                    list.add(gift(g.get("id").getAsInt()));
                }
            }
            return J.o("list", J.a(list));
        });
        r.put("matche/common/commonApi/GetGiftById", req -> J.o("gift_info", gift(req.integer("id", 0))));
    }

    long charge(String key) {
        return s.data.getAsJsonObject("charge").get(key).getAsLong();
    }

    /** VIP state and balance (getVipAndDiamond, googlePay: the app reads data and time). */
    JsonObject vip(Accounts.User u) {
        long oneDollar = 0;
        for (JsonElement e : s.data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("diamond") && p.get("real_price").getAsDouble() < 1.0) {
                oneDollar = p.get("diamond").getAsLong();
            }
        }
        return J.o("is_vip", u.isVip() ? 1 : 0, "vip_expire_time", u.vipExpire, "diamond", u.diamond,
                "is_enjoy_free_vip", 0, "one_dollar_diamonds", oneDollar);
    }

    /** The caller's balance and what talking to to_user_id costs (the app's ChargeInfo). */
    private JsonElement chargeInfo(Req req) {
        Accounts.User me = req.me();
        s.accounts.need(req.lng("to_user_id", 0));
        return J.o("normal_message_charge_num", charge("normal_message_charge_num"),
                "voice_charge_num", charge("voice_charge_num"), "video_charge_num", charge("video_charge_num"),
                "diamond", me.diamond, "is_vip", me.isVip() ? 1 : 0,
                "free_message_count", charge("free_message_count") - freeMessagesUsed.getOrDefault(me.id, 0L));
    }

    /** One minute of a call with to_user_id; the callee earns what the caller pays. */
    private JsonElement costByTime(Req req) {
        Accounts.User me = req.me();
        Accounts.User to = s.accounts.need(req.lng("to_user_id", 0));
        String channel = req.str("channel_id", "");
        long price = charge(req.integer("is_video", 0) == 1 ? "video_charge_num" : "voice_charge_num");
        long[] total = channelCharges.computeIfAbsent(me.id + "/" + channel, k -> new long[2]);
        String key = me.id + "/" + channel + "/" + req.str("random_key", "");
        if (chargedKeys.add(key)) {
            if (me.diamond < price) {
                chargedKeys.remove(key);
                throw new Req.ApiError(6024, "not enough diamonds");
            }
            me.diamond -= price;
            to.income += price;
            total[0]++;
            total[1] += price;
        }
        return J.o("channel_id", channel, "cost", price, "minutes", total[0], "total_cost", total[1],
                "diamond", me.diamond, "is_vip", me.isVip() ? 1 : 0);
    }

    /** Pays a text message sent through the server during a transferred call. */
    void payMessage(Accounts.User me, Accounts.User to) {
        long price = charge("normal_message_charge_num");
        if (me.diamond < price) {
            throw new Req.ApiError(6000, "not enough diamonds");
        }
        me.diamond -= price;
        to.income += price;
    }

    /**
     * Pays a private IM message as the chat charges it: a GIFT its gift's price (6000 when short);
     * a paid message of a non-VIP sender one normal message charge, or one free message when the
     * diamonds are short of that (6000 when none is left).
     */
    void payChatMessage(Accounts.User me, Accounts.User to, String objectName, String content) {
        if ("GIFT".equals(objectName)) {
            long cost = gift((int) J.lng(JsonParser.parseString(content).getAsJsonObject(), "gift_id", 0)).get("price").getAsLong();
            spend(me, cost, 6000);
            to.income += cost;
        } else if (PAID_MESSAGES.contains(objectName) && !me.isVip()
                && !("TEXT".equals(objectName) && J.lng(JsonParser.parseString(content).getAsJsonObject(), "free_message", 0) == 1)) {
            long used = freeMessagesUsed.getOrDefault(me.id, 0L);
            if (me.diamond < charge("normal_message_charge_num") && used < charge("free_message_count")) {
                freeMessagesUsed.put(me.id, used + 1);
            } else {
                payMessage(me, to);
            }
        }
    }

    private JsonElement sendGift(Req req) {
        Accounts.User me = req.me();
        Accounts.User to = s.accounts.need(req.lng("to_user_id", 0));
        JsonObject gift = gift(req.integer("gift_id", 0));
        int num = Math.max(1, req.integer("num", 1));
        if (gift.get("is_vip").getAsInt() == 1 && !me.isVip()) {
            throw new Req.ApiError(6002, "VIP only gift");
        }
        long cost = gift.get("price").getAsLong() * num;
        spend(me, cost, 6000);
        to.income += cost;
        if (req.has("room_id")) {
            long roomId = req.lng("room_id", 0);
            if (req.integer("from_type", 0) == 1) {
                s.club.onGift(roomId, me, to, cost);
            } else {
                s.rooms.onGift(roomId, me, to, cost);
            }
        }
        return J.o("gift_id", gift.get("id"), "num", num, "cost", cost, "diamond", me.diamond);
    }

    /** Takes diamonds, or fails with the given code. */
    void spend(Accounts.User u, long cost, int code) {
        if (u.diamond < cost) {
            throw new Req.ApiError(code, "not enough diamonds");
        }
        u.diamond -= cost;
    }

    private JsonElement adReward(Req req) {
        Accounts.User me = req.me();
        int adId = req.integer("ad_id", 0);
        for (JsonElement e : s.data.getAsJsonArray("ad_rewards")) {
            JsonObject cfg = e.getAsJsonObject();
            if (cfg.get("ad_id").getAsInt() == adId) {
                String key = adId + "/" + BackendServer.now() / 86400;
                int seen = me.adViews.getOrDefault(key, 0);
                if (seen >= cfg.get("daily").getAsInt()) {
                    throw new Req.ApiError(6019, "no more rewards today");
                }
                me.adViews.put(key, seen + 1);
                long diamond = cfg.get("diamond").getAsLong();
                me.diamond += diamond;
                return J.o("diamond", diamond, "total_diamond", me.diamond, "left_times", cfg.get("daily").getAsInt() - seen - 1,
                        "show_message", "+" + diamond + " diamonds", "show_url", s.uploads.staticUrl("diamond"));
            }
        }
        throw new Req.ApiError(4004, "unknown ad");
    }

    private JsonElement createOrder(Req req) {
        Accounts.User me = req.me();
        JsonObject product = product(req.integer("product_id", 0));
        int n = nextOrder++;
        Order o = new Order("O" + (100000 + n), "T" + (500000 + n), me.id, product, req.integer("pay_type", 1));
        orders.put(o.orderId, o);
        return J.o("txn_id", o.txnId, "order_id", o.orderId, "h5_url", s.baseUrl() + "/h5/pay?order_id=" + o.orderId,
                "pay_type", o.payType);
    }

    private JsonElement googlePay(Req req) {
        Accounts.User me = req.me();
        Order o = orders.get(req.str("order_id", ""));
        if (o == null || o.userId != me.id || !o.paid) {
            throw new Req.ApiError(6020, "payment not verified");
        }
        return vip(me);
    }

    private boolean hasPaid(Accounts.User u) {
        for (Order o : orders.values()) {
            if (o.userId == u.id && o.paid) {
                return true;
            }
        }
        return false;
    }

    /** Seven-day check-in: a new day continues the streak (or restarts it) and credits that day's reward. */
    private JsonElement checkIn(Req req) {
        Accounts.User me = req.me();
        JsonArray rewards = s.data.getAsJsonArray("check_in");
        long today = BackendServer.now() / 86400;
        if (me.lastCheckInDay != today) {
            me.checkInStreak = me.lastCheckInDay == today - 1 ? me.checkInStreak % 7 + 1 : 1;
            me.lastCheckInDay = today;
            me.diamond += rewards.get(me.checkInStreak - 1).getAsLong();
        }
        List<JsonObject> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            long value = rewards.get(i).getAsLong();
            days.add(J.o("sub_key", "day_" + (i + 1), "sub_title", "Day " + (i + 1), "status", i < me.checkInStreak ? 1 : 0,
                    "reward", J.o("title", "+" + value, "icon", s.uploads.staticUrl("diamond"), "reward_title", "Diamonds",
                            "reward_icon", s.uploads.staticUrl("diamond"), "value", value)));
        }
        return J.o("task_info", J.o("key", req.str("key", "check_in"), "is_alert", 0, "detail_title", "Daily check-in",
                "detail_sub_title", "Check in 7 days in a row", "index", me.checkInStreak - 1, "sub_task_list", J.a(days)));
    }

    /** A product of data.json in the app's ProductInfo form, or error 4004. */
    JsonObject product(int id) {
        for (JsonElement e : s.data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsInt() == id) {
                double price = p.get("real_price").getAsDouble();
                double origin = p.get("origin_price").getAsDouble();
                return J.o("id", id, "name", J.str(p, "name", ""), "is_renew", (int) J.lng(p, "is_renew", 0),
                        "google_product_id", J.str(p, "google_product_id", null),
                        "google_sub_product_id", J.str(p, "google_sub_product_id", null),
                        "origin_price", origin, "real_price", price,
                        "display_country_price", String.format(java.util.Locale.US, "$%.2f", price),
                        "display_country_origin_price", String.format(java.util.Locale.US, "$%.2f", origin),
                        "diamond", J.lng(p, "diamond", 0), "vip_days", J.lng(p, "vip_days", 0));
            }
        }
        throw new Req.ApiError(4004, "unknown product");
    }

    /** A gift of data.json in the app's GiftInfo form, or error 4004. */
    JsonObject gift(int id) {
        for (JsonElement e : s.data.getAsJsonArray("gifts")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("id").getAsInt() == id) {
                String name = g.get("name").getAsString();
                int effect = (int) J.lng(g, "is_effect", 0);
                return J.o("id", id, "name", name, "icon", s.uploads.staticUrl("gift_" + id), "price", g.get("price"),
                        "type", g.getAsJsonArray("scenes").get(0), "is_effect", effect,
                        "effect_url", effect == 1 ? s.uploads.staticUrl("effect_" + id) : "",
                        "is_game_effect", 0, "game_effect_url", "", "is_vip", (int) J.lng(g, "is_vip", 0),
                        "is_mark", 0, "mark_url", "", "own_num", 0, "sub_list", new JsonArray(),
                        "product_info", product(8001));
            }
        }
        throw new Req.ApiError(4004, "unknown gift");
    }
}
