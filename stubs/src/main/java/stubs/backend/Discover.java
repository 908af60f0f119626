package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the backend stand-in (stubs.backend): the app-start config and the lists the app shows
 * (countries, tags, stickers, games, ads config) from data.json, the user lists of the home,
 * recommend and match tabs (drawn from the real accounts), offers, and translation (a plain rule:
 * "[LANG] text").
 */
final class Discover {

    private static final int PAGE = 20;

    private final BackendServer s;

    Discover(BackendServer s) {
        this.s = s;
    }

    void routes(Map<String, BackendServer.Handler> r) {
        r.put("matche/common/commonApi/AppStart", req -> appStart());
        r.put("matche/common/CommonApi/GetAds", req -> J.o("ads", s.data.getAsJsonArray("ads").deepCopy()));
        r.put("matche/common/CommonApi/GetNewAds", req -> J.o("ads", s.data.getAsJsonObject("new_ads").deepCopy()));
        r.put("matche/common/commonApi/GetH5Package", req -> h5Package());
        r.put("matche/common/commonApi/GetRefreshTimes", req -> J.o("normal", s.data.getAsJsonObject("refresh_times").deepCopy()));
        r.put("matche/common/commonApi/recommendTags", req -> J.o("list", s.data.getAsJsonArray("recommend_tags").deepCopy()));
        r.put("matche/common/commonApi/GetMeStickerCate", req -> {
            List<JsonObject> cates = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("meme_categories")) {
                int id = e.getAsJsonObject().get("id").getAsInt();
                cates.add(J.o("id", id, "name", e.getAsJsonObject().get("name"), "icon", s.uploads.staticUrl("meme_cate_" + id),
                        "icon_selected", s.uploads.staticUrl("meme_cate_on_" + id)));
            }
            int first = cates.isEmpty() ? 0 : cates.get(0).get("id").getAsInt();
            return J.o("cate_list", J.a(cates), "sticker", memes("meme_stickers", first, 1));
        });
        r.put("matche/common/commonApi/GetMeSticker", req -> memes("meme_stickers", req.integer("cate_id", 0), req.integer("page", 1)));
        r.put("matche/common/commonApi/GetMeGif", req -> memes("meme_gifs", 0, req.integer("page", 1)));
        r.put("matche/user/userApi/GetGameLand", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("game_land")) {
                JsonObject g = e.getAsJsonObject();
                list.add(J.o("category", g.get("category"), "sub_category", g.get("sub_category"), "name", g.get("name"),
                        "icon_url", s.uploads.staticUrl("game_" + g.get("h5").getAsString()),
                        "h5_address", s.baseUrl() + "/h5/" + g.get("h5").getAsString()));
            }
            return J.o("list", J.a(list));
        });
        r.put("matche/user/userApi/information", this::information);
        r.put("matche/user/userApi/recommend", req -> {
            Accounts.User me = req.me();
            List<Accounts.User> list = others(me);
            if (req.has("tag_id")) {
                list.removeIf(u -> !u.chatTags.contains(new com.google.gson.JsonPrimitive(req.integer("tag_id", 0))));
            }
            return J.o("list", page(list, me, req.integer("page", 1)));
        });
        r.put("matche/user/userApi/GetRecommend", this::matchBatch);
        r.put("matche/user/userApi/GetRecommendConfig", req -> J.o("recommends", s.data.getAsJsonArray("recommend_config").deepCopy()));
        r.put("matche/user/userApi/FreeChance", req -> {
            Accounts.User me = req.me();
            Accounts.User target = s.accounts.need(req.lng("target_id", 0));
            JsonObject match = s.data.getAsJsonObject("video_match");
            // the free call's own channel and limits (FreeChanceResponse): call type 1 is a plain video call
            return J.o("target_id", target.id, "free_chance", me.freeChances, "is_free", me.freeChances > 0 ? 1 : 0,
                    "call_type", 1, "channel_id", "fc" + me.id + "_" + target.id + "_" + BackendServer.now(), "video_url", "",
                    "max_call_duration", match.get("free_call_seconds").getAsInt(), "countdown_time", match.get("free_call_countdown").getAsInt());
        });
        r.put("matche/user/userApi/GetTimeLimitedOffer", req -> {
            Accounts.User me = req.me();
            JsonObject offer = s.data.getAsJsonObject("time_limited_offer");
            List<JsonObject> users = new ArrayList<>();
            List<JsonObject> covers = new ArrayList<>();
            for (Accounts.User u : others(me)) {
                if (u.online && users.size() < 3) {
                    users.add(s.accounts.json(u, me));
                    covers.add(J.o("video_url", s.uploads.staticUrl("cover_" + u.id)));
                }
            }
            return J.o("source", req.integer("source", 0), "product", s.wallet.product(offer.get("product_id").getAsInt()),
                    "covers", J.o("cover_users", J.a(covers)), "recommend_users", J.a(users), "msg_content", offer.get("msg_content"),
                    "expire_time", BackendServer.now() + 3600);
        });
        r.put("matche.message/messageApi/translate", req -> {
            req.me();
            String to = req.str("translate_to", "en");
            List<String> out = new ArrayList<>();
            for (JsonElement e : req.arr("text_list")) {
                out.add("[" + to + "] " + e.getAsString());
            }
            return J.o("translate_to", to, "translate_list", J.a(out));
        });
    }

    /**
     * The offline H5 package (LocalH5Bean): a zip of one small page per entry, kept by the upload
     * store and served at download_url, with its MD5.
     */
    private JsonObject h5Package() {
        String[][] pages = {{"wallet", "wallet.html"}, {"recharge", "recharge.html"}, {"vip", "vip.html"},
                {"task_center", "task_center.html"}, {"set_cost", "set_cost.html"}, {"recommend", "recommend.html"}};
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (String[] page : pages) {
                java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(page[1]);
                entry.setTime(315532800000L);
                zip.putNextEntry(entry);
                zip.write(("<html><body>" + page[0] + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        s.uploads.put("h5/local_h5.zip", bytes.toByteArray());
        StringBuilder md5 = new StringBuilder();
        try {
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes.toByteArray())) {
                md5.append(String.format("%02x", b & 0xff));
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        JsonObject o = J.o("md5", md5.toString(), "download_url", s.baseUrl() + "/h5/local_h5.zip");
        for (String[] page : pages) {
            o.addProperty(page[0], page[1]);
        }
        return o;
    }

    /** The app's start config (ConfigInfo) with the country lists (CountryManager) in one object. */
    private JsonObject appStart() {
        JsonObject o = s.data.getAsJsonObject("config").deepCopy();
        JsonObject h5 = new JsonObject();
        for (JsonElement name : s.data.getAsJsonArray("h5")) {
            h5.addProperty(name.getAsString(), s.baseUrl() + "/h5/" + name.getAsString());
        }
        o.add("h5", h5);
        for (String key : new String[]{"country", "register_country", "search_country", "pay_country"}) {
            o.add(key, s.data.get(key).deepCopy());
        }
        for (JsonElement c : o.getAsJsonArray("country")) {
            c.getAsJsonObject().addProperty("flag", s.uploads.staticUrl(c.getAsJsonObject().get("flag").getAsString()));
        }
        for (JsonElement b : o.getAsJsonArray("banners")) {
            b.getAsJsonObject().addProperty("banner", s.uploads.staticUrl(b.getAsJsonObject().get("banner").getAsString()));
            b.getAsJsonObject().addProperty("url", s.baseUrl() + "/h5/" + b.getAsJsonObject().get("url").getAsString());
        }
        return o;
    }

    private JsonObject memes(String key, int cateId, int page) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray(key)) {
            JsonObject m = e.getAsJsonObject();
            if (cateId == 0 || J.lng(m, "cate_id", 0) == cateId) {
                String url = s.uploads.staticUrl("meme_" + m.get("id").getAsInt());
                all.add(J.o("id", m.get("id"), "type", m.get("type"), "sticker", url, "mp4", "", "width", 64, "height", 64,
                        "mp4_width", 0, "mp4_height", 0, "display_size", "64x64"));
            }
        }
        int from = Math.max(0, (page - 1) * PAGE);
        List<JsonObject> items = all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()));
        return J.o("page", page, "has_next_page", from + PAGE < all.size() ? 1 : 0, "tools", J.a(items));
    }

    /** Newbie (type 1: newest first, by sex and nation) or nearby (type 2: nearest first) users. */
    private JsonElement information(Req req) {
        Accounts.User me = req.me();
        List<Accounts.User> list = others(me);
        if (req.integer("type", 1) == 2) {
            me.latitude = req.dbl("latitude", me.latitude);
            me.longitude = req.dbl("longitude", me.longitude);
            list.removeIf(u -> u.latitude == 0 && u.longitude == 0);
            list.sort((a, b) -> Double.compare(distance(me, a), distance(me, b)));
        } else {
            int sex = req.integer("sex", 0);
            List<Integer> nations = new ArrayList<>();
            for (JsonElement c : req.arr("country")) {
                nations.add(c.getAsInt());
            }
            list.removeIf(u -> (sex == 1 || sex == 2) && u.sex != sex || !nations.isEmpty() && !nations.contains(u.nation));
            Collections.reverse(list);
        }
        return J.o("list", page(list, me, req.integer("page", 1)));
    }

    /**
     * The match tab's batch (the app's MatchData, read with the envelope's time): up to ten other
     * users who filled in their profile (a birthday), online first, the same batch within one
     * five-minute slot.
     */
    private JsonElement matchBatch(Req req) {
        Accounts.User me = req.me();
        long now = BackendServer.now();
        long slot = now / 300;
        List<Accounts.User> list = others(me);
        list.removeIf(u -> u.birthday.isEmpty());
        Collections.shuffle(list, new Random(slot * 31 + me.id));
        list.sort((a, b) -> Boolean.compare(b.online, a.online));
        List<JsonObject> users = new ArrayList<>();
        for (Accounts.User u : list.subList(0, Math.min(10, list.size()))) {
            JsonObject o = s.accounts.json(u, me);
            // each chat tag as the app's UserChatTag reads it, by tag_id (the first becomes the card's tag bubble)
            JsonArray tags = new JsonArray();
            for (JsonElement id : u.chatTags) {
                tags.add(J.o("tag_id", id.getAsInt()));
            }
            o.add("chat_tags", tags);
            users.add(o);
        }
        // where GetTimeLimitedOffer has its offer with a full page of three covers (online users), its lure
        // card goes third (1-based), or after the last user of a shorter batch
        long covers = others(me).stream().filter(u -> u.online).count();
        int cover = users.isEmpty() || covers < 3 ? 0 : Math.min(3, users.size() + 1);
        return J.o("users", J.a(users), "cover_user_position", cover, "free_chance_show", me.freeChances > 0 ? 1 : 0,
                "cur_time", now, "next_time", (slot + 1) * 300, "origin_next_time_stamp", (slot + 1) * 300);
    }

    /** Every other user the caller has not blocked, oldest account first. */
    private List<Accounts.User> others(Accounts.User me) {
        List<Accounts.User> list = new ArrayList<>();
        for (Accounts.User u : s.accounts.all()) {
            if (u != me && !s.accounts.blocks(me, u)) {
                list.add(u);
            }
        }
        return list;
    }

    private JsonArray page(List<Accounts.User> list, Accounts.User me, int page) {
        List<JsonObject> out = new ArrayList<>();
        int from = Math.max(0, (page - 1) * PAGE);
        for (int i = from; i < Math.min(from + PAGE, list.size()); i++) {
            out.add(s.accounts.json(list.get(i), me));
        }
        return J.a(out);
    }

    private static double distance(Accounts.User a, Accounts.User b) {
        double dx = a.latitude - b.latitude;
        double dy = a.longitude - b.longitude;
        return dx * dx + dy * dy;
    }
}
