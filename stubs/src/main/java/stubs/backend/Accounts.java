package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Part of the backend stand-in (stubs.backend): accounts, tokens, SMS codes, profiles, friends and
 * blocks.
 * <p>
 * Login: SendSms {country_code, telephone} makes a code of sms_code_length digits (data.json),
 * held for the number for 5 minutes and printed to stdout ({@link BackendServer#smsCode} reads it);
 * RegisterOrLoginUser {login_type 1 SMS / 2 Facebook / 3 Google, login_account, nation,
 * verification_code (type 1), refer} and AutoRegisterOrLoginUser {login_type, login_account,
 * nation} (one-tap by the SIM number, no code) answer the caller's own profile ({@link #self}) with
 * a fresh "token" (sent back by every later request) and "ry_token" (for the IM stand-in).
 * Errors: 2001 missing account, 2002 wrong or expired code, 2003 unknown login type, 1001 bad
 * token, 2012 no such user. Relation bits as the contacts code reads them: 2 friend, 8 blocked.
 * Looking at another user's profile (getOtherUserInfo) sends that user a VISITOR_NOTIFY notice.
 */
final class Accounts {

    static final int FRIEND = 2;
    static final int BLOCKED = 8;

    final class User {
        final long id;
        final String ryId;
        final String account;
        final long createTime = BackendServer.now();
        String token;
        String ryToken;
        String nickname = "";
        String avatar = "";
        String birthday = "";
        String profile = "";
        String telephone = "";
        String countryCode = "";
        String fcmToken = "";
        int sex;
        int nation;
        int region = -1;
        int identity;
        int firstLogin = 1;
        boolean online = true;
        double latitude;
        double longitude;
        JsonArray background = new JsonArray();
        JsonArray chatTags = new JsonArray();
        /** The voice intro (sound path, duration in seconds) of a chat tag, by tag id. */
        final Map<Integer, JsonObject> tagVoices = new HashMap<>();
        long diamond;
        long vipExpire;
        long income;
        int freeChances;
        long lastCheckInDay = -1;
        int checkInStreak;
        final Map<String, Integer> adViews = new HashMap<>();
        /** Relation bits of this user toward others, and when each last changed. */
        final Map<Long, Integer> relations = new HashMap<>();
        final Map<Long, Long> relationTimes = new HashMap<>();

        User(long id, String account) {
            this.id = id;
            this.ryId = String.valueOf(id);
            this.account = account;
        }

        boolean isVip() {
            return vipExpire > BackendServer.now();
        }

        /** Unique per user, as the app's user table needs: the telephone, or the account it signed in with. */
        String globalId() {
            return telephone.isEmpty() ? account : telephone;
        }
    }

    private final BackendServer s;
    private final Random random = new Random();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> byAccount = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private long nextId = 100001;

    Accounts(BackendServer s) {
        this.s = s;
    }

    /**
     * The users of data.json (users), offline until they log in by their telephone as any account
     * does: hosts with their identity bits as UserInfo reads them, and a chat tag with a sound
     * carries that voice intro, its bytes (a resource beside data.json) served here.
     */
    void seed() {
        for (JsonElement e : s.data.getAsJsonArray("users")) {
            JsonObject d = e.getAsJsonObject();
            User u = new User(nextId++, "tel:" + J.str(d, "telephone", ""));
            u.telephone = J.str(d, "telephone", "");
            u.countryCode = J.str(d, "country_code", "");
            u.nation = (int) J.lng(d, "nation", 0);
            u.nickname = J.str(d, "nickname", "");
            u.sex = (int) J.lng(d, "sex", 0);
            u.birthday = J.str(d, "birthday", "");
            u.profile = J.str(d, "profile", "");
            u.identity = (int) J.lng(d, "identity", 0);
            u.online = false;
            for (JsonElement t : d.has("chat_tags") ? d.getAsJsonArray("chat_tags") : new JsonArray()) {
                JsonObject tag = t.getAsJsonObject();
                u.chatTags.add(tag.get("tag_id"));
                if (tag.has("sound")) {
                    String path = "voice/" + tag.get("sound").getAsString();
                    try (java.io.InputStream in = Accounts.class.getResourceAsStream("/stubs/backend/" + tag.get("sound").getAsString())) {
                        s.uploads.put(path, in.readAllBytes());
                    } catch (java.io.IOException ex) {
                        throw new IllegalStateException(ex);
                    }
                    u.tagVoices.put(tag.get("tag_id").getAsInt(), J.o("sound", path, "duration", tag.get("duration")));
                }
            }
            users.put(u.id, u);
            byAccount.put(u.account, u);
        }
    }

    void routes(Map<String, BackendServer.Handler> r) {
        r.put("matche/common/commonApi/SendSms", this::sendSms);
        r.put("matche/user/userApi/RegisterOrLoginUser", req -> login(req, false));
        r.put("matche/user/userApi/AutoRegisterOrLoginUser", req -> login(req, true));
        r.put("matche/user/userApi/getSelfInfo", req -> self(req.me()));
        r.put("demoapp/user/userApi/getSelfInfo", req -> self(req.me()));
        r.put("matche/user/userApi/UpdateUserInfo", this::updateUserInfo);
        r.put("matche/user/userApi/UpdateUserFcm", req -> {
            req.me().fcmToken = req.str("fcm_token", "");
            return null;
        });
        r.put("matche/user/userApi/getOtherUserInfo", this::otherUserInfo);
        r.put("matche/user/userApi/getOtherUserInfos", req -> {
            User me = req.me();
            List<JsonObject> list = new ArrayList<>();
            for (long id : req.longs("slave_ids")) {
                User u = users.get(id);
                if (u != null) {
                    list.add(json(u, me));
                }
            }
            return J.o("relation_infos", J.a(list));
        });
        r.put("matche/user/userApi/FindUser", this::findUser);
        r.put("matche/user/userApi/GetFriendsByTime", this::friendsByTime);
        r.put("matche/user/userApi/addBlock", req -> setRelation(req, BLOCKED, true));
        r.put("matche/user/userApi/DelBlock", req -> setRelation(req, BLOCKED, false));
        r.put("matche/user/userApi/AgreeChat", this::agreeChat);
        r.put("matche/user/userApi/GetRemarkRyIds", req -> {
            req.me();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : req.arr("telephones")) {
                User u = byAccount.get("tel:" + e.getAsString());
                if (u != null) {
                    list.add(J.o("telephone", u.telephone, "ry_id", u.ryId, "user_id", u.id));
                }
            }
            return J.o("lists", J.a(list));
        });
        r.put("matche/user/userApi/SetMasterOnline", req -> {
            req.me().online = true;
            return null;
        });
        r.put("matche/user/userApi/SetMasterOffline", req -> {
            req.me().online = false;
            return null;
        });
    }

    User byToken(String token) {
        return byToken.get(token);
    }

    User byId(long id) {
        return users.get(id);
    }

    User byRyId(String ryId) {
        for (User u : users.values()) {
            if (u.ryId.equals(ryId)) {
                return u;
            }
        }
        return null;
    }

    User byRyToken(String ryToken) {
        for (User u : users.values()) {
            if (ryToken != null && ryToken.equals(u.ryToken)) {
                return u;
            }
        }
        return null;
    }

    Iterable<User> all() {
        return users.values();
    }

    /** A user the caller names, or error 2012. */
    User need(long id) {
        User u = users.get(id);
        if (u == null) {
            throw new Req.ApiError(2012, "user not found");
        }
        return u;
    }

    /** The FCM token this user's app last registered (UpdateUserFcm), or null for no such user. */
    String fcmToken(long userId) {
        User u = users.get(userId);
        return u == null ? null : u.fcmToken;
    }

    String smsCode(String telephone) {
        String[] held = smsCodes.get(telephone);
        return held == null ? null : held[0];
    }

    private JsonElement sendSms(Req req) {
        String tel = req.str("telephone", "").replace(" ", "");
        if (tel.isEmpty()) {
            throw new Req.ApiError(2001, "telephone is required");
        }
        int length = s.data.get("sms_code_length").getAsInt();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        long expire = BackendServer.now() + 300;
        smsCodes.put(tel, new String[]{code.toString(), String.valueOf(expire), req.str("country_code", "")});
        System.out.println("[backend] SMS code for +" + req.str("country_code", "") + " " + tel + ": " + code);
        return J.o("telephone", tel, "country_code", req.str("country_code", ""), "expire_time", expire);
    }

    private JsonElement login(Req req, boolean bySim) {
        String account = req.str("login_account", "").replace(" ", "");
        if (account.isEmpty()) {
            throw new Req.ApiError(2001, "login_account is required");
        }
        int type = req.integer("login_type", 1);
        String key;
        String countryCode = "";
        if (type == 1) {
            if (!bySim) {
                String[] held = smsCodes.get(account);
                if (held == null || Long.parseLong(held[1]) < BackendServer.now()
                        || !held[0].equals(req.str("verification_code", ""))) {
                    throw new Req.ApiError(2002, "wrong verification code");
                }
                smsCodes.remove(account);
                countryCode = held[2];
            }
            key = "tel:" + account;
        } else if (type == 2) {
            key = "fb:" + account;
        } else if (type == 3) {
            key = "gg:" + account;
        } else {
            throw new Req.ApiError(2003, "unknown login type");
        }
        User u = byAccount.get(key);
        if (u == null) {
            u = new User(nextId++, key);
            u.nation = req.integer("nation", 0);
            u.freeChances = s.data.getAsJsonObject("video_match").get("free_times").getAsInt();
            if (type == 1) {
                u.telephone = account;
                u.countryCode = countryCode;
            }
            users.put(u.id, u);
            byAccount.put(key, u);
        } else {
            u.firstLogin = 0;
            byToken.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.ryToken = "ry" + UUID.randomUUID().toString().replace("-", "");
        u.online = true;
        byToken.put(u.token, u);
        return self(u);
    }

    private JsonElement updateUserInfo(Req req) {
        User me = req.me();
        if (req.has("nickname")) {
            me.nickname = req.str("nickname", "");
        }
        if (req.has("avatar")) {
            me.avatar = s.uploads.urlOf(req.str("avatar", ""));
        }
        if (req.has("profile")) {
            me.profile = req.str("profile", "");
        }
        if (req.has("sex")) {
            me.sex = req.integer("sex", 0);
        }
        if (req.has("birthday")) {
            me.birthday = req.str("birthday", "");
        }
        if (req.has("nation")) {
            me.nation = req.integer("nation", 0);
        }
        if (req.has("background")) {
            me.background = req.arr("background");
        }
        if (req.has("chat_tags")) {
            me.chatTags = req.arr("chat_tags");
        }
        return self(me);
    }

    private JsonElement otherUserInfo(Req req) {
        User me = req.me();
        User u = req.has("slave_id") ? users.get(req.lng("slave_id", 0)) : byRyId(req.str("slave_ry_id", ""));
        if (u == null) {
            throw new Req.ApiError(2012, "user not found");
        }
        if (u != me) {
            // the visited user hears of the visit (the app keeps its visitors from these notices)
            s.im.push(u, "VISITOR_NOTIFY", J.o("visitor", json(me, u), "access_time", BackendServer.now()));
        }
        return json(u, me);
    }

    private JsonElement findUser(Req req) {
        User me = req.me();
        String q = req.str("find_str", "").trim();
        for (User u : users.values()) {
            if (q.equals(String.valueOf(u.id)) || (!u.telephone.isEmpty() && q.equals(u.telephone))) {
                return json(u, me);
            }
        }
        throw new Req.ApiError(2012, "user not found");
    }

    /** Every user whose relation with the caller changed at or after unix_time (seconds). */
    private JsonElement friendsByTime(Req req) {
        User me = req.me();
        long since = req.lng("unix_time", 0);
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : me.relationTimes.entrySet()) {
            if (e.getValue() >= since) {
                list.add(json(users.get(e.getKey()), me));
            }
        }
        return J.o("relation_info", J.a(list), "update_time", BackendServer.now());
    }

    private JsonElement setRelation(Req req, int bit, boolean on) {
        User me = req.me();
        User u = need(req.lng("slave_user_id", 0));
        relate(me, u, bit, on);
        return json(u, me);
    }

    /** The caller accepts a chat request: both become friends. */
    private JsonElement agreeChat(Req req) {
        User me = req.me();
        User u = need(req.lng("answer_user_id", 0));
        relate(me, u, FRIEND, true);
        relate(u, me, FRIEND, true);
        int tag = u.chatTags.size() > 0 ? u.chatTags.get(0).getAsInt() : 0;
        return J.o("tag_id", tag, "user", json(u, me));
    }

    void relate(User from, User to, int bit, boolean on) {
        int old = from.relations.getOrDefault(to.id, 0);
        from.relations.put(to.id, on ? (old | bit) : (old & ~bit));
        from.relationTimes.put(to.id, BackendServer.now());
    }

    boolean blocks(User from, User to) {
        return (from.relations.getOrDefault(to.id, 0) & BLOCKED) != 0;
    }

    /** Another user's profile as the viewer sees it (the keys of the app's User/UserBase). */
    JsonObject json(User u, User viewer) {
        JsonArray tags = new JsonArray();
        for (JsonElement id : u.chatTags) {
            for (JsonElement t : s.data.getAsJsonObject("config").getAsJsonArray("chatTags")) {
                if (t.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                    // the tag as the config names it, with the user's own part (UserChatTag): its id and any voice intro
                    JsonObject tag = t.getAsJsonObject().deepCopy();
                    tag.add("tag_id", id);
                    JsonObject voice = u.tagVoices.get(id.getAsInt());
                    if (voice != null) {
                        tag.addProperty("sound", s.uploads.urlOf(voice.get("sound").getAsString()));
                        tag.add("duration", voice.get("duration"));
                    }
                    tags.add(tag);
                }
            }
        }
        return J.o("user_id", u.id, "ry_id", u.ryId, "global_id", u.globalId(), "nick_id", String.valueOf(u.id),
                "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex, "birthday", u.birthday,
                "profile", u.profile, "telephone", u.telephone, "country_code", u.countryCode,
                "nation", u.nation, "region", u.region, "background", u.background, "chat_tags", tags,
                "user_interests", new JsonArray(), "multilingual", new JsonArray(),
                "is_vip", u.isVip() ? 1 : 0, "vip", u.isVip() ? 1 : 0, "identity", u.identity,
                "is_online", u.online && u.token != null ? 1 : 0, "pre_video", 1, "type", 0, "status", 0,
                "video_charge_num", s.wallet.charge("video_charge_num"),
                "relation", viewer == null ? 0 : viewer.relations.getOrDefault(u.id, 0),
                "latitude", u.latitude, "longitude", u.longitude);
    }

    /** The caller's own profile (the app's UserInfo), with its tokens and balance. */
    JsonObject self(User u) {
        JsonObject o = json(u, u);
        o.addProperty("token", u.token);
        o.addProperty("ry_token", u.ryToken);
        o.addProperty("first_login", u.firstLogin);
        o.addProperty("diamond", u.diamond);
        o.addProperty("authorize_phone", u.telephone.isEmpty() ? 0 : 1);
        o.addProperty("forbid_update_nickId", 0);
        o.addProperty("forbid_update_nation", 0);
        o.addProperty("recommend_master_lan", "");
        o.add("h5_url", J.o("invite", s.baseUrl() + "/h5/invite?uid=" + u.id));
        return o;
    }
}
