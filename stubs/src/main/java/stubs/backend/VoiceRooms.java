/*
 * Keeps voice rooms in memory and serves their API handlers: enter and leave keep a room's online
 * map (each user's join score, used to page lists twenty at a time) and userRoom in step, and
 * leave also frees the user's seat, application and invitation. Seat 0 holds the creator; sit,
 * standUp and closing a seat never touch its user. Most handlers go through room, inRoom or owned,
 * which fail with 3013, 3015 or 3016. Gift costs from onGift, including adventure prices split
 * among answerers, feed richList's ranking. A wheel takes entry diamonds until spun, then pays
 * their sum to one random player; dismissing it unspun refunds them.
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Part of the backend stand-in (stubs.backend): voice rooms with their seats, online users, seat
 * applications and invitations, gift ranking, the adventure game and the wheel ("heart draw")
 * game (an application to start one is told to the owner by a GAME_HEART_START_ASK message).
 * <p>
 * Room answers are {"room_info": ROOM} (room_id, name, ry_id (the IM chat room), category,
 * need_apply_microphone, announcement, online_num, creator, seats [{seat_id, is_open, status (mic
 * 1 on / 0 off), is_owner, user}], agora_token, ...). Seat 0 is the owner's. Errors: 3013 no such
 * room, 3014 the caller is in another room, 3015 not in a room, 3016 owner only, 3017 no free
 * seat, 3018 apply first, 3019 seat taken, 8022 no adventure, 8024 not enough diamonds for the
 * adventure, 8030 no wheel game, 8031 wheel full, 8032 too few players.
 */
final class VoiceRooms {

    static final class Seat {
        final int id;
        int open = 1;
        int mic;
        Long userId;

        Seat(int id) {
            this.id = id;
        }
    }

    static final class Wheel {
        final long id;
        final long creatorId;
        final long createTime = BackendServer.now();
        final Map<Long, Long> paid = new LinkedHashMap<>();
        int status;
        long winnerId;
        long win;

        Wheel(long id, long creatorId) {
            this.id = id;
            this.creatorId = creatorId;
        }
    }

    static final class Room {
        final long id;
        final String ryId;
        final long ownerId;
        final long createTime = BackendServer.now();
        String name;
        int category;
        int needApply;
        String announcement = "";
        final List<Seat> seats = new ArrayList<>();
        final Map<Long, Long> online = new LinkedHashMap<>();
        final Map<Long, Integer> applications = new LinkedHashMap<>();
        final Map<Long, Integer> invites = new HashMap<>();
        final Map<Long, Long> coins = new HashMap<>();
        final Map<Long, Map<Long, Long>> seatCoins = new HashMap<>();
        long total;
        JsonObject adventure;
        Wheel wheel;
        final Set<Long> wheelApplications = new LinkedHashSet<>();

        Room(long id, long ownerId) {
            this.id = id;
            this.ryId = "room" + id;
            this.ownerId = ownerId;
        }
    }

    private final BackendServer s;
    private final Map<Long, Room> rooms = new LinkedHashMap<>();
    private final Map<Long, Long> userRoom = new HashMap<>();
    private final Random random = new Random();
    private long nextRoom = 1;
    private long nextScore = 1;
    private long nextWheel = 1;

    VoiceRooms(BackendServer s) {
        this.s = s;
    }

