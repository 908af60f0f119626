/*
 * Stand-in for the RongCloud IM client (io.rong.imlib.RongIMClient), working against the backend
 * stand-in instead of the vendor's service:
 * - connect asks the backend stand-in which user a token belongs to (POST im/connect) and opens
 *   that user's local store (LocalStore, in memory);
 * - sending stores the message and posts it to the backend stand-in (POST im/send), which puts it
 *   into the receivers' inboxes; a media message's local file is put to the backend stand-in first;
 * - while connected, a worker thread pulls the user's inbox every second (POST im/pull), stores
 *   what others sent and hands it to the receive listener;
 * - chat rooms are joined and left at the backend stand-in (POST im/chatroom/join, im/chatroom/quit),
 *   which hands room messages to the users in the room;
 * - conversations, unread counts, history, extras and states are answered from the local store.
 * Callbacks and listeners run on the main thread; network calls run on the worker thread.
 */
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.LocalStore;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.RecallNotificationMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RongIMClient {

    private static final long PULL_INTERVAL_MS = 1000;
    /** Object name of the command that tells the receivers to replace a message with a recall notice. */
    private static final String RECALL_COMMAND = "RC:RcCmd";

    /** Message types by object name; a received message of a type not here is dropped. */
    private static final Map<String, Class<? extends MessageContent>> MESSAGE_TYPES = new ConcurrentHashMap<>();
    private static final RongIMClient INSTANCE = new RongIMClient();

    private static volatile ConnectionStatusListener connectionStatusListener;
    private static volatile OnReceiveMessageListener receiveMessageListener;
    private static volatile OnRecallMessageListener recallMessageListener;

    static {
        registerMessageType(CommandMessage.class);
    }

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "im-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    /** One store per user that connected in this process, as one database per user would be. */
    private final Map<String, LocalStore> stores = new ConcurrentHashMap<>();
    private volatile String userId;
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    /** Local clock minus the backend stand-in's clock, measured on each send. */
    private volatile long deltaTime;
    private ScheduledFuture<?> puller;
    /** Counts connects and logouts: a connect still waiting for its answer when another came is dropped. */
    private final java.util.concurrent.atomic.AtomicInteger attempt = new java.util.concurrent.atomic.AtomicInteger();

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing to set up: the store lives in memory, callbacks go to the main looper, and the app
     * key names no app here (the backend stand-in serves one).
     */
    public static void init(Context context, String appKey) {
    }

    /** The stand-in talks to the backend stand-in only; navigation and file servers have no part here. */
    public static void setServerInfo(String naviServer, String fileServer) {
    }

    /** Nothing is reported to a statistics server. */
    public static void setStatisticDomain(String domain) {
    }

    /** The type needs @MessageTag and a constructor taking the bytes its encode() wrote. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        try {
            type.getConstructor(byte[].class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no constructor taking byte[]", e);
        }
        MESSAGE_TYPES.put(tag.value(), type);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setOnRecallMessageListener(OnRecallMessageListener listener) {
        recallMessageListener = listener;
    }

    /**
     * Asks the backend stand-in for the token's user. A known token opens that user's store
     * (OnDatabaseOpened), connects (onSuccess with the user id) and starts pulling the inbox; an
     * unknown one gives onTokenIncorrect; no answer gives onError. A connect overtaken by a later
     * connect or a logout before its answer came reports nothing.
     */
    public static void connect(final String token, final ConnectCallbackEx callback) {
        INSTANCE.connectUser(token, callback);
    }

    private void connectUser(final String token, final ConnectCallbackEx callback) {
        stopPulling();
        final int mine;
        synchronized (this) {
            userId = null;
            mine = attempt.incrementAndGet();
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        worker.execute(() -> {
            String id = null;
            try {
                JSONObject answer = BackendLink.post("im/connect", new JSONObject().put("token", token));
                JSONObject data = answer.optJSONObject("data");
                if (answer.optInt("code", -1) == 0 && data != null) {
                    id = data.optString("userId", "");
                }
            } catch (IOException | JSONException e) {
                if (attempt.get() != mine) {
                    return;
                }
                setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                post(() -> callback.onError(ErrorCode.UNKNOWN));
                return;
            }
            if (attempt.get() != mine) {
                return;
            }
            if (id == null || id.isEmpty()) {
                setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                post(callback::onTokenIncorrect);
                return;
            }
            final String connectedId = id;
            stores.computeIfAbsent(connectedId, key -> new LocalStore());
            synchronized (this) {
                if (attempt.get() != mine) {
                    return;
                }
                userId = connectedId;
                post(() -> callback.OnDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS));
                setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                post(() -> callback.onSuccess(connectedId));
                startPulling();
            }
        });
    }

    /**
     * Stops pulling and closes the user's store; the store is kept for the next connect. What was
     * pulled for the user and not yet handed over is dropped.
     */
    public void logout() {
        stopPulling();
        synchronized (this) {
            attempt.incrementAndGet();
            userId = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public long getDeltaTime() {
        return deltaTime;
    }

    // ---- sending

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        send(message, callback, null);
    }

    /**
     * A media body whose file is not on the server yet (no mediaUrl) has its local file uploaded to
     * the backend stand-in first, which sets its mediaUrl; progress is reported as 100 once sent.
     */
    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 IRongCallback.ISendMediaMessageCallback callback) {
        send(message, callback, callback);
    }

    /**
     * Stores the message as SENDING (a new row, or the message's own row when it has one; chat room
     * messages and types without ISPERSISTED are not kept), reports it attached, then posts it to
     * the backend stand-in and stores SENT with the server's time and id, or FAILED.
     */
    private void send(final Message message, final IRongCallback.ISendMessageCallback callback,
                      final IRongCallback.ISendMediaMessageCallback mediaCallback) {
        final String me = userId;
        final LocalStore store = me == null ? null : stores.get(me);
        message.setSenderUserId(me);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis() - deltaTime);
        if (store != null && message.getConversationType() != Conversation.ConversationType.CHATROOM
                && (LocalStore.flagOf(message.getContent()) & MessageTag.ISPERSISTED) != 0
                && !store.update(message)) {
            store.insert(message);
        }
        final Message attached = stored(store, message);
        post(() -> {
            if (callback != null) {
                callback.onAttached(attached);
            }
        });
        worker.execute(() -> {
            ErrorCode error = ErrorCode.RC_MSG_SEND_FAIL;
            if (me != null && message.getObjectName() != null && message.getContent() != null) {
                try {
                    if (mediaCallback != null && message.getContent() instanceof MediaMessageContent) {
                        upload(me, (MediaMessageContent) message.getContent());
                    }
                    byte[] body = message.getContent().encode();
                    long before = System.currentTimeMillis();
                    JSONObject answer = BackendLink.post("im/send", sendBody(me, message.getTargetId(),
                            message.getConversationType(), message.getObjectName(),
                            body == null ? "" : new String(body, StandardCharsets.UTF_8), message.getSentTime()));
                    long after = System.currentTimeMillis();
                    JSONObject data = answer.optJSONObject("data");
                    int code = answer.optInt("code", -1);
                    if (code == 0 && data != null) {
                        long serverTime = data.optLong("sentTime", after);
                        deltaTime = (before + after) / 2 - serverTime;
                        message.setUId(data.optString("messageUId", null));
                        message.setSentTime(serverTime);
                        message.setSentStatus(Message.SentStatus.SENT);
                        final Message sent = stored(store, message);
                        post(() -> {
                            if (mediaCallback != null) {
                                mediaCallback.onProgress(sent, 100);
                            }
                            if (callback != null) {
                                callback.onSuccess(sent);
                            }
                        });
                        return;
                    }
                    error = errorOf(code, ErrorCode.RC_MSG_SEND_FAIL);
                } catch (IOException | JSONException e) {
                    // reported as RC_MSG_SEND_FAIL below
                }
            }
            message.setSentStatus(Message.SentStatus.FAILED);
            final Message failed = stored(store, message);
            final ErrorCode errorCode = error;
            post(() -> {
                if (callback != null) {
                    callback.onError(failed, errorCode);
                }
            });
        });
    }

    private static void upload(String me, MediaMessageContent media) throws IOException {
        if (media.getMediaUrl() != null || media.getLocalPath() == null || media.getLocalPath().getPath() == null) {
            return;
        }
        File file = new File(media.getLocalPath().getPath());
        if (file.isFile()) {
            String url = BackendLink.put("media/" + me + "/" + System.nanoTime() + "-" + file.getName(),
                    Files.readAllBytes(file.toPath()));
            media.setMediaUrl(Uri.parse(url));
        }
    }

    /** Writes the message over its stored row and reads it back; the message itself when it has no row. */
    private static Message stored(LocalStore store, Message message) {
        if (store != null && store.update(message)) {
            return store.get(message.getMessageId());
        }
        return message;
    }

    private static JSONObject sendBody(String fromUserId, String targetId, Conversation.ConversationType type,
                                       String objectName, String content, long sentTime) throws JSONException {
        return new JSONObject()
                .put("fromUserId", fromUserId)
                .put("targetId", targetId)
                .put("conversationType", type.getValue())
                .put("objectName", objectName)
                .put("content", content)
                .put("sentTime", sentTime);
    }

    /**
     * Sends a recall command for a sent message (it needs the server's message id) to the same
     * conversation, and replaces the local body with the recall notice.
     */
    public void recallMessage(final Message message, String pushContent,
                              final ResultCallback<RecallNotificationMessage> callback) {
        final String me = userId;
        final LocalStore store = me == null ? null : stores.get(me);
        worker.execute(() -> {
            ErrorCode error = ErrorCode.UNKNOWN;
            if (store != null && message.getUId() != null) {
                try {
                    String command = new JSONObject().put("messageUId", message.getUId()).toString();
                    JSONObject answer = BackendLink.post("im/send", sendBody(me, message.getTargetId(),
                            message.getConversationType(), RECALL_COMMAND, command, System.currentTimeMillis() - deltaTime));
                    JSONObject data = answer.optJSONObject("data");
                    int code = answer.optInt("code", -1);
                    if (code == 0 && data != null) {
                        RecallNotificationMessage notice = new RecallNotificationMessage(me,
                                data.optLong("sentTime", System.currentTimeMillis()), message.getObjectName());
                        store.change(message.getMessageId(), recalled -> recalled.setContent(notice));
                        answer(callback, notice);
                        return;
                    }
                    error = errorOf(code, ErrorCode.UNKNOWN);
                } catch (IOException | JSONException e) {
                    // reported as UNKNOWN below
                }
            }
            fail(callback, error);
        });
    }

    // ---- receiving

    private synchronized void startPulling() {
        puller = worker.scheduleWithFixedDelay(this::pull, 0, PULL_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopPulling() {
        if (puller != null) {
            puller.cancel(false);
            puller = null;
        }
    }

    /**
     * Pulls what arrived in the inbox since the last pull, stores it and hands it to the receive
     * listener in order, with the number of messages of the same pull still to come. A failed pull
     * reports NETWORK_UNAVAILABLE, the next good one CONNECTED again.
     */
    private void pull() {
        final String me = userId;
        if (me == null) {
            return;
        }
        LocalStore store = stores.get(me);
        JSONArray inbox;
        try {
            JSONObject answer = BackendLink.post("im/pull",
                    new JSONObject().put("userId", me).put("since", store.pulledUntil()));
            if (answer.optInt("code", -1) != 0) {
                return;
            }
            inbox = answer.optJSONArray("data");
        } catch (IOException | JSONException e) {
            if (me.equals(userId)) {
                setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
            }
            return;
        }
        synchronized (this) {
            if (!me.equals(userId)) {
                return;
            }
            setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        }
        if (inbox == null) {
            return;
        }
        List<Message> received = new ArrayList<>();
        for (int i = 0; i < inbox.length(); i++) {
            JSONObject item = inbox.optJSONObject(i);
            Message message = item == null ? null : receive(store, item);
            if (message != null) {
                received.add(message);
            }
        }
        for (int i = 0; i < received.size(); i++) {
            final Message message = received.get(i);
            final int left = received.size() - 1 - i;
            post(() -> {
                OnReceiveMessageListener listener = receiveMessageListener;
                if (listener != null && me.equals(userId)) {
                    listener.onReceived(message, left);
                }
            });
        }
    }

    /**
     * Reads one inbox item into a message: private and system messages belong to the sender's
     * conversation, group and chat room messages to the target's. Returns null for an item pulled
     * before, a recall command (applied here) or a type that is not registered.
     */
    private Message receive(LocalStore store, JSONObject item) {
        String uId = item.optString("messageUId", "");
        long sentTime = item.optLong("sentTime");
        if (!store.markPulled(uId, sentTime)) {
            return null;
        }
        String fromUserId = item.optString("fromUserId", null);
        Conversation.ConversationType type = Conversation.ConversationType.setValue(item.optInt("conversationType"));
        String targetId = type == Conversation.ConversationType.PRIVATE || type == Conversation.ConversationType.SYSTEM
                ? fromUserId : item.optString("targetId", null);
        String objectName = item.optString("objectName", "");
        byte[] body = item.optString("content", "").getBytes(StandardCharsets.UTF_8);
        if (RECALL_COMMAND.equals(objectName)) {
            recalled(store, fromUserId, sentTime, body);
            return null;
        }
        Class<? extends MessageContent> messageType = MESSAGE_TYPES.get(objectName);
        if (messageType == null) {
            return null;
        }
        MessageContent content;
        try {
            content = messageType.getConstructor(byte[].class).newInstance((Object) body);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        Message message = Message.obtain(targetId, type, content);
        message.setObjectName(objectName);
        message.setSenderUserId(fromUserId);
        message.setSentTime(sentTime);
        message.setReceivedTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENT);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setUId(uId);
        if (type != Conversation.ConversationType.CHATROOM
                && (LocalStore.flagOf(content) & MessageTag.ISPERSISTED) != 0) {
            return store.insert(message);
        }
        return message;
    }

    /** Replaces the recalled message's body with a recall notice and tells the recall listener. */
    private void recalled(LocalStore store, String operatorId, long recallTime, byte[] body) {
        String uId;
        try {
            uId = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("messageUId", "");
        } catch (JSONException e) {
            return;
        }
        final Message message = store.findByUId(uId);
        if (message == null) {
            return;
        }
        final RecallNotificationMessage notice = new RecallNotificationMessage(operatorId, recallTime,
                message.getObjectName());
        message.setContent(notice);
        store.update(message);
        post(() -> {
            OnRecallMessageListener listener = recallMessageListener;
            if (listener != null) {
                listener.onMessageRecalled(message, notice);
            }
        });
    }

    // ---- chat rooms

    /** Creates the room when it does not exist. Earlier room messages are not fetched: they never reached this inbox. */
    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        chatRoomCall("im/chatroom/join", chatRoomId, true, callback);
    }

    /** Fails with RC_CHATROOM_NOT_EXIST when nobody has created the room. */
    public void joinExistChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        chatRoomCall("im/chatroom/join", chatRoomId, false, callback);
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        chatRoomCall("im/chatroom/quit", chatRoomId, null, callback);
    }

    private void chatRoomCall(final String path, final String roomId, final Boolean create,
                              final OperationCallback callback) {
        final String me = userId;
        worker.execute(() -> {
            ErrorCode error = ErrorCode.UNKNOWN;
            if (me != null) {
                try {
                    JSONObject body = new JSONObject().put("userId", me).put("roomId", roomId);
                    if (create != null) {
                        body.put("create", create.booleanValue());
                    }
                    int code = BackendLink.post(path, body).optInt("code", -1);
                    if (code == 0) {
                        post(() -> {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        });
                        return;
                    }
                    error = errorOf(code, ErrorCode.UNKNOWN);
                } catch (IOException | JSONException e) {
                    // reported as UNKNOWN below
                }
            }
            final ErrorCode errorCode = error;
            post(() -> {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            });
        });
    }

    // ---- local store

    /** The connected user's store; null while no user is connected. */
    private LocalStore store() {
        String me = userId;
        return me == null ? null : stores.get(me);
    }

    /** Stores a message of the connected user as sent from here, without sending it. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, ResultCallback<Message> callback) {
        LocalStore store = store();
        if (store == null) {
            fail(callback, ErrorCode.UNKNOWN);
            return;
        }
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(userId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(sentStatus);
        message.setSentTime(sentTime);
        answer(callback, store.insert(message));
    }

    /** Null when the conversation is not open. */
    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        LocalStore store = store();
        if (store == null) {
            fail(callback, ErrorCode.UNKNOWN);
            return;
        }
        answer(callback, store.conversation(type, targetId));
    }

    /** Pinned ones first, then latest first; timestamp 0 starts at the latest, otherwise before that time. */
    public void getConversationListByPage(ResultCallback<List<Conversation>> callback, long timestamp, int count,
                                          Conversation.ConversationType... types) {
        LocalStore store = store();
        if (store == null) {
            fail(callback, ErrorCode.UNKNOWN);
            return;
        }
        answer(callback, store.conversations(timestamp, count, types));
    }

    /** Newest first, sent before the timestamp (0: the newest), of the given object names. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, List<String> objectNames,
                                   long timestamp, int count, RongCommonDefine.GetMessageDirection direction,
                                   ResultCallback<List<Message>> callback) {
        LocalStore store = store();
        if (store == null) {
            fail(callback, ErrorCode.UNKNOWN);
            return;
        }
        answer(callback, store.history(type, targetId, objectNames, timestamp, count));
    }

    /**
     * The backend stand-in keeps no history besides the inboxes, and this client pulls all of its
     * inbox into the store: the store answers, newest first, sent before dateTime (0: the newest).
     */
    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int count,
                                         ResultCallback<List<Message>> callback) {
        LocalStore store = store();
        if (store == null) {
            fail(callback, ErrorCode.UNKNOWN);
            return;
        }
        answer(callback, store.history(type, targetId, null, dateTime, count));
    }

    public void setMessageReadTime(int messageId, long readTime, OperationCallback callback) {
        LocalStore store = store();
        boolean found = store != null && store.change(messageId, message -> message.setReadTime(readTime));
        post(() -> {
            if (callback == null) {
                return;
            }
            if (found) {
                callback.onSuccess();
            } else {
                callback.onError(ErrorCode.UNKNOWN);
            }
        });
    }

    /** Answers whether the message was found. */
    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus,
                                         ResultCallback<Boolean> callback) {
        LocalStore store = store();
        int flag = receivedStatus.getFlag();
        answer(callback, store != null && store.change(messageId,
                message -> message.setReceivedStatus(new Message.ReceivedStatus(flag))));
    }

    /** Stores the message's sent status; answers whether the message was found. */
    public void setMessageSentStatus(Message message, ResultCallback<Boolean> callback) {
        LocalStore store = store();
        Message.SentStatus sentStatus = message.getSentStatus();
        answer(callback, store != null && store.change(message.getMessageId(),
                stored -> stored.setSentStatus(sentStatus)));
    }

    /** Answers whether the message was found. */
    public void setMessageExtra(int messageId, String extra, ResultCallback<Boolean> callback) {
        LocalStore store = store();
        answer(callback, store != null && store.change(messageId, message -> message.setExtra(extra)));
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        LocalStore store = store();
        if (store == null) {
            fail(callback, ErrorCode.UNKNOWN);
            return;
        }
        store.delete(messageIds);
        answer(callback, true);
    }

    /** Takes the conversation off the list; its messages stay and it comes back with the next one. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        LocalStore store = store();
        if (store == null) {
            fail(callback, ErrorCode.UNKNOWN);
            return;
        }
        store.removeConversation(type, targetId);
        answer(callback, true);
    }

    /** Pins the conversation on top of the conversation list (or unpins it); answers whether it is open. */
    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        LocalStore store = store();
        if (store == null) {
            fail(callback, ErrorCode.UNKNOWN);
            return;
        }
        answer(callback, store.setTop(type, targetId, isTop));
    }

    /** Deletes the conversation's messages; the conversation stays on the list. */
    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        LocalStore store = store();
        if (store == null) {
            fail(callback, ErrorCode.UNKNOWN);
            return;
        }
        store.clearMessages(type, targetId);
        answer(callback, true);
    }

    /** Marks every message of the conversation read, so its unread count is 0. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        LocalStore store = store();
        if (store == null) {
            fail(callback, ErrorCode.UNKNOWN);
            return;
        }
        store.clearUnread(type, targetId);
        answer(callback, true);
    }

    // ---- delivery

    private void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        post(() -> {
            ConnectionStatusListener listener = connectionStatusListener;
            if (listener != null) {
                listener.onChanged(newStatus);
            }
        });
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private <T> void answer(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    private void fail(final ResultCallback<?> callback, final ErrorCode errorCode) {
        if (callback != null) {
            post(() -> callback.onError(errorCode));
        }
    }

    private static ErrorCode errorOf(int code, ErrorCode otherwise) {
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode.value == code) {
                return errorCode;
            }
        }
        return otherwise;
    }

    // ---- types

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallbackEx {
        public abstract void OnDatabaseOpened(DatabaseOpenStatus databaseOpenStatus);

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS(0);

        private final int value;

        DatabaseOpenStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus connectionStatus);

        /** KICKED_OFFLINE_BY_OTHER_CLIENT is never reported: the backend stand-in lets a user in from any number of clients. */
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages of the same pull are still to come. */
        boolean onReceived(Message message, int left);
    }

    public interface OnRecallMessageListener {
        boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage);
    }

    /**
     * The value is the code the backend stand-in answers with (405 for a receiver who blocked the
     * sender, 23410 for a chat room that does not exist); any other code is RC_MSG_SEND_FAIL for a
     * send and UNKNOWN otherwise.
     */
    public enum ErrorCode {
        UNKNOWN(-1, "Unknown error"),
        REJECTED_BY_BLACKLIST(405, "Rejected: the receiver has blocked the sender"),
        RC_CHATROOM_NOT_EXIST(23410, "The chat room does not exist"),
        RC_MSG_SEND_FAIL(30003, "The message could not be sent");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }
}
