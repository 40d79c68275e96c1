/*
 * Checks replies to conversation 1 sent through Message.createMessage. The callback reports
 * onBegan, then either an error or the updated conversation.
 */
package com.jallafen.android.common.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jallafen.android.common.ApiTestCase;
import com.jallafen.android.common.services.Api;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MessageTest extends ApiTestCase {

    private final List<Object> heard = new ArrayList<Object>();

    /**
     * Logs each callback in heard, so three entries mean the reply has settled: began, then the
     * error, then the conversation.
     */
    private void reply(String text) {
        Message.createMessage(1L, text, new Api.ApiCallback<Conversation, String>() {
            public void onBegan() {
                heard.add("began");
            }

            public void onResolved(String error, Conversation conversation) {
                heard.add(error);
                heard.add(conversation);
            }
        });
        await(() -> heard.size() == 3);
        assertEquals("began", heard.get(0));
    }

    @Test
    public void replyEndsTheConversation() {
        reply("Felt great");
        assertNull(heard.get(1));
        List<Message> messages = ((Conversation) heard.get(2)).getMessages();
        // The server appends the reply after the conversation's single seeded message, so the
        // reply is the second of two.
        assertEquals(2, messages.size());
        assertEquals("Felt great", messages.get(1).getBody());
    }

    @Test
    public void blankReplyGivesTheServersError() {
        reply(" ");
        // Blank or whitespace-only text makes the server answer 422. That error text reaches the
        // callback, and the conversation is null.
        assertEquals("Message can't be blank", heard.get(1));
        assertNull(heard.get(2));
    }
}
