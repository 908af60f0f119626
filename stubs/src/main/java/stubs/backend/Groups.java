package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend stand-in (stubs.backend): group chats and their members. Answers carry
 * {"group_info": GROUP} with the keys of the app's GroupChatInfoResponse / GroupMemberResponse;
 * "mute" is the caller's own setting (2 muted, 1 not). Recommendations: type 2 offers the interest
 * tags (data.json group_tags) until the caller has chosen some, then the groups; type 3 with tag_ids
 * records the chosen tags and answers the groups; type 1 answers the card a new group's RECOMMEND_GROUP
 * notice (sent to everyone not in it) announces: the groups the caller is not in, with card_info. Errors: 3001 the caller is not in the group, 3002 only the
 * group owner may remove others, 3003 no such group.
 */
final class Groups {

    static final class Group {
        final long id;
        final String ryId;
        final long createTime = BackendServer.now();
        long updateTime = createTime;
        long masterId;
        String name = "";
        String avatar = "";
        String notice = "";
        final Map<Long, Long> members = new LinkedHashMap<>();
        final Set<Long> muted = new HashSet<>();

        Group(long id) {
            this.id = id;
            this.ryId = "group" + id;
        }
    }

    private final BackendServer s;
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<Long, List<Long>> chosenTags = new HashMap<>();
    private long nextId = 1;

    Groups(BackendServer s) {
        this.s = s;
    }

    void routes(Map<String, BackendServer.Handler> r) {
        r.put("matche/group/groupApi/createGroup", req -> {
            Accounts.User me = req.me();
            Group g = new Group(nextId++);
            g.masterId = me.id;
            g.members.put(me.id, BackendServer.now());
            add(g, req.longs("user_ids"));
            List<String> names = new ArrayList<>();
            for (long id : g.members.keySet()) {
                if (names.size() < 3) {
                    names.add(s.accounts.byId(id).nickname);
                }
            }
            g.name = String.join(", ", names);
            groups.put(g.id, g);
            for (Accounts.User u : s.accounts.all()) {
                if (!g.members.containsKey(u.id)) {
                    s.im.push(u, "RECOMMEND_GROUP", J.o());
                }
            }
            return info(g, me);
        });
        r.put("matche/group/groupApi/getGroupDetailInfo", req -> {
            Accounts.User me = req.me();
            return info(member(find(req), me), me);
        });
        r.put("matche/group/groupApi/enterGroup", req -> {
            Accounts.User me = req.me();
            Group g = member(find(req), me);
            add(g, req.longs("user_ids"));
            return info(g, me);
        });
        r.put("matche/group/groupApi/directEnterGroup", req -> {
            Accounts.User me = req.me();
            Group g = find(req);
            add(g, List.of(me.id));
            return info(g, me);
        });
        r.put("matche/group/groupApi/removeMember", req -> {
            Accounts.User me = req.me();
            Group g = member(find(req), me);
            List<Long> ids = req.longs("user_ids");
            if (g.masterId != me.id && !ids.stream().allMatch(id -> id == me.id)) {
                throw new Req.ApiError(3002, "only the group owner can remove members");
            }
            List<Long> removed = new ArrayList<>();
            for (long id : ids) {
                if (g.members.remove(id) != null) {
                    removed.add(id);
                }
            }
            g.updateTime = BackendServer.now();
            return J.o("group_id", g.id, "user_ids", J.a(removed));
        });
        r.put("matche/group/groupApi/leaveGroup", req -> {
            Accounts.User me = req.me();
            Group g = member(find(req), me);
            g.members.remove(me.id);
            g.updateTime = BackendServer.now();
            if (g.members.isEmpty()) {
                groups.remove(g.id);
            } else if (g.masterId == me.id) {
                g.masterId = g.members.keySet().iterator().next();
            }
            return J.o("group_id", g.id);
        });
        r.put("matche/group/groupApi/UpdateGroupInfo", req -> {
            Accounts.User me = req.me();
            Group g = member(find(req), me);
            g.name = req.str("name", g.name);
            g.avatar = req.has("avatar") ? s.uploads.urlOf(req.str("avatar", "")) : g.avatar;
            g.notice = req.str("notice", g.notice);
            if (req.has("mute")) {
                if (req.integer("mute", 0) == 2) {
                    g.muted.add(me.id);
                } else {
                    g.muted.remove(me.id);
                }
            }
            g.updateTime = BackendServer.now();
            return info(g, me);
        });
        r.put("matche/group/groupApi/getRecommendGroups", req -> {
            Accounts.User me = req.me();
            int type = req.integer("type", 2);
            if (type == 3) {
                chosenTags.put(me.id, req.has("tag_ids") ? req.longs("tag_ids") : List.of());
            } else if (type != 1 && !chosenTags.containsKey(me.id)) {
                return J.o("groups", J.a(List.of()), "tags", s.data.getAsJsonArray("group_tags").deepCopy());
            }
            List<Group> list = new ArrayList<>(groups.values());
            list.sort((a, b) -> b.members.size() - a.members.size());
            List<JsonObject> out = new ArrayList<>();
            for (Group g : list) {
                if (type != 1 || !g.members.containsKey(me.id)) {
                    out.add(J.o("group_info", json(g, me), "message", g.notice, "is_in", g.members.containsKey(me.id) ? 1 : 0));
                }
            }
            return type == 1 ? J.o("groups", J.a(out), "card_info", J.o("disappear_time_after_click", 86400))
                    : J.o("groups", J.a(out));
        });
    }

