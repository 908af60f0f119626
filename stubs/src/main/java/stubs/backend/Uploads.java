package stubs.backend;

import com.google.gson.JsonElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Part of the backend stand-in (stubs.backend): the object store behind uploads, the avatar upload,
 * and the magic-face tasks.
 * <p>
 * getUploadToken answers {access_key, access_secret, security_token, file_name, endpoint,
 * bucket_name, expiration} so that the real OSS client sends its PutObject here: the endpoint is
 * "oss@localhost:PORT", whose host is neither an IP nor an OSS host, so the client puts to
 * http://localhost:PORT/FILE_NAME, and bucket_name is a valid bucket name (the client checks it),
 * so that the URL the app builds from them, http://BUCKET.ENDPOINT/FILE_NAME, is
 * http://BUCKET.oss@localhost:PORT/FILE_NAME (bucket and "oss" in its user part), which this
 * server serves as FILE_NAME.
 * The keys are not checked. A magic face has no engine here: its result is the face itself.
 */
final class Uploads {

    /** The one bucket of the object store. */
    private static final String BUCKET = "stand-in";

    private final BackendServer s;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<Long, List<JsonElement>> magicFaces = new ConcurrentHashMap<>();
    private long nextObject = 1;
    private long nextTask = 1;

    Uploads(BackendServer s) {
        this.s = s;
    }

    void routes(Map<String, BackendServer.Handler> r) {
        r.put("matche/upload/uploadApi/getUploadToken", req -> {
            Accounts.User me = req.me();
            String type = req.str("file_type", "bin");
            String name = "upload/" + me.id + "/" + (nextObject++) + "." + type;
            return J.o("access_key", "stand-in", "access_secret", "stand-in", "security_token", "stand-in",
                    "file_name", name, "endpoint", "oss@localhost:" + s.port(),
                    "bucket_name", BUCKET, "expiration", BackendServer.now() + 3600);
        });
        r.put("matche/upload/uploadApi/UploadAvatar", req -> {
            Accounts.User me = req.me();
            String name = req.str("file_name", "avatar.jpg");
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
            String path = "avatar/" + me.id + "/" + (nextObject++) + "." + ext;
            objects.put(path, Base64.getMimeDecoder().decode(req.str("file_base", "")));
            return J.o("path", path, "url", urlOf(path));
        });
        r.put("matche/patch/patchApi/MagicFace", req -> {
            Accounts.User me = req.me();
            String face = req.str("user_face_url", "");
            long taskId = nextTask++;
            magicFaces.computeIfAbsent(me.id, k -> new ArrayList<>())
                    .add(J.o("id", taskId, "template_id", req.lng("template_id", 0), "user_face_url", face, "url", face));
            s.im.push(me, "MAGIC_FACE_NTF", J.o("task_id", taskId, "code", 0, "url", face, "message", ""));
            return J.o("task_id", taskId);
        });
        r.put("matche/patch/patchApi/MagicFaceHistoryList", req -> {
            Accounts.User me = req.me();
            List<JsonElement> all = magicFaces.getOrDefault(me.id, new ArrayList<>());
            long startId = req.lng("start_id", 0);
            List<JsonElement> page = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0 && page.size() < 20; i--) {
                if (startId == 0 || all.get(i).getAsJsonObject().get("id").getAsLong() < startId) {
                    page.add(all.get(i));
                }
            }
            long last = page.isEmpty() ? startId : page.get(page.size() - 1).getAsJsonObject().get("id").getAsLong();
            return J.o("list", J.a(page), "has_more", last > 1 && !page.isEmpty() ? 1 : 0, "start_id", last);
        });
    }

    /** A stored path as a URL of this server; a URL stays as it is. */
    String urlOf(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return s.baseUrl() + "/" + path.replaceAll("^/+", "");
    }

    String staticUrl(String name) {
        return s.baseUrl() + "/static/" + name + ".png";
    }

    void put(String path, byte[] bytes) {
        objects.put(key(path), bytes);
    }

    byte[] get(String path) {
        if (path.startsWith("/static/") && path.endsWith(".png")) {
            return objects.computeIfAbsent(key(path), k -> placeholder(k));
        }
        if (path.startsWith("/static/") && path.endsWith(".mp4")) {
            return objects.computeIfAbsent(key(path), k -> resource(k.substring("static/".length())));
        }
        return objects.get(key(path));
    }

    /** The object key of a request path. */
    private static String key(String path) {
        return path.replaceAll("^/+", "");
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    /** A file kept beside data.json (a short video), or null. */
    private static byte[] resource(String name) {
        try (InputStream in = Uploads.class.getResourceAsStream("/stubs/backend/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A plain solid square, its colour taken from the name. */
    private static byte[] placeholder(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
