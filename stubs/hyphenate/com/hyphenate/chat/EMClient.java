package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

/**
 * Stands in for the chat SDK's client (com.hyphenate.chat.EMClient), with an in-memory chat service.
 * login accepts any non-empty name and password and answers later on the main thread: onSuccess(), or
 * onError(101, ...) for an empty name, onError(102, ...) for an empty password. logout forgets the user
 * and the conversations.
 */
public class EMClient {

    public static final int INVALID_USER_NAME = 101;
    public static final int INVALID_PASSWORD = 102;

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(final String userName, final String password, final EMCallBack callback) {
        // Credentials are not checked with a server and the callback runs on the main thread,
        // unlike the SDK, which calls back on a worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(userName)) {
                    callback.onError(INVALID_USER_NAME, "用户名为空");
                } else if (TextUtils.isEmpty(password)) {
                    callback.onError(INVALID_PASSWORD, "密码为空");
                } else {
                    currentUser = userName;
                    callback.onSuccess();
                }
            }
        });
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
        chatManager.clear();
    }

    /** The signed-in user's name, null when nobody is signed in. */
    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
