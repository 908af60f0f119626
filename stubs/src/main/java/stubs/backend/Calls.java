package stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Part of the backend stand-in (stubs.backend): one-to-one calls (accept, transferred calls and
 * their paid messages) and the random video match.
 * <p>
 * Video match: GetVideoMatchUsers {filter_sex (0 any)} queues the caller; when two queued users
 * fit each other's filter they are paired and each gets an IM message from the system user with
 * objectName "MATCH_CALL" and content {call_type 2 (enter), channel_id, room_token, user (the
 * other one), give_x_coin, video_url, close_second}; when one side refuses or hangs up the other
 * gets call_type 3 (end). VideoMatchCharge takes the match price once per user and channel
 * (6024: not enough diamonds), or one of the day's free matches (free_times) while some are left;
 * GetVideoMatchConfig and VideoMatchCharge give the free matches left (left_match_counts,
 * today_free_match). Errors: 5001 no such match.
 * <p>
 * A request that finds nobody and is still waiting after PRERECORDED_WAIT_SECONDS is answered with
 * a pre-recorded date: a user who fits the filter is matched with it, and the MATCH_CALL (call_type
 * 2) carries video_url, a short video this server serves (/static/date.mp4), and close_second.
 */
final class Calls {

    static final int MATCH_ENTER = 2;
    static final int MATCH_END = 3;
    static final long PRERECORDED_WAIT_SECONDS = 8;
    static final int PRERECORDED_CLOSE_SECONDS = 3;

    static final class Match {
        final String channel;
        final long a;
        final long b;
        final long startTime = BackendServer.now();
        final Set<Long> charged = new HashSet<>();
        boolean ended;

        Match(String channel, long a, long b) {
            this.channel = channel;
            this.a = a;
            this.b = b;
        }

        long other(long id) {
            return id == a ? b : a;
        }
    }

    static final class Call {
        final String channel;
        final long callerId;
        final long calleeId;
        final long acceptTime = BackendServer.now();
        long seconds;

        Call(String channel, long callerId, long calleeId) {
            this.channel = channel;
            this.callerId = callerId;
            this.calleeId = calleeId;
        }
    }

