/*
 * Builds a conversation from a JSON object that a caller has already read, taking its id, subject
 * and messages; it makes no request of its own and only exposes the values it read through
 * getters.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Conversation model. Missing or null keys keep the defaults: 0, "", empty list.
 */
public class Conversation implements Serializable {

    protected Long conversationId = 0L;
    protected String subject = "";
    protected List<Message> messages = new ArrayList<Message>();

    public Conversation(JSONObject json) {
        if (json.getLong("id") != null) {
            this.conversationId = json.getLong("id");
        }
        if (json.getString("subject") != null) {
            this.subject = json.getString("subject");
        }
        // Each element of the messages array becomes a Message through Message's JSONObject
        // constructor, in array order; an empty array gives an empty list.
        if (json.getJSONArray("messages") != null) {
            this.messages = Api.jsonArrayToList(json.getJSONArray("messages"), Message.class);
        }
    }

    public Long getConversationId() {
        return conversationId;
    }

    public String getSubject() {
        return subject;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
