/*
 * Part of the stand-in for the RongCloud IM client (io.rong.imlib.RongIMClient): the local message
 * store of one user, kept in memory. It holds the messages and the open conversations, builds
 * Conversation records from them and remembers which inbox messages were already pulled from the
 * backend stand-in. Every read hands out copies.
 */
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class LocalStore {

    /** Message ids are unique across users, as rows of one database would be. */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Comparator<Message> NEWEST_FIRST = (a, b) -> a.getSentTime() != b.getSentTime()
            ? Long.compare(b.getSentTime(), a.getSentTime()) : Integer.compare(b.getMessageId(), a.getMessageId());

    private final List<Message> messages = new ArrayList<>();
    /** Open conversations by key, in the order they were opened. */
    private final Map<String, Chat> conversations = new LinkedHashMap<>();
    private final Set<String> pulledUIds = new HashSet<>();
    /** Keys of the conversations pinned on top of the list. */
    private final Set<String> top = new HashSet<>();
    private long pulledUntil;

    private static final class Chat {
        final Conversation.ConversationType type;
        final String targetId;

        Chat(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    public static int flagOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.NONE : tag.flag();
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getValue() + "/" + targetId;
    }

    private static boolean counted(Message message) {
        return message.getMessageDirection() == Message.MessageDirection.RECEIVE
                && (flagOf(message.getContent()) & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED
                && !message.getReceivedStatus().isRead();
    }

    private boolean inConversation(Message message, Conversation.ConversationType type, String targetId) {
        return message.getConversationType() == type && targetId.equals(message.getTargetId());
    }

    private Message find(int messageId) {
        for (Message message : messages) {
            if (message.getMessageId() == messageId) {
                return message;
            }
        }
        return null;
    }

    /** Gives the message a new id, keeps a copy and opens its conversation. Returns a copy. */
    public synchronized Message insert(Message message) {
        message.setMessageId(NEXT_ID.getAndIncrement());
        messages.add(message.copy());
        conversations.put(key(message.getConversationType(), message.getTargetId()),
                new Chat(message.getConversationType(), message.getTargetId()));
        return message.copy();
    }

    public synchronized Message get(int messageId) {
        Message message = find(messageId);
        return message == null ? null : message.copy();
    }

    /** Replaces the stored message of the same id; false when there is none. */
    public synchronized boolean update(Message message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMessageId() == message.getMessageId()) {
                messages.set(i, message.copy());
                return true;
            }
        }
        return false;
    }

    /** Applies a change to the stored message; false when there is none. */
    public synchronized boolean change(int messageId, Consumer<Message> change) {
        Message message = find(messageId);
        if (message == null) {
            return false;
        }
        change.accept(message);
        return true;
    }

    public synchronized Message findByUId(String uId) {
        for (Message message : messages) {
            if (uId.equals(message.getUId())) {
                return message.copy();
            }
        }
        return null;
    }

    public synchronized void delete(int[] messageIds) {
        Set<Integer> ids = new HashSet<>();
        for (int id : messageIds) {
            ids.add(id);
        }
        messages.removeIf(message -> ids.contains(message.getMessageId()));
    }

    /** Newest first: messages sent before the time (0: any time), of the given object names (null or empty: all). */
    public synchronized List<Message> history(Conversation.ConversationType type, String targetId,
                                              List<String> objectNames, long before, int count) {
        List<Message> found = new ArrayList<>();
        for (Message message : messages) {
            if (inConversation(message, type, targetId)
                    && (before <= 0 || message.getSentTime() < before)
                    && (objectNames == null || objectNames.isEmpty() || objectNames.contains(message.getObjectName()))) {
                found.add(message.copy());
            }
        }
        found.sort(NEWEST_FIRST);
        return new ArrayList<>(found.subList(0, Math.min(count, found.size())));
    }

    /** Null when the conversation is not open. */
    public synchronized Conversation conversation(Conversation.ConversationType type, String targetId) {
        if (!conversations.containsKey(key(type, targetId))) {
            return null;
        }
        Message latest = null;
        int unread = 0;
        for (Message message : messages) {
            if (inConversation(message, type, targetId)) {
                if (latest == null || NEWEST_FIRST.compare(message, latest) < 0) {
                    latest = message;
                }
                if (counted(message)) {
                    unread++;
                }
            }
        }
        return new Conversation(type, targetId, latest == null ? null : latest.copy(), unread);
    }

    /** Open conversations of the types, pinned ones first, then latest first, whose latest message is older than before (0: any). */
    public synchronized List<Conversation> conversations(long before, int count, Conversation.ConversationType... types) {
        List<Conversation> found = new ArrayList<>();
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        for (Chat chat : conversations.values()) {
            if (wanted.contains(chat.type)) {
                Conversation conversation = conversation(chat.type, chat.targetId);
                if (before <= 0 || conversation.getSentTime() < before) {
                    found.add(conversation);
                }
            }
        }
        found.sort((a, b) -> {
            boolean aTop = top.contains(key(a.getConversationType(), a.getTargetId()));
            boolean bTop = top.contains(key(b.getConversationType(), b.getTargetId()));
            return aTop != bTop ? (aTop ? -1 : 1) : Long.compare(b.getSentTime(), a.getSentTime());
        });
        return new ArrayList<>(found.subList(0, Math.min(count, found.size())));
    }

    /** Closes the conversation; its messages stay, read, and it opens again with the next message. */
    public synchronized void removeConversation(Conversation.ConversationType type, String targetId) {
        clearUnread(type, targetId);
        conversations.remove(key(type, targetId));
        top.remove(key(type, targetId));
    }

    /** Pins the conversation on top of the list, or unpins it; false when it is not open. */
    public synchronized boolean setTop(Conversation.ConversationType type, String targetId, boolean isTop) {
        String key = key(type, targetId);
        if (!conversations.containsKey(key)) {
            return false;
        }
        if (isTop) {
            top.add(key);
        } else {
            top.remove(key);
        }
        return true;
    }

    /** Deletes the conversation's messages; the conversation stays open. */
    public synchronized void clearMessages(Conversation.ConversationType type, String targetId) {
        messages.removeIf(message -> inConversation(message, type, targetId));
    }

    public synchronized void clearUnread(Conversation.ConversationType type, String targetId) {
        for (Message message : messages) {
            if (inConversation(message, type, targetId)) {
                message.getReceivedStatus().setRead();
            }
        }
    }

    /** The sent time the next pull starts from. */
    public synchronized long pulledUntil() {
        return pulledUntil;
    }

    /** Records an inbox message as pulled; false when it was pulled before. */
    public synchronized boolean markPulled(String uId, long sentTime) {
        pulledUntil = Math.max(pulledUntil, sentTime);
        return pulledUIds.add(uId);
    }
}
