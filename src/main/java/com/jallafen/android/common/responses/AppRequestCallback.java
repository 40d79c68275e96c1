/*
 * Receives one outcome of AppRequest.execute: the JSON, a failure, or an authentication failure.
 */
package com.jallafen.android.common.responses;

public interface AppRequestCallback<T> {

    void onResponse(T response);

    void onFailure(Throwable error, String message);

    void onAuthFailure(Throwable error, String message);
}
