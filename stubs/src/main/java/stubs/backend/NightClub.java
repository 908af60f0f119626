package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (stubs.backend): the night club, where a host opens a room for a
 * limited time and guests queue to talk to the host one at a time. Room answers are the app's
 * LiveRoomInfo form: room_id, ry_id (the IM chat room), agora_token, agora_channel, creator,
 * guest, end_time. A guest's time with the host is free for experience_duration seconds from
 * entering, then each ContinueNightClub of the guest buys one more minute for price_stage diamonds
 * (its end_time, and join_time of GetNightClubJoinUserInfo: when the guest's time ends); the host
 * hears of it by a NIGHT_CLUB_COST message and earns the diamonds as coins (GetNightClubCoinList).
 * The guest at the head of the queue of a club without a guest gets a NIGHT_CLUB_ENTER message
 * (room_id), on applying or when the guest before leaves, and then enters (EnterNightClub).
 * Errors: 7001 no open club, 7002 not your turn yet, 3013 no such club, 3016 host only, 6000 not
 * enough diamonds to extend.
 */
final class NightClub {

    static final class Club {
        final long id;
        final long hostId;
        final String ryId;
        long endTime;
        Long guestId;
        long guestSince;
        long guestUntil;
        final List<JsonObject> coins = new ArrayList<>();
        final LinkedList<Long> queue = new LinkedList<>();

        Club(long id, long hostId, long endTime) {
            this.id = id;
            this.hostId = hostId;
            this.ryId = "club" + id;
            this.endTime = endTime;
        }
    }

    private final BackendServer s;
    private final Map<Long, Club> clubs = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> records = new LinkedHashMap<>();
    private final Map<Long, Long> giftIncome = new LinkedHashMap<>();
    private long nextClub = 1;

    NightClub(BackendServer s) {
        this.s = s;
    }

    void routes(Map<String, BackendServer.Handler> r) {
        String p = "matche/user/userApi/";
        r.put(p + "GetNightClubConfig", req -> {
            JsonObject c = s.data.getAsJsonObject("night_club");
            List<JsonObject> videos = new ArrayList<>();
            for (JsonElement v : c.getAsJsonArray("videos")) {
                videos.add(J.o("file_url", s.baseUrl() + "/static/" + v.getAsString()));
            }
            // the open window is given as seconds of the day (UTC); the app reads today's times
            long day = BackendServer.now() - BackendServer.now() % 86400;
            return J.o("start_time", day + c.get("start_time").getAsLong(), "end_time", day + c.get("end_time").getAsLong(), "minutes", c.get("minutes"),
                    "price_stage", c.get("extend_diamond"), "experience_duration", c.get("experience_duration"),
                    "free_balance", c.get("free_balance"), "speedup_product_id", c.get("speedup_product_id"),
                    "extend_diamond", c.get("extend_diamond"), "videos", J.a(videos));
        });
        r.put(p + "CreateNightClub", req -> {
            Accounts.User me = req.me();
            for (Club c : clubs.values()) {
                if (c.hostId == me.id) {
                    return room(c, me);
                }
            }
            long minutes = s.data.getAsJsonObject("night_club").get("minutes").getAsLong();
            Club c = new Club(nextClub++, me.id, BackendServer.now() + minutes * 60);
            clubs.put(c.id, c);
            return room(c, me);
        });
        r.put(p + "CloseNightClub", req -> {
            Accounts.User me = req.me();
            Club c = club(req.lng("room_id", 0));
            if (c.hostId != me.id) {
                throw new Req.ApiError(3016, "host only");
            }
            endGuest(c);
            clubs.remove(c.id);
            return J.o("room_id", c.id);
        });
        r.put(p + "ApplyJoinNightClub", req -> {
            Accounts.User me = req.me();
            // the club the guest already waits in or talks in; else the least busy open club, of equally busy ones the newest
            Club best = null;
            for (Club c : clubs.values()) {
                if (c.queue.contains(me.id) || Long.valueOf(me.id).equals(c.guestId)) {
                    best = c;
                    break;
                }
                if (c.hostId != me.id && c.endTime > BackendServer.now()
                        && (best == null || c.queue.size() + (c.guestId == null ? 0 : 1) <= best.queue.size() + (best.guestId == null ? 0 : 1))) {
                    best = c;
                }
            }
            if (best == null) {
                throw new Req.ApiError(7001, "no club is open");
            }
            if (!best.queue.contains(me.id) && !Long.valueOf(me.id).equals(best.guestId)) {
                best.queue.add(me.id);
            }
            callNext(best);
            return J.o("room_id", best.id, "queue_position", best.queue.indexOf(me.id) + (best.guestId == null ? 0 : 1),
                    "host", s.accounts.json(s.accounts.byId(best.hostId), me));
        });
        r.put(p + "EnterNightClub", req -> {
            Accounts.User me = req.me();
            Club c = club(req.lng("room_id", 0));
            if (!Long.valueOf(me.id).equals(c.guestId)) {
                if (c.guestId != null || c.queue.isEmpty() || c.queue.getFirst() != me.id) {
                    throw new Req.ApiError(7002, "not your turn yet");
                }
                c.queue.removeFirst();
                c.guestId = me.id;
                c.guestSince = BackendServer.now();
                c.guestUntil = c.guestSince + s.data.getAsJsonObject("night_club").get("experience_duration").getAsLong();
            }
            return room(c, me);
        });
        r.put(p + "QuitNightClub", req -> {
            Accounts.User me = req.me();
            for (Club c : clubs.values()) {
                c.queue.remove(me.id);
                if (Long.valueOf(me.id).equals(c.guestId)) {
                    endGuest(c);
                }
                callNext(c);
            }
            return J.o("room_id", req.lng("room_id", 0));
        });
        r.put(p + "ContinueNightClub", req -> {
            Accounts.User me = req.me();
            Club c = club(req.lng("room_id", 0));
            JsonObject cfg = s.data.getAsJsonObject("night_club");
            s.wallet.spend(me, cfg.get("extend_diamond").getAsLong(), 6000);
            if (Long.valueOf(me.id).equals(c.guestId)) {
                c.guestUntil = Math.max(c.guestUntil, BackendServer.now()) + 60;
                c.coins.add(0, J.o("type", 25, "user", s.accounts.json(me, me), "time", BackendServer.now(), "price", cfg.get("extend_diamond")));
                s.im.push(s.accounts.byId(c.hostId), "NIGHT_CLUB_COST", J.o("room_id", c.id, "from_user_id", me.id, "x_coin", cfg.get("extend_diamond")));
                return J.o("room_id", c.id, "end_time", c.guestUntil, "diamond", me.diamond, "source", req.integer("source", 0));
            }
            c.endTime = Math.max(c.endTime, BackendServer.now()) + cfg.get("minutes").getAsLong() * 60;
            return J.o("room_id", c.id, "end_time", c.endTime, "minutes", cfg.get("minutes"), "diamond", me.diamond,
                    "source", req.integer("source", 0));
        });
        r.put(p + "GetNightClubJoinUserInfo", req -> {
            Accounts.User me = req.me();
            Club c = club(req.lng("room_id", 0));
            long other = c.hostId == me.id ? (c.guestId == null ? 0 : c.guestId) : c.hostId;
            return J.o("room_id", c.id, "user", other == 0 ? null : s.accounts.json(s.accounts.byId(other), me),
                    "join_time", c.guestUntil, "end_time", c.endTime);
        });
        r.put(p + "GetNightClubCoinList", req -> {
            Accounts.User me = req.me();
            Club c = club(req.lng("room_id", 0));
            if (c.hostId != me.id) {
                throw new Req.ApiError(3016, "host only");
            }
            long total = 0;
            for (JsonObject coin : c.coins) {
                total += coin.get("price").getAsLong();
            }
            return J.o("list", J.a(c.coins), "total_x_coin", total);
        });
        r.put(p + "GetUserNightClubRecord", req -> {
            Accounts.User me = req.me();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject rec : records.getOrDefault(me.id, new ArrayList<>())) {
                list.add(J.o("duration", rec.get("duration"), "other_user_info",
                        s.accounts.json(s.accounts.byId(rec.get("other").getAsLong()), me)));
            }
            return J.o("list", J.a(list));
        });
        r.put(p + "GetMcnNightClubRecord", req -> {
            Accounts.User me = req.me();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject rec : records.getOrDefault(me.id, new ArrayList<>())) {
                list.add(J.o("user", s.accounts.json(s.accounts.byId(rec.get("other").getAsLong()), me),
                        "duration", rec.get("duration"), "start_time", rec.get("start_time"), "income", rec.get("income")));
            }
            return J.o("history", J.a(list));
        });
    }

    /** The IM ids of the host and the guest of the club whose chat room id this is. */
    Collection<String> memberRyIds(String ryId) {
        List<String> out = new ArrayList<>();
        for (Club c : clubs.values()) {
            if (c.ryId.equals(ryId)) {
                out.add(s.accounts.byId(c.hostId).ryId);
                if (c.guestId != null) {
                    out.add(s.accounts.byId(c.guestId).ryId);
                }
            }
        }
        return out;
    }

    /** A gift sent in a club counts as the host's income in the current guest's record. */
    void onGift(long roomId, Accounts.User from, Accounts.User to, long cost) {
        Club c = clubs.get(roomId);
        if (c != null && c.guestId != null) {
            giftIncome.merge(c.id, cost, Long::sum);
            c.coins.add(0, J.o("type", 5, "user", s.accounts.json(from, to), "time", BackendServer.now(), "price", cost));
        }
    }

    /** The guest at the head of a free club's queue hears that their turn came (NIGHT_CLUB_ENTER). */
    private void callNext(Club c) {
        if (c.guestId == null && !c.queue.isEmpty()) {
            s.im.push(s.accounts.byId(c.queue.getFirst()), "NIGHT_CLUB_ENTER", J.o("room_id", c.id));
        }
    }

    private void endGuest(Club c) {
        if (c.guestId == null) {
            return;
        }
        long duration = BackendServer.now() - c.guestSince;
        long income = giftIncome.getOrDefault(c.id, 0L);
        giftIncome.remove(c.id);
        records.computeIfAbsent(c.guestId, k -> new ArrayList<>()).add(0,
                J.o("other", c.hostId, "duration", duration, "start_time", c.guestSince, "income", 0));
        records.computeIfAbsent(c.hostId, k -> new ArrayList<>()).add(0,
                J.o("other", c.guestId, "duration", duration, "start_time", c.guestSince, "income", income));
        c.guestId = null;
        c.guestSince = 0;
    }

    private Club club(long id) {
        Club c = clubs.get(id);
        if (c == null) {
            throw new Req.ApiError(3013, "the club is closed");
        }
        return c;
    }

    private JsonObject room(Club c, Accounts.User me) {
        return J.o("room_id", c.id, "ry_id", c.ryId, "agora_token", "agora-club-" + c.id + "-" + me.id,
                "agora_channel", "club" + c.id, "creator", s.accounts.json(s.accounts.byId(c.hostId), me),
                "guest", c.guestId == null ? null : s.accounts.json(s.accounts.byId(c.guestId), me),
                "end_time", c.endTime, "queue_num", c.queue.size());
    }
}
