/*
 * Gives each API test fresh server records, and helpers that block until an asynchronous condition
 * holds or a promise settles.
 */
package com.jallafen.android.common;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import api.ApiServer;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.services.Api;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.jdeferred.Promise;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the API stand-in with its seed records, and waits for answers on the main looper. The
 * screen is tall enough for a whole workout's list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public abstract class ApiTestCase {

    /**
     * Runs before every test, so records that one test stores or deletes are reloaded for the
     * next. The server itself is bound only on the first call.
     */
    @Before
    public void startApi() throws Exception {
        ApiServer.start(Application.getInstance().getString(R.string.api_base_url));
    }

    /**
     * Polls the condition. Each round moves the main looper 10 ms forward so posted callbacks run,
     * then sleeps 5 ms of real time so the server threads can answer. Fails with "timed out" once
     * 10 s of wall-clock time pass.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Api.ApiResponse resolved(Promise promise) {
        // A one-slot array lets the callback write the result from inside the lambda. A promise
        // that resolves with null never ends the wait, so that case times out.
        final Object[] value = new Object[1];
        promise.done(result -> value[0] = result).fail(error -> fail("rejected: " + error));
        await(() -> value[0] != null);
        return (Api.ApiResponse) value[0];
    }

    public static Throwable rejected(Promise promise) {
        final Object[] value = new Object[1];
        // The reverse of resolved: a resolution fails the test, and the rejection's value is
        // returned as a Throwable.
        promise.done(result -> fail("resolved")).fail(error -> value[0] = error);
        await(() -> value[0] != null);
        return (Throwable) value[0];
    }
}
