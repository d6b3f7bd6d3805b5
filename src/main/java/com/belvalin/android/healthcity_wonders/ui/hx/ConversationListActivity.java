/*
 * Lists every Hyphenate conversation with its last message and opens ChatActivity for the tapped
 * one. userIds and the adapter are filled in the same loop, so row i belongs to userIds.get(i).
 * Both are rebuilt on every resume, so coming back from a chat shows the newest last message.
 */
package com.belvalin.android.healthcity_wonders.ui.hx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvalin.android.healthcity_wonders.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表：点击一个会话打开与该用户的聊天
 */
public class ConversationListActivity extends AppCompatActivity {

    /**
     * Parallel to the adapter rows and must stay in the same order, because the click handler
     * looks up the tapped position here.
     */
    private final List<String> userIds = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
        setTitle(R.string.conversation_title);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.lv_conversations);
        // txt_empty is shown whenever the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.txt_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent chat = new Intent(ConversationListActivity.this, ChatActivity.class);
                chat.putExtra("userId", userIds.get(position));
                startActivity(chat);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both are cleared together so the indexes stay aligned when the rows are rebuilt.
        userIds.clear();
        adapter.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            EMMessage last = conversation.getLastMessage();
            userIds.add(conversation.conversationId());
            // Row text is the conversation id, a newline, then the last message text, e.g.
            // "user1\nhello"; a conversation without messages shows just the id and an empty line.
            adapter.add(conversation.conversationId() + "\n" + (last == null ? "" : last.getBody().getMessage()));
        }
    }
}
