/*
 * Starts a Facebook login as soon as it is created. It registers its callback on the shared
 * LoginManager before asking for permissions, gets the login result back through callbackManager,
 * reports once through the static callback on every outcome, and then finishes itself.
 */
package com.bradetor.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.bl.connection.CallBackDone;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with Facebook, then answers callbackListFriend: typeRequest 1 with the friend list
 * (up to "limit"), 2 with {"e":0,"r":token}; null on cancel or error.
 */
public class AuthSocialActivity extends Activity {

    private static final String TAG = "AuthSocialActivity";

    /**
     * Static and shared by every launch, so it must be set before the activity starts; a later
     * launch replaces it. The cancel, error and type 2 paths call it directly.
     */
    public static CallBackDone callbackListFriend;

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults apply when the extras are absent; any typeRequest other than 1 takes the token
        // path.
        final int limit = getIntent().getIntExtra("limit", 100);
        final int typeRequest = getIntent().getIntExtra("typeRequest", 2);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String token = loginResult.getAccessToken().getToken();
                if (typeRequest == 1) {
                    AppSDK.getListFriendUsingFBApp(token, limit, callbackListFriend);
                } else {
                    try {
                        callbackListFriend.callBackFinishWithResult(new JSONObject().put("e", 0).put("r", token));
                    } catch (JSONException e) {
                        callbackListFriend.callBackFinishWithResult(null);
                    }
                }
                // Runs as soon as getListFriendUsingFBApp returns, whether or not its callback has
                // fired yet.
                finish();
            }

            @Override
            public void onCancel() {
                callbackListFriend.callBackFinishWithResult(null);
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Facebook login failed", error);
                callbackListFriend.callBackFinishWithResult(null);
                finish();
            }
        });
        // The login screen's result comes back through onActivityResult below.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this hand-off the Facebook SDK never reaches the registered callback, and none
        // of its three methods run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
