package com.hyphenate.chat;

/**
 * Stands in for the chat SDK's EMMessage (com.hyphenate.chat): a text message.
 */
public class EMMessage {

    private final EMTextMessageBody body;
    private final String to;
    private final long msgTime = System.currentTimeMillis();
    String from;

    private EMMessage(String content, String to) {
        this.body = new EMTextMessageBody(content);
        this.to = to;
    }

    /** A text message to the user toChatUsername, to be sent with EMChatManager.sendMessage. */
    public static EMMessage createTxtSendMessage(String content, String toChatUsername) {
        return new EMMessage(content, toChatUsername);
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
