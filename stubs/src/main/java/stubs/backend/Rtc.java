package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend stand-in (stubs.backend): the RTC media server's channels, which the RTC
 * stand-in (io.agora.rtc.RtcEngine) of each device joins, leaves and watches: rtc/join and
 * rtc/leave {channel, uid}; rtc/members {channel} gives the uids in it.
 */
final class Rtc {

    private final Map<String, Set<Long>> channels = new HashMap<>();

    JsonObject handle(String op, JsonObject in) {
        String channel = J.str(in, "channel", "");
        long uid = J.lng(in, "uid", 0);
        switch (op) {
            case "join":
                channels.computeIfAbsent(channel, k -> new LinkedHashSet<>()).add(uid);
                break;
            case "leave":
                channels.getOrDefault(channel, new LinkedHashSet<>()).remove(uid);
                break;
            case "members":
                break;
            default:
                return J.o("code", 404, "detail", "no such path", "data", new JsonObject());
        }
        JsonArray members = new JsonArray();
        for (long member : channels.getOrDefault(channel, new LinkedHashSet<>())) {
            members.add(member);
        }
        return J.o("code", 0, "detail", "success", "data", J.o("members", members));
    }
}
