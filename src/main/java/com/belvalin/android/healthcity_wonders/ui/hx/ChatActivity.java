/*
 * Shows the conversation with the user given by extra "userId" and sends text messages to them
 * through the Hyphenate EMClient chat manager. The list is rebuilt from the SDK's local
 * conversation on every resume and after each send, so it keeps no history of its own.
 */
package com.belvalin.android.healthcity_wonders.ui.hx;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.util.LogUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * 与一个用户（extra "userId"）的聊天：显示会话消息，发送文字
 */
public class ChatActivity extends AppCompatActivity {

    private String userId;
    private EditText etMessage;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // userId sets the title, selects the conversation and addresses every outgoing message; if
        // the extra is missing, it is null.
        userId = getIntent().getStringExtra("userId");
        setTitle(userId);
        etMessage = (EditText) findViewById(R.id.et_message);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_messages)).setAdapter(adapter);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etMessage.getText().toString().trim();
                // Input is trimmed, so whitespace-only text counts as empty and nothing is sent.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                LogUtil.i("ChatActivity", "send to " + userId + ": " + text);
                EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, userId));
                etMessage.setText("");
                // The list is rebuilt right after the message is handed to the SDK, from whatever
                // the local conversation holds at that moment.
                showMessages();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showMessages();
    }

    private void showMessages() {
        // Cleared first so repeated calls don't duplicate rows. If the SDK has no conversation
        // with this user yet, the list stays empty.
        adapter.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
        if (conversation == null) {
            return;
        }
        String me = EMClient.getInstance().getCurrentUser();
        for (EMMessage message : conversation.getAllMessages()) {
            // The current user's own messages are labelled with R.string.chat_me; all others show
            // the sender's id.
            String from = TextUtils.equals(message.getFrom(), me) ? getString(R.string.chat_me) : message.getFrom();
            adapter.add(from + "：" + message.getBody().getMessage());
        }
    }
}
