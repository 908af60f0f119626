// Stand-in for Agora RTC's io.agora.rtc.RtcEngine (a device: camera, microphone and a media
// server). One engine per process, as with the SDK. Joining and leaving a channel are reported to
// the handler given to create(), on the engine's own callback thread as the SDK does. The media
// server is the backend stand-in's rtc/ channels: while in a channel the engine watches who else
// is in it and reports each one who comes (joined, first video and audio frame) and goes
// (offline); no media flows, so no volume callbacks come. Renderer views are plain SurfaceViews.
package io.agora.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_READY = -3;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private static RtcEngine instance;

    private final ScheduledExecutorService callbackThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "rtc-callbacks");
        t.setDaemon(true);
        return t;
    });
    private final Random random = new Random();
    private volatile IRtcEngineEventHandler handler;

    private String channel;
    private int joinedUid;
    private final Set<Integer> remotes = new HashSet<>();
    private long joinedAt;
    private boolean defaultToSpeaker;
    private boolean speakerphone;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Returns the process's engine, creating it on first use. A later call hands the callbacks to
     * the new handler.
     */
    public static synchronized RtcEngine create(Context context, String appId,
            IRtcEngineEventHandler handler) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("context is required");
        }
        if (instance == null) {
            instance = new RtcEngine(handler);
        } else {
            instance.handler = handler;
        }
        return instance;
    }

    /**
     * Releases the engine at once; callbacks not yet delivered are dropped.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.callbackThread.shutdownNow();
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static String getSdkVersion() {
        // A fixed string here, where the SDK returns its version number.
        return "stand-in";
    }

    private void report(Runnable callback) {
        if (!callbackThread.isShutdown()) {
            callbackThread.execute(callback);
        }
    }

    /**
     * The token is not checked and optionalInfo is ignored here; with a wrong or expired token the
     * SDK fails the join and reports an error instead.
     */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo,
            int optionalUid) {
        if (callbackThread.isShutdown()) {
            return ERR_NOT_READY;
        }
        if (TextUtils.isEmpty(channelName)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        // uid 0 asks the engine to pick one.
        final int uid = optionalUid != 0 ? optionalUid : 1 + random.nextInt(Integer.MAX_VALUE - 1);
        final String joined = channelName;
        final long start = SystemClock.elapsedRealtime();
        channel = joined;
        joinedUid = uid;
        joinedAt = start;
        speakerphone = defaultToSpeaker;
        report(() -> {
            server("join", joined, uid);
            IRtcEngineEventHandler h = handler;
            if (h != null) {
                h.onJoinChannelSuccess(joined, uid,
                        (int) (SystemClock.elapsedRealtime() - start));
            }
            watch(joined);
        });
        return 0;
    }

    /** Reports who came into the channel and who left it since the last look, then looks again. */
    private void watch(String watched) {
        synchronized (this) {
            if (!watched.equals(channel) || callbackThread.isShutdown()) {
                return;
            }
        }
        JSONArray members = server("members", watched, joinedUid);
        if (members != null) {
            Set<Integer> now = new HashSet<>();
            for (int i = 0; i < members.length(); i++) {
                int member = (int) members.optLong(i);
                if (member != joinedUid) {
                    now.add(member);
                }
            }
            IRtcEngineEventHandler h = handler;
            for (int member : now) {
                if (remotes.add(member) && h != null) {
                    // Fixed 640x480 and elapsed 0 here; the SDK reports the decoded stream's real
                    // size and the time since the local join.
                    h.onUserJoined(member, 0);
                    h.onFirstRemoteVideoDecoded(member, 640, 480, 0);
                    h.onFirstRemoteAudioFrame(member, 0);
                }
            }
            for (Integer member : new HashSet<>(remotes)) {
                if (!now.contains(member)) {
                    remotes.remove(member);
                    if (h != null) {
                        // Every departure is reported as a quit here; the SDK gives
                        // USER_OFFLINE_DROPPED when a remote user's connection times out.
                        h.onUserOffline(member, Constants.USER_OFFLINE_QUIT);
                    }
                }
            }
        }
        try {
            callbackThread.schedule(() -> watch(watched), 300, TimeUnit.MILLISECONDS);
        } catch (RuntimeException shutDown) {
            // the engine was destroyed
        }
    }

    /** rtc/join, rtc/leave or rtc/members at the backend stand-in: the channel's uids, null when it can't be reached. */
    private static JSONArray server(String op, String channelName, int uid) {
        try {
            String base = System.getProperty("backend.url", "http://127.0.0.1:18089/");
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    (base.endsWith("/") ? base : base + "/") + "rtc/" + op).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = new JSONObject().put("channel", channelName).put("uid", uid).toString()
                    .getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            try (InputStream in = connection.getInputStream()) {
                JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                JSONObject data = answer.optJSONObject("data");
                return data == null ? null : data.optJSONArray("members");
            }
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        final String left = channel;
        final int leftUid = joinedUid;
        channel = null;
        report(() -> {
            remotes.clear();
            server("leave", left, leftUid);
            IRtcEngineEventHandler h = handler;
            if (h != null) {
                h.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    /**
     * From here on most settings return 0 and change nothing, and the rest reject only a null or
     * empty argument or store a flag; the SDK applies each to its audio and video.
     */
    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int disableAudio() {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int disableVideo() {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return config == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setLocalVideoMirrorMode(int mode) {
        return 0;
    }

    public int setLogFilter(int filter) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    /**
     * Nothing is drawn into the canvas's view here; the SDK renders the local camera preview into
     * it.
     */
    public int setupLocalVideo(VideoCanvas canvas) {
        return canvas == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return canvas == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return 0;
    }

    public synchronized int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        this.defaultToSpeaker = defaultToSpeaker;
        if (channel == null) {
            speakerphone = defaultToSpeaker;
        }
        return 0;
    }

    public synchronized int setEnableSpeakerphone(boolean enabled) {
        // Only the flag is stored here; the SDK switches the audio route and reports
        // onAudioRouteChanged.
        speakerphone = enabled;
        return 0;
    }

    public synchronized boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return TextUtils.isEmpty(filePath) ? ERR_INVALID_ARGUMENT : 0;
    }

    public int stopAudioMixing() {
        return 0;
    }
}
