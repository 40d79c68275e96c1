package com.jallafen.android.common.requests;

/**
 * The app's request descriptions: a method and a path under api_base_url, to which execute adds
 * its own path, and the JSON body of the next request.
 */
public enum RequestHelper {

    CONVERSATION_MESSAGES_CREATE("POST", "/conversations/");

    protected final String method;
    protected final String path;
    protected String body;

    RequestHelper(String method, String path) {
        this.method = method;
        this.path = path;
    }

    public RequestHelper setBody(String body) {
        this.body = body;
        return this;
    }
}