    /** The IM ids of a group's members, by its rongyun_group_id. */
    Collection<String> memberRyIds(String ryId) {
        List<String> out = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.ryId.equals(ryId)) {
                for (long id : g.members.keySet()) {
                    out.add(s.accounts.byId(id).ryId);
                }
            }
        }
        return out;
    }

    private Group find(Req req) {
        Group g = groups.get(req.lng("group_id", 0));
        if (g == null && req.has("rongyun_group_id")) {
            for (Group x : groups.values()) {
                if (x.ryId.equals(req.str("rongyun_group_id", ""))) {
                    g = x;
                }
            }
        }
        if (g == null) {
            throw new Req.ApiError(3003, "group not found");
        }
        return g;
    }

    private static Group member(Group g, Accounts.User me) {
        if (!g.members.containsKey(me.id)) {
            throw new Req.ApiError(3001, "not in this group");
        }
        return g;
    }

    private void add(Group g, List<Long> ids) {
        for (long id : ids) {
            if (s.accounts.byId(id) != null && !g.members.containsKey(id)) {
                g.members.put(id, BackendServer.now());
            }
        }
        g.updateTime = BackendServer.now();
    }

    private JsonElement info(Group g, Accounts.User me) {
        return J.o("group_info", json(g, me));
    }

    private JsonObject json(Group g, Accounts.User me) {
        List<JsonObject> members = new ArrayList<>();
        for (Map.Entry<Long, Long> m : g.members.entrySet()) {
            Accounts.User u = s.accounts.byId(m.getKey());
            members.add(J.o("user_id", u.id, "nickname", u.nickname, "avatar", u.avatar, "group_mark_name", "",
                    "ry_id", u.ryId, "global_id", u.globalId(), "create_time", m.getValue(), "is_vip", u.isVip() ? 1 : 0));
        }
        return J.o("group_id", g.id, "rongyun_group_id", g.ryId, "name", g.name, "notice", g.notice, "avatar", g.avatar,
                "mute", g.muted.contains(me.id) ? 2 : 1, "master_user_id", g.masterId, "create_time", g.createTime,
                "update_time", g.updateTime, "member_num", g.members.size(), "members", J.a(members),
                "all_member_ids", J.a(g.members.keySet()));
    }
}
