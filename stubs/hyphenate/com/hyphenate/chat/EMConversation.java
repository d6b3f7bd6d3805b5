package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the chat SDK's EMConversation (com.hyphenate.chat): the messages exchanged with one user.
 */
public class EMConversation {

    private final String id;
    final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String id) {
        this.id = id;
    }

    /** The other user's name. */
    public String conversationId() {
        return id;
    }

    /** The messages, oldest first. */
    public List<EMMessage> getAllMessages() {
        synchronized (EMClient.getInstance().chatManager()) {
            return new ArrayList<>(messages);
        }
    }

    public EMMessage getLastMessage() {
        synchronized (EMClient.getInstance().chatManager()) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }
}