    private final BackendServer s;
    private final Map<Long, Integer> queue = new LinkedHashMap<>();
    private final Map<String, Match> matches = new HashMap<>();
    private final Map<Long, List<Long>> history = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, Integer> freeUsed = new HashMap<>();
    private final Map<Long, Long> waiting = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "match-wait");
        t.setDaemon(true);
        return t;
    });
    private long nextMatch = 1;

    Calls(BackendServer s) {
        this.s = s;
    }

    void routes(Map<String, BackendServer.Handler> r) {
        String p = "matche/user/userApi/";
        r.put(p + "GetVideoMatchConfig", req -> {
            JsonObject config = s.data.getAsJsonObject("video_match").deepCopy();
            config.addProperty("left_match_counts", freeLeft(req.me()));
            return config;
        });
        r.put(p + "GetVideoMatchUsers", req -> {
            Accounts.User me = req.me();
            queue.remove(me.id);
            int filter = req.integer("filter_sex", 0);
            for (Map.Entry<Long, Integer> e : queue.entrySet()) {
                Accounts.User other = s.accounts.byId(e.getKey());
                if (fits(filter, other) && fits(e.getValue(), me)
                        && !s.accounts.blocks(me, other) && !s.accounts.blocks(other, me)) {
                    queue.remove(other.id);
                    Match m = new Match("vm" + (nextMatch++), other.id, me.id);
                    matches.put(m.channel, m);
                    notify(m, me, other, MATCH_ENTER);
                    notify(m, other, me, MATCH_ENTER);
                    return J.o("matched", 1, "channel_id", m.channel, "queue_num", queue.size());
                }
            }
            queue.put(me.id, filter);
            long request = nextMatch++;
            waiting.put(me.id, request);
            timer.schedule(() -> prerecordedDate(me, request), PRERECORDED_WAIT_SECONDS, TimeUnit.SECONDS);
            return J.o("matched", 0, "channel_id", "", "queue_num", queue.size());
        });
        r.put(p + "VideoMatchCancel", req -> {
            queue.remove(req.me().id);
            return J.o("queue_num", queue.size());
        });
        r.put(p + "VideoMatchAccept", req -> {
            Accounts.User me = req.me();
            Match m = match(req, me);
            return J.o("channel_id", m.channel, "token", token(m, me), "user", s.accounts.json(s.accounts.byId(m.other(me.id)), me));
        });
        r.put(p + "VideoMatchRefuse", req -> end(req, 0));
        r.put(p + "VideoMatchHangup", req -> end(req, req.lng("duration", 0)));
        r.put(p + "VideoMatchCharge", req -> {
            Accounts.User me = req.me();
            Match m = match(req, me);
            long price = s.data.getAsJsonObject("video_match").get("price").getAsLong();
            if (m.charged.add(me.id)) {
                if (freeLeft(me) > 0) {
                    freeUsed.merge(today(me), 1, Integer::sum);
                    return J.o("channel_id", m.channel, "cost", 0, "diamond", me.diamond, "today_free_match", freeLeft(me));
                }
                if (me.diamond < price) {
                    m.charged.remove(me.id);
                    throw new Req.ApiError(6024, "not enough diamonds");
                }
                me.diamond -= price;
                s.accounts.byId(m.other(me.id)).income += price;
            }
            return J.o("channel_id", m.channel, "cost", price, "diamond", me.diamond, "today_free_match", freeLeft(me));
        });
        r.put(p + "GetVideoMatchRecord", req -> {
            Accounts.User me = req.me();
            List<JsonObject> list = new ArrayList<>();
            for (long id : history.getOrDefault(me.id, new ArrayList<>())) {
                list.add(s.accounts.json(s.accounts.byId(id), me));
            }
            return J.o("list", J.a(list));
        });
        String m = "matche.message/messageApi/";
        r.put(m + "acceptCall", req -> {
            Accounts.User me = req.me();
            Accounts.User caller = s.accounts.need(req.lng("to_user_id", 0));
            String channel = req.str("channel_id", "");
            calls.put(channel, new Call(channel, caller.id, me.id));
            if (req.integer("tag_id", 0) == 1 && caller.freeChances > 0) {
                caller.freeChances--;
            }
            return J.o("channel_id", channel, "accept_time", calls.get(channel).acceptTime);
        });
        r.put(m + "closeTransformCall", req -> {
            req.me();
            String channel = req.str("channel_id", "");
            Call call = calls.get(channel);
            if (call != null) {
                call.seconds = req.lng("contact_time", 0);
            }
            return J.o("channel_id", channel, "contact_time", req.lng("contact_time", 0));
        });
        r.put(m + "sendMessage", req -> {
            Accounts.User me = req.me();
            Accounts.User to = s.accounts.need(req.lng("to_user_id", 0));
            s.wallet.payMessage(me, to);
            return J.o("diamond", me.diamond);
        });
    }

    private String today(Accounts.User u) {
        return u.id + ":" + BackendServer.now() / 86400;
    }

    /** Free matches the user has left today (free_times a day). */
    private int freeLeft(Accounts.User u) {
        int free = s.data.getAsJsonObject("video_match").get("free_times").getAsInt();
        return Math.max(0, free - freeUsed.getOrDefault(today(u), 0));
    }

    private static boolean fits(int filterSex, Accounts.User u) {
        return filterSex == 0 || u.sex == filterSex;
    }

    private Match match(Req req, Accounts.User me) {
        Match m = matches.get(req.str("channel_id", ""));
        if (m == null || m.a != me.id && m.b != me.id) {
            throw new Req.ApiError(5001, "no such match");
        }
        return m;
    }

    private JsonObject end(Req req, long duration) {
        Accounts.User me = req.me();
        Match m = match(req, me);
        if (!m.ended) {
            m.ended = true;
            history.computeIfAbsent(m.a, k -> new ArrayList<>()).add(0, m.b);
            history.computeIfAbsent(m.b, k -> new ArrayList<>()).add(0, m.a);
            Accounts.User other = s.accounts.byId(m.other(me.id));
            notify(m, other, me, MATCH_END);
        }
        return J.o("channel_id", m.channel, "duration", duration);
    }

    private static String token(Match m, Accounts.User u) {
        return "agora-" + m.channel + "-" + u.id;
    }

    /** Tells {@code to} about the match with {@code with}. */
    private void notify(Match m, Accounts.User to, Accounts.User with, int callType) {
        notify(m, to, with, callType, "", 0);
    }

    private void notify(Match m, Accounts.User to, Accounts.User with, int callType, String videoUrl, int closeSecond) {
        s.im.push(to, "MATCH_CALL", J.o("call_type", callType, "channel_id", m.channel, "room_token", token(m, to),
                "user", s.accounts.json(with, to), "give_x_coin", 0, "video_url", videoUrl, "close_second", closeSecond));
    }

    /** {@code me}'s request (number {@code request}) still waits: a user who fits it answers with a pre-recorded date. */
    private void prerecordedDate(Accounts.User me, long request) {
        synchronized (s) {
            Integer filter = queue.get(me.id);
            if (filter == null || !Long.valueOf(request).equals(waiting.get(me.id))) {
                return;
            }
            for (Accounts.User other : s.accounts.all()) {
                if (other != me && !queue.containsKey(other.id) && fits(filter, other)
                        && !s.accounts.blocks(me, other) && !s.accounts.blocks(other, me)) {
                    queue.remove(me.id);
                    Match m = new Match("vm" + (nextMatch++), other.id, me.id);
                    matches.put(m.channel, m);
                    notify(m, me, other, MATCH_ENTER, s.baseUrl() + "/static/date.mp4", PRERECORDED_CLOSE_SECONDS);
                    return;
                }
            }
        }
    }
}
