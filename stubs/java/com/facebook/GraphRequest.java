// Stand-in for the Facebook SDK's GraphRequest: answers on the main looper without a network. With no token
// the answer has no JSON (as a failed call); otherwise an edge such as "me/friends" is an empty list.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(accessToken == null ? null : answer()));
            }
        });
    }

    private static JSONObject answer() {
        try {
            return new JSONObject().put("data", new JSONArray())
                    .put("summary", new JSONObject().put("total_count", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
