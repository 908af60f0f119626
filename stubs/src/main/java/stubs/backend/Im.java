package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend stand-in (stubs.backend): the IM inbox of every user, which the io.rong
 * stand-in client reads and writes (plain JSON, not the params encoding):
 * <ul>
 * <li>POST /im/connect {"token"}: the IM token issued at login (ry_token) gives
 * {"code":0,"data":{"userId":RY_ID}}; an unknown token gives code 1001.</li>
 * <li>POST /im/send {"fromUserId","targetId","conversationType","objectName","content","sentTime"}
 * gives {"code":0,"data":{"messageUId","sentTime"}} and stores the message in the target's inbox
 * (a private message to a user who blocked the sender gives code 405 and is not stored; a private
 * gift or paid message is paid by the sender as it is sent (Wallet.payChatMessage), or, when the
 * balance can't pay it, gives code 6000 and is not stored);
 * for a group (3) in every member's inbox but the sender's, for a chat room (4: a voice room or a
 * night club) in the inbox of everyone in it but the sender. sentTime is set by the server,
 * strictly increasing.</li>
 * <li>POST /im/pull {"userId","since"} gives {"code":0,"data":[...]}: the messages of that inbox
 * with sentTime greater than since, oldest first, each with the fields above and messageUId.</li>
 * <li>POST /im/chatroom/join {"userId","roomId","create"}: a chat room exists once someone joined it
 * with create true; joining one that does not exist without create gives code 23410. POST
 * /im/chatroom/quit {"userId","roomId"} gives code 0. Who gets a chat room's messages follows the
 * voice room or night club of that IM id (see send).</li>
 * </ul>
 * Messages the server itself sends (video match, magic face) come from "10086", the app's system
 * user, as system (6) messages: the app drops anything else from that user.
 */
final class Im {

    static final String SYSTEM_ID = "10086";

    private final BackendServer s;
    private final Map<String, List<JsonObject>> inboxes = new HashMap<>();
    private final Set<String> chatRooms = new HashSet<>();
    private long lastTime;
    private long nextUid = 1;

    Im(BackendServer s) {
        this.s = s;
    }

    JsonObject handle(String op, JsonObject in) {
        switch (op) {
            case "connect": {
                Accounts.User u = s.accounts.byRyToken(J.str(in, "token", ""));
                return u == null ? J.o("code", 1001, "detail", "token incorrect", "data", new JsonObject())
                        : J.o("code", 0, "detail", "success", "data", J.o("userId", u.ryId));
            }
            case "send": {
                Accounts.User sender = s.accounts.byRyId(J.str(in, "fromUserId", ""));
                Accounts.User receiver = s.accounts.byRyId(J.str(in, "targetId", ""));
                if (J.lng(in, "conversationType", 1) == 1 && sender != null && receiver != null) {
                    if (s.accounts.blocks(receiver, sender)) {
                        return J.o("code", 405, "detail", "rejected: the receiver has blocked the sender", "data", new JsonObject());
                    }
                    try {
                        s.wallet.payChatMessage(sender, receiver, J.str(in, "objectName", ""), J.str(in, "content", "{}"));
                    } catch (Req.ApiError e) {
                        return J.o("code", e.code, "detail", e.getMessage(), "data", new JsonObject());
                    }
                }
                return J.o("code", 0, "detail", "success", "data", send(in));
            }
            case "pull": {
                long since = J.lng(in, "since", 0);
                JsonArray out = new JsonArray();
                for (JsonObject m : inboxes.getOrDefault(J.str(in, "userId", ""), new ArrayList<>())) {
                    if (m.get("sentTime").getAsLong() > since) {
                        out.add(m);
                    }
                }
                return J.o("code", 0, "detail", "success", "data", out);
            }
            case "chatroom/join": {
                String room = J.str(in, "roomId", "");
                boolean create = in.has("create") && in.get("create").getAsBoolean();
                if (!chatRooms.contains(room) && !create) {
                    return J.o("code", 23410, "detail", "the chat room does not exist", "data", new JsonObject());
                }
                chatRooms.add(room);
                return J.o("code", 0, "detail", "success", "data", new JsonObject());
            }
            case "chatroom/quit":
                return J.o("code", 0, "detail", "success", "data", new JsonObject());
            default:
                return J.o("code", 404, "detail", "no such path", "data", new JsonObject());
        }
    }

    private JsonObject send(JsonObject in) {
        String from = J.str(in, "fromUserId", "");
        String target = J.str(in, "targetId", "");
        int type = (int) J.lng(in, "conversationType", 1);
        long time = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = time;
        JsonObject m = J.o("messageUId", "M" + (nextUid++) + "-" + time, "fromUserId", from, "targetId", target,
                "conversationType", type, "objectName", J.str(in, "objectName", ""),
                "content", J.str(in, "content", ""), "sentTime", time);
        Collection<String> to;
        if (type == 3) {
            to = s.groups.memberRyIds(target);
        } else if (type == 4) {
            to = new ArrayList<>(s.rooms.memberRyIds(target));
            to.addAll(s.club.memberRyIds(target));
        } else {
            to = List.of(target);
        }
        Accounts.User sender = s.accounts.byRyId(from);
        for (String ryId : to) {
            Accounts.User receiver = s.accounts.byRyId(ryId);
            if (!ryId.equals(from) && (type != 1 || receiver == null || sender == null || !s.accounts.blocks(receiver, sender))) {
                inboxes.computeIfAbsent(ryId, k -> new ArrayList<>()).add(m);
            }
        }
        return J.o("messageUId", m.get("messageUId"), "sentTime", time);
    }

    /** A message from the system user to one user. */
    void push(Accounts.User to, String objectName, JsonObject content) {
        send(J.o("fromUserId", SYSTEM_ID, "targetId", to.ryId, "conversationType", 6, "objectName", objectName,
                "content", J.GSON.toJson(content)));
    }
}
