/*
 * Holds one message parsed from fastjson and sends a reply into a conversation. The constructor
 * copies ids, subject and body when present, and turns the second-based created_at and updated_at
 * values into DateTime. createMessage sends the message text as a JSON body through AppRequest and
 * reports back through an Api.ApiCallback. It calls onBegan first, then onResolved from whichever
 * AppRequest callback fires.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.requests.RequestHelper;
import com.jallafen.android.common.responses.AppRequestCallback;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;

import org.joda.time.DateTime;

public class Message implements Serializable {

    protected Long messageId = 0L;
    protected Long senderId = 0L;
    protected Long receiverId = 0L;
    protected String subject = "";
    protected String body = "";
    /**
     * Both timestamps default to the epoch (0 ms) when the JSON lacks them.
     */
    protected DateTime createdAt = new DateTime(0L);
    protected DateTime updatedAt = new DateTime(0L);

    public Message(JSONObject json) {
        if (json.getLong("id") != null) {
            this.messageId = json.getLong("id");
        }
        if (json.getLong("sender_id") != null) {
            this.senderId = json.getLong("sender_id");
        }
        if (json.getLong("receiver_id") != null) {
            this.receiverId = json.getLong("receiver_id");
        }
        if (json.getString("subject") != null) {
            this.subject = json.getString("subject");
        }
        if (json.getString("body") != null) {
            this.body = json.getString("body");
        }
        // The JSON holds seconds and DateTime takes milliseconds, so a value of 1000 becomes new
        // DateTime(1000000).
        if (json.getLong("created_at") != null) {
            this.createdAt = new DateTime(json.getLong("created_at") * 1000L);
        }
        if (json.getLong("updated_at") != null) {
            this.updatedAt = new DateTime(json.getLong("updated_at") * 1000L);
        }
    }

    public Long getMessageId() {
        return messageId;
    }

    public Long getSenderId() {
        return senderId;
    }

    public Long getReceiverId() {
        return receiverId;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    /**
     * callback may be null; every use of it is guarded.
     */
    public static void createMessage(Long conversationId, String message, final Api.ApiCallback<Conversation, String> callback) {
        if (callback != null) {
            callback.onBegan();
        }
        JSONObject requestParameters = new JSONObject();
        requestParameters.put("message", message);
        String jsonBody = JSON.toJSONString(requestParameters);

        // The request path is completed with conversationId + "/reply_to", so conversation 12
        // yields the suffix 12/reply_to; the body is {"message": message}.
        AppRequest.execute(RequestHelper.CONVERSATION_MESSAGES_CREATE.setBody(jsonBody), true, new AppRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                process(null, json);
            }

            @Override
            public void onFailure(Throwable error, String message) {
                process(message, null);
            }

            @Override
            public void onAuthFailure(Throwable error, String message) {
                process(message, null);
            }

            // Success, failure and auth failure all arrive here. A null json means failure, and a
            // null or empty message is replaced by "Unknown error". A non-null json is parsed as a
            // Conversation, not a Message, and passed as the result.
            private void process(String error, JSONObject json) {
                if (json == null) {
                    if (error == null || error.length() < 1) {
                        error = "Unknown error";
                    }
                    if (callback != null) {
                        callback.onResolved(error, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResolved(null, new Conversation(json));
                    }
                }
            }
        }, conversationId + "/reply_to");
    }
}
