/*
 * Checks the chat screens on top of the EMClient chat SDK. A user is logged in before each test,
 * with empty callbacks. One test sends a text from ChatActivity and checks the list and the input
 * field. The other sends a message first and checks that ConversationListActivity shows that
 * conversation and opens its chat when tapped.
 */
package com.belvalin.android.healthcity_wonders.ui.hx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.belvalin.android.healthcity_wonders.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatPagesTest {

    @Before
    public void signIn() {
        // The callbacks ignore the outcome; the tests depend on the login having taken effect once
        // the main looper has idled.
        EMClient.getInstance().login("patient01", "123456", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        // Running the main looper to idle lets login work posted there finish before any activity
        // is built.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatSendsAndShowsText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "doctor01");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

        ((EditText) chat.findViewById(R.id.et_message)).setText("您好，医生");
        chat.findViewById(R.id.btn_send).performClick();

        ListView messages = (ListView) chat.findViewById(R.id.lv_messages);
        assertEquals("doctor01", chat.getTitle().toString());
        // Sending adds exactly one row, prefixed with 我：, and then clears the input field.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("我：您好，医生", messages.getAdapter().getItem(0));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());
    }

    @Test
    public void conversationTapOpensChat() {
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("复诊时间？", "doctor02"));
        ConversationListActivity list = Robolectric.setupActivity(ConversationListActivity.class);
        ListView conversations = (ListView) list.findViewById(R.id.lv_conversations);
        int position = 0;
        // The row for doctor02 is searched for rather than assumed to be at position 0, because
        // other conversations may be listed. Each row is the user id, a newline, then the last
        // message text.
        while (!((String) conversations.getAdapter().getItem(position)).startsWith("doctor02\n")) {
            position++;
        }
        assertEquals("doctor02\n复诊时间？", conversations.getAdapter().getItem(position));

        shadowOf(conversations).performItemClick(position);

        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("doctor02", started.getStringExtra("userId"));
    }
}
