package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the chat SDK's EMChatManager (com.hyphenate.chat): the signed-in user's conversations,
 * in memory, one per other user.
 */
public class EMChatManager {

    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();

    /** Sends a text message: it is stamped as from the signed-in user and added to the conversation with its receiver. */
    public synchronized void sendMessage(EMMessage message) {
        // The message is only kept in memory, never sent: unlike the SDK, nothing reaches the
        // receiver and no delivery status changes.
        message.from = EMClient.getInstance().getCurrentUser();
        EMConversation conversation = conversations.remove(message.getTo());
        if (conversation == null) {
            conversation = new EMConversation(message.getTo());
        }
        conversation.messages.add(message);
        conversations.put(message.getTo(), conversation);
    }

    /** The conversation with the given user, null when there is none yet. */
    public synchronized EMConversation getConversation(String username) {
        return conversations.get(username);
    }

    /** All conversations by the other user's name, the one with the latest message first. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        List<String> ids = new ArrayList<>(conversations.keySet());
        Collections.reverse(ids);
        Map<String, EMConversation> all = new LinkedHashMap<>();
        for (String id : ids) {
            all.put(id, conversations.get(id));
        }
        return all;
    }

    synchronized void clear() {
        conversations.clear();
    }
}
