/*
 * postAction reads the access token on the caller's thread and tells the handler the request has
 * started. It then queues the action on a single background thread. There execute sends the
 * JSON-RPC envelope with OkHttp and turns the body into the action's event. A failure of any kind
 * there becomes that event marked as an I/O error. The event is posted to the main looper, where
 * class listeners get it before the handler.
 */
package com.fenvevo.merchant.Network;

import android.os.Handler;
import android.os.Looper;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.jsonRpcUtilities.jsonEnvelope;
import com.fenvevo.merchant.legacyEvents.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON-RPC actions to the payment server one at a time on a background thread. Each answer
 * becomes the action's rpcEvent on the main thread: first it goes to the listeners registered for
 * its class (when asked), then to the handler given with the action.
 */
public class rpcManager extends EventDispatcher<rpcEvent> {

    /**
     * Content type for every request body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static rpcManager sInstance;

    /**
     * One thread runs the queue, so requests go out one at a time in posting order; a slow call
     * delays every later one until its timeout.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most 15 s to connect and 30 s between reads before the call fails with an IOException.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * synchronized so that two threads cannot each create an instance.
     */
    public static synchronized rpcManager Instance() {
        if (sInstance == null) {
            sInstance = new rpcManager();
        }
        return sInstance;
    }

    /** Listeners get the answer. */
    public void postAction(rpcAction action) {
        postAction(action, true, null, null);
    }

    /** Listeners get the answer, which carries the tag. */
    public void postAction(rpcAction action, Object tag) {
        postAction(action, true, tag, null);
    }

    /** Only the handler gets the answer. */
    public void postAction(rpcAction action, RpcEventProgressHelper.RpcEventHandler handler) {
        postAction(action, false, null, handler);
    }

    public void postAction(final rpcAction action, final boolean notifyListeners, final Object tag,
                           final RpcEventProgressHelper.RpcEventHandler handler) {
        // The token is taken when the action is posted, not when it is sent, so a login that
        // finishes in between does not change an action already queued.
        final String accessToken = action.requiresAccessToken() ? currentAccessToken() : null;
        if (handler != null) {
            // Runs on the caller's thread before the request is even queued.
            handler.onRequestStarted();
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final rpcEvent event = execute(action, accessToken);
                // Set on the background thread before the event is handed to the main thread.
                event.setTag(tag);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Listeners come first, then the handler; both run on the main thread.
                        if (notifyListeners) {
                            sendEvent(event);
                        }
                        if (handler != null) {
                            handler.onRpcEvent(event);
                        }
                    }
                });
            }
        });
    }

    private rpcEvent execute(rpcAction action, String accessToken) {
        try {
            JSONObject params = action.getParams();
            if (accessToken != null) {
                // Writes into the action's own params object, over any access_token already there,
                // so reposting the same action sends the key again.
                params.put("access_token", accessToken);
            }
            JSONObject envelope = jsonEnvelope.create(action.getMethod(), params);
            Request request = new Request.Builder()
                    .url(action.getUrl())
                    .post(RequestBody.create(JSON, envelope.toString()))
                    .build();
            try (Response response = mClient.newCall(request).execute()) {
                // An empty body makes new JSONObject throw, which sends it down the I/O-error
                // path; the HTTP status is not checked.
                String body = response.body() == null ? "" : response.body().string();
                return action.createEvent(new JSONObject(body));
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            Log.w("rpc " + action.getMethod() + " failed", e);
            // A null response gives an empty event of the action's own type, so handlers still get
            // the class they expect.
            rpcEvent event = action.createEvent(null);
            event.setIOError("Could not connect to the server. Please check your network connection.");
            return event;
        }
    }

    private static String currentAccessToken() {
        CoreState coreState = CoreState.Instance();
        // Without CoreState no token is found, and execute then sends no access_token key.
        return coreState == null ? null : coreState.get(UserModel.class).getAccessToken();
    }
}