    void routes(Map<String, BackendServer.Handler> r) {
        String p = "matche/voiceRoom/voiceRoomApi/";
        r.put(p + "CreateVoiceRoom", this::create);
        r.put(p + "EnterVoiceRoom", req -> {
            Accounts.User me = req.me();
            Room room = room(req);
            Long in = userRoom.get(me.id);
            if (in != null && in != room.id) {
                throw new Req.ApiError(3014, "already in another room");
            }
            enter(room, me);
            return info(room, me);
        });
        r.put(p + "GetCurrentRoom", req -> {
            Accounts.User me = req.me();
            long who = req.has("slave_id") ? req.lng("slave_id", 0) : me.id;
            Long id = userRoom.get(who);
            if (id == null) {
                throw new Req.ApiError(3015, "not in a room");
            }
            return info(rooms.get(id), me);
        });
        r.put(p + "GetRoomInfo", req -> info(room(req), req.me()));
        r.put(p + "LeaveVoiceRoom", req -> {
            Accounts.User me = req.me();
            Room room = room(req);
            leave(room, me.id);
            return J.o("room_id", room.id, "online_num", room.online.size());
        });
        r.put(p + "CloseVoiceRoom", req -> {
            Accounts.User me = req.me();
            Room room = owned(req, me);
            for (long id : new ArrayList<>(room.online.keySet())) {
                leave(room, id);
            }
            rooms.remove(room.id);
            return J.o("room_id", room.id, "online_num", 0);
        });
        r.put(p + "ApplySit", req -> {
            Accounts.User me = req.me();
            Room room = inRoom(req, me);
            room.applications.put(me.id, req.integer("seat_id", 0));
            return J.o("room_id", room.id, "seat_id", req.integer("seat_id", 0), "apply_num", room.applications.size());
        });
        r.put(p + "ApplySet", req -> {
            Accounts.User me = req.me();
            Room room = owned(req, me);
            long who = req.lng("set_user_id", 0);
            Integer wanted = room.applications.remove(who);
            if (req.integer("action", 1) != 1 || wanted == null) {
                return J.o("room_id", room.id, "seat_id", -1, "user", null);
            }
            Seat seat = sit(room, who, req.integer("seat_id", wanted));
            return J.o("room_id", room.id, "seat_id", seat.id, "user", s.accounts.json(s.accounts.byId(who), me));
        });
        r.put(p + "InviteSit", req -> {
            Accounts.User me = req.me();
            Room room = owned(req, me);
            long who = req.lng("be_invited_uid", 0);
            if (!room.online.containsKey(who)) {
                throw new Req.ApiError(3015, "the user is not in this room");
            }
            room.invites.put(who, req.integer("seat_id", 0));
            return inviteList(room, me, 0);
        });
        r.put(p + "AgreeSit", req -> {
            Accounts.User me = req.me();
            Room room = inRoom(req, me);
            Integer invited = room.invites.remove(me.id);
            if (invited == null) {
                throw new Req.ApiError(3018, "no invitation");
            }
            return J.o("seat_id", sit(room, me.id, invited == 0 ? req.integer("seat_id", 0) : invited).id);
        });
        r.put(p + "RefuseSit", req -> {
            Accounts.User me = req.me();
            Room room = inRoom(req, me);
            room.invites.remove(me.id);
            room.applications.remove(me.id);
            return J.o("seat_id", req.integer("seat_id", 0));
        });
        r.put(p + "AutoSit", req -> {
            Accounts.User me = req.me();
            Room room = inRoom(req, me);
            if (room.needApply == 1 && room.ownerId != me.id && !room.invites.containsKey(me.id)) {
                throw new Req.ApiError(3018, "apply for a seat first");
            }
            room.invites.remove(me.id);
            return J.o("seat_id", sit(room, me.id, req.integer("seat_id", 0)).id);
        });
        r.put(p + "LeaveSeat", req -> {
            Accounts.User me = req.me();
            Room room = inRoom(req, me);
            standUp(room, me.id);
            return J.o("seat_id", req.integer("seat_id", 0));
        });
        r.put(p + "KickOutSeat", req -> {
            Accounts.User me = req.me();
            Room room = owned(req, me);
            standUp(room, req.lng("sitting_user_id", 0));
            return J.o("seat_id", req.integer("seat_id", 0));
        });
        r.put(p + "OpenMicrophone", req -> mic(req, 1));
        r.put(p + "CloseMicrophone", req -> mic(req, 0));
        r.put(p + "OpenSeat", req -> lock(req, 1));
        r.put(p + "CloseSeat", req -> lock(req, 0));
        r.put(p + "UpdateAnnouncement", req -> {
            Room room = owned(req, req.me());
            room.announcement = req.str("announcement", "");
            return J.o("room_id", room.id, "announcement", room.announcement);
        });
        r.put(p + "GetRoomUsers", req -> {
            Accounts.User me = req.me();
            Room room = room(req);
            List<Long> ids = after(room, req.lng("last_score", 0), id -> true);
            return J.o("users", users(room, ids, me), "online_num", room.online.size(), "last_score", lastScore(room, ids, req));
        });
        r.put(p + "GetInviteSitUsers", req -> {
            Accounts.User me = req.me();
            return inviteList(owned(req, me), me, req.lng("last_score", 0));
        });
        r.put(p + "getRichUserList", this::richList);
        r.put(p + "GetConfig", req -> s.data.getAsJsonObject("voice").deepCopy());
        r.put(p + "GetVoiceGamesInfo", req -> {
            room(req);
            JsonObject a = s.data.getAsJsonObject("adventure");
            return J.o("adventure", J.o("name", a.get("name"), "rules", a.get("rules"), "icon", s.uploads.staticUrl("adventure"),
                    "question", a.get("question"), "gift", s.wallet.gift(a.get("gift_id").getAsInt())));
        });
        r.put("matche/voiceRoom/voiceRoomApi/GetVoiceBannerList", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("voice_banners")) {
                JsonObject b = e.getAsJsonObject();
                list.add(J.o("id", b.get("id"), "title", b.get("title"), "icon", s.uploads.staticUrl("banner_" + b.get("id").getAsInt()),
                        "url", s.baseUrl() + "/h5/" + b.get("h5").getAsString()));
            }
            return J.o("list", J.a(list));
        });
        r.put(p + "AdventureBegin", this::adventureBegin);
        r.put(p + "AdventureInfo", req -> {
            Room room = room(req);
            req.me();
            if (room.adventure == null || room.adventure.get("time").getAsLong() < BackendServer.now()) {
                room.adventure = null;
                throw new Req.ApiError(8022, "no adventure");
            }
            return J.o("data", room.adventure);
        });
        r.put(p + "AdventureClose", req -> {
            Room room = inRoom(req, req.me());
            room.adventure = null;
            return J.o("room_id", room.id);
        });
        String u = "matche/user/userApi/";
        r.put(u + "CreateHeartDraw", req -> {
            Accounts.User me = req.me();
            return wheel(newWheel(owned(req, me), me.id), me);
        });
        r.put(u + "ApplyCreateHeartDraw", req -> {
            Accounts.User me = req.me();
            Room room = inRoom(req, me);
            room.wheelApplications.add(me.id);
            // the owner hears of the application (GAME_HEART_START_ASK) and reviews it
            s.im.push(s.accounts.byId(room.ownerId), "GAME_HEART_START_ASK", J.o("ask_type", 1, "ask_user", s.accounts.json(me, s.accounts.byId(room.ownerId))));
            return J.o("room_id", room.id, "apply_num", room.wheelApplications.size());
        });
        r.put(u + "ReviewHeartDraw", req -> {
            Accounts.User me = req.me();
            Room room = owned(req, me);
            long who = req.lng("apply_user_id", 0);
            if (room.wheelApplications.remove(who) && req.integer("action", 1) == 1) {
                return wheel(newWheel(room, who), me);
            }
            return J.o("room_id", room.id, "apply_num", room.wheelApplications.size());
        });
        r.put(u + "GetHeartDraw", req -> {
            Accounts.User me = req.me();
            Room room = room(req);
            return J.o("wheel_game", room.wheel == null ? null : wheel(room.wheel, me));
        });
        r.put(u + "JoinHeartDraw", req -> {
            Accounts.User me = req.me();
            Room room = inRoom(req, me);
            Wheel w = wheelOf(room, req);
            int max = s.data.getAsJsonObject("wheel").get("max_players").getAsInt();
            if (!w.paid.containsKey(me.id)) {
                if (w.status != 0 || w.paid.size() >= max) {
                    throw new Req.ApiError(8031, "the wheel is full");
                }
                long entry = s.data.getAsJsonObject("wheel").get("entry_diamond").getAsLong();
                s.wallet.spend(me, entry, 6000);
                w.paid.put(me.id, entry);
            }
            return wheel(w, me);
        });
        r.put(u + "StartHeartDraw", req -> {
            Accounts.User me = req.me();
            Room room = inRoom(req, me);
            Wheel w = wheelOf(room, req);
            if (me.id != w.creatorId && me.id != room.ownerId) {
                throw new Req.ApiError(3016, "only the starter can spin");
            }
            if (w.status == 0) {
                if (w.paid.size() < 2) {
                    throw new Req.ApiError(8032, "not enough players");
                }
                List<Long> players = new ArrayList<>(w.paid.keySet());
                w.winnerId = players.get(random.nextInt(players.size()));
                for (long v : w.paid.values()) {
                    w.win += v;
                }
                s.accounts.byId(w.winnerId).diamond += w.win;
                w.status = 1;
            }
            return wheel(w, me);
        });
        r.put(u + "DismissHeartDraw", req -> {
            Accounts.User me = req.me();
            Room room = inRoom(req, me);
            Wheel w = wheelOf(room, req);
            if (me.id != w.creatorId && me.id != room.ownerId) {
                throw new Req.ApiError(3016, "only the starter can cancel");
            }
            if (w.status == 0) {
                for (Map.Entry<Long, Long> e : w.paid.entrySet()) {
                    s.accounts.byId(e.getKey()).diamond += e.getValue();
                }
            }
            room.wheel = null;
            return J.o("heart_draw_id", w.id);
        });
    }

    /** The IM ids of everyone in the voice room whose chat room id this is. */
    Collection<String> memberRyIds(String ryId) {
        List<String> out = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.ryId.equals(ryId)) {
                for (long id : room.online.keySet()) {
                    out.add(s.accounts.byId(id).ryId);
                }
            }
        }
        return out;
    }

    /** A paid gift inside a room counts for the room's ranking. */
    void onGift(long roomId, Accounts.User from, Accounts.User to, long cost) {
        Room room = rooms.get(roomId);
        if (room != null) {
            room.coins.merge(from.id, cost, Long::sum);
            room.seatCoins.computeIfAbsent(to.id, k -> new HashMap<>()).merge(from.id, cost, Long::sum);
            room.total += cost;
        }
    }

    private JsonElement create(Req req) {
        Accounts.User me = req.me();
        if (userRoom.containsKey(me.id)) {
            throw new Req.ApiError(3014, "already in another room");
        }
        Room room = new Room(nextRoom++, me.id);
        room.name = req.str("name", me.nickname);
        room.category = req.integer("category", 0);
        room.needApply = req.integer("need_apply_microphone", 0);
        int count = s.data.get("room_seats").getAsInt();
        for (int i = 0; i < count; i++) {
            room.seats.add(new Seat(i));
        }
        rooms.put(room.id, room);
        enter(room, me);
        Seat owner = room.seats.get(0);
        owner.userId = me.id;
        owner.mic = 1;
        return info(room, me);
    }

    private void enter(Room room, Accounts.User me) {
        if (!room.online.containsKey(me.id)) {
            room.online.put(me.id, nextScore++);
        }
        userRoom.put(me.id, room.id);
    }

    private void leave(Room room, long userId) {
        standUp(room, userId);
        room.online.remove(userId);
        room.applications.remove(userId);
        room.invites.remove(userId);
        userRoom.remove(userId, room.id);
    }

    private Seat sit(Room room, long userId, int wanted) {
        Seat target = null;
        for (Seat seat : room.seats) {
            if (seat.id == wanted && seat.id != 0) {
                target = seat;
            }
        }
        if (target != null && (target.open == 0 || target.userId != null && target.userId != userId)) {
            throw new Req.ApiError(3019, "seat taken");
        }
        if (target == null) {
            for (Seat seat : room.seats) {
                if (target == null && seat.id != 0 && seat.open == 1 && seat.userId == null) {
                    target = seat;
                }
            }
        }
        if (target == null) {
            throw new Req.ApiError(3017, "no free seat");
        }
        standUp(room, userId);
        target.userId = userId;
        target.mic = 1;
        return target;
    }

    private static void standUp(Room room, long userId) {
        for (Seat seat : room.seats) {
            if (seat.userId != null && seat.userId == userId && seat.id != 0) {
                seat.userId = null;
                seat.mic = 0;
            }
        }
    }

    private JsonElement mic(Req req, int on) {
        Accounts.User me = req.me();
        Room room = inRoom(req, me);
        Seat seat = seat(room, req.integer("seat_id", 0));
        if (room.ownerId != me.id && (seat.userId == null || seat.userId != me.id)) {
            throw new Req.ApiError(3016, "not your seat");
        }
        seat.mic = on;
        return J.o("seat_id", seat.id, "status", seat.mic);
    }

    private JsonElement lock(Req req, int open) {
        Room room = owned(req, req.me());
        Seat seat = seat(room, req.integer("seat_id", 0));
        seat.open = open;
        if (open == 0 && seat.id != 0) {
            seat.userId = null;
            seat.mic = 0;
        }
        return J.o("seat_id", seat.id, "is_open", seat.open);
    }

    private JsonElement inviteList(Room room, Accounts.User me, long lastScore) {
        List<JsonObject> requests = new ArrayList<>();
        for (Map.Entry<Long, Integer> a : room.applications.entrySet()) {
            JsonObject u = s.accounts.json(s.accounts.byId(a.getKey()), me);
            u.addProperty("seat_id", a.getValue());
            u.addProperty("score", room.online.getOrDefault(a.getKey(), 0L));
            requests.add(u);
        }
        List<Long> ids = after(room, lastScore, id -> !room.applications.containsKey(id) && !seated(room, id));
        long last = ids.isEmpty() ? lastScore : room.online.get(ids.get(ids.size() - 1));
        return J.o("request_users", J.a(requests), "request_num", requests.size(), "users", users(room, ids, me),
                "online_num", room.online.size(), "last_score", last);
    }

    private JsonElement richList(Req req) {
        Accounts.User me = req.me();
        Room room = room(req);
        Map<Long, Long> source = req.has("seat_user_id")
                ? room.seatCoins.getOrDefault(req.lng("seat_user_id", 0), new HashMap<>()) : room.coins;
        List<Map.Entry<Long, Long>> list = new ArrayList<>(source.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<JsonObject> items = new ArrayList<>();
        long total = 0;
        for (int i = 0; i < list.size(); i++) {
            total += list.get(i).getValue();
            items.add(J.o("user", s.accounts.json(s.accounts.byId(list.get(i).getKey()), me), "coins", list.get(i).getValue(), "rank", i));
        }
        return J.o("items", J.a(items), "total", req.has("seat_user_id") ? total : room.total, "ratio", 1, "count", items.size());
    }

    private JsonElement adventureBegin(Req req) {
        Accounts.User me = req.me();
        Room room = inRoom(req, me);
        JsonObject cfg = s.data.getAsJsonObject("adventure");
        JsonObject gift = s.wallet.gift(req.integer("gift_id", cfg.get("gift_id").getAsInt()));
        JsonObject question = null;
        for (JsonElement q : cfg.getAsJsonArray("question")) {
            if (q.getAsJsonObject().get("id").getAsInt() == req.integer("question_id", 0)) {
                question = q.getAsJsonObject();
            }
        }
        if (question == null) {
            throw new Req.ApiError(4004, "unknown question");
        }
        List<JsonObject> answers = new ArrayList<>();
        for (JsonElement e : req.arr("answer_user_ids")) {
            JsonObject a = e.getAsJsonObject();
            long id = a.has("user_id") ? a.get("user_id").getAsLong() : a.has("userId") ? a.get("userId").getAsLong() : J.lng(a, "id", 0);
            long seat = a.has("seat_num") ? a.get("seat_num").getAsLong() : J.lng(a, "seatNum", 0);
            answers.add(J.o("user_id", id, "seat_num", seat));
        }
        long price = gift.get("price").getAsLong();
        s.wallet.spend(me, price, 8024);
        for (JsonObject a : answers) {
            Accounts.User to = s.accounts.byId(a.get("user_id").getAsLong());
            if (to != null) {
                to.income += price / answers.size();
                onGift(room.id, me, to, price / answers.size());
            }
        }
        room.adventure = J.o("status", 1, "user_id", me.id, "answer_users", J.a(answers),
                "time", BackendServer.now() + cfg.get("seconds").getAsLong(), "question", question, "gift", gift);
        return J.o("data", room.adventure);
    }

    private Wheel newWheel(Room room, long creatorId) {
        if (room.wheel != null && room.wheel.status == 0) {
            return room.wheel;
        }
        room.wheel = new Wheel(nextWheel++, creatorId);
        return room.wheel;
    }

    private Wheel wheelOf(Room room, Req req) {
        if (room.wheel == null || room.wheel.id != req.lng("heart_draw_id", room.wheel.id)) {
            throw new Req.ApiError(8030, "no wheel game");
        }
        return room.wheel;
    }

    private JsonObject wheel(Wheel w, Accounts.User me) {
        JsonObject cfg = s.data.getAsJsonObject("wheel");
        List<JsonObject> members = new ArrayList<>();
        for (long id : w.paid.keySet()) {
            members.add(s.accounts.json(s.accounts.byId(id), me));
        }
        return J.o("heart_draw_id", w.id, "status", w.status, "creator_id", w.creatorId, "members", J.a(members),
                "entry_diamond", cfg.get("entry_diamond"), "max_players", cfg.get("max_players"),
                "winner_id", w.winnerId, "win_diamond", w.win, "create_time", w.createTime);
    }

    private Room room(Req req) {
        Room room = rooms.get(req.lng("room_id", 0));
        if (room == null) {
            throw new Req.ApiError(3013, "the room is closed");
        }
        return room;
    }

    private Room inRoom(Req req, Accounts.User me) {
        Room room = room(req);
        if (!room.online.containsKey(me.id)) {
            throw new Req.ApiError(3015, "not in this room");
        }
        return room;
    }

    private Room owned(Req req, Accounts.User me) {
        Room room = room(req);
        if (room.ownerId != me.id) {
            throw new Req.ApiError(3016, "only the room owner can do this");
        }
        return room;
    }

    private static Seat seat(Room room, int id) {
        for (Seat seat : room.seats) {
            if (seat.id == id) {
                return seat;
            }
        }
        throw new Req.ApiError(3017, "no such seat");
    }

    private static boolean seated(Room room, long userId) {
        for (Seat seat : room.seats) {
            if (seat.userId != null && seat.userId == userId) {
                return true;
            }
        }
        return false;
    }

    /** Online users with a join score above lastScore, twenty at a time. */
    private static List<Long> after(Room room, long lastScore, java.util.function.LongPredicate keep) {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, Long> e : room.online.entrySet()) {
            if (e.getValue() > lastScore && keep.test(e.getKey()) && ids.size() < 20) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    private static long lastScore(Room room, List<Long> ids, Req req) {
        return ids.isEmpty() ? req.lng("last_score", 0) : room.online.get(ids.get(ids.size() - 1));
    }

    private com.google.gson.JsonArray users(Room room, List<Long> ids, Accounts.User me) {
        List<JsonObject> out = new ArrayList<>();
        for (long id : ids) {
            JsonObject u = s.accounts.json(s.accounts.byId(id), me);
            u.addProperty("score", room.online.get(id));
            out.add(u);
        }
        return J.a(out);
    }

    private JsonElement info(Room room, Accounts.User me) {
        List<JsonObject> seats = new ArrayList<>();
        for (Seat seat : room.seats) {
            seats.add(J.o("seat_id", seat.id, "is_open", seat.open, "status", seat.mic, "is_owner", seat.id == 0 ? 1 : 0,
                    "user", seat.userId == null ? null : s.accounts.json(s.accounts.byId(seat.userId), me)));
        }
        JsonObject w = s.data.getAsJsonObject("wheel");
        return J.o("room_info", J.o("room_id", room.id, "name", room.name, "ry_id", room.ryId, "category", room.category,
                "need_apply_microphone", room.needApply, "announcement", room.announcement,
                "online_num", room.online.size(), "creator", s.accounts.json(s.accounts.byId(room.ownerId), me),
                "seats", J.a(seats), "cur_server_time", BackendServer.now(), "create_time", room.createTime,
                "background_img", s.uploads.staticUrl("room_bg"), "agora_token", "agora-room-" + room.id,
                "tag_url", "", "is_official", 0,
                "web_link", J.o("title", "", "content", "", "image_url", "", "link_url", "", "delay_time", 0),
                "wheel_game_cfg", J.o("spinDurationMillis", w.get("spin_duration_millis"),
                        "spinIntervalSeconds", w.get("spin_interval_seconds"), "spinCount", w.get("spin_count"),
                        "maxPlayers", w.get("max_players"), "spinDelay", w.get("spin_delay"), "rewardAmount", 0,
                        "gameId", room.wheel == null ? 0 : room.wheel.id)));
    }
}
