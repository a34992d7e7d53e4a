// Stand-in for the Facebook SDK's LoginManager. A sign-in starts ACTION for result with REQUEST_CODE; nothing here
// answers it, so the result (RESULT_OK with extras "user_id"/"token", RESULT_CANCELED, or an "error" extra) reaches the
// activity's onActivityResult, which hands it to its CallbackManager and from there to the registered callback. A
// RESULT_OK without a "user_id" is an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION = "com.facebook.standin.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode == Activity.RESULT_OK && (data == null || !data.hasExtra("user_id"))) {
                    callback.onError(new FacebookException("no user_id in the sign-in answer"));
                } else if (resultCode == Activity.RESULT_OK) {
                    String token = data.getStringExtra("token");
                    AccessToken accessToken = new AccessToken(token != null ? token : UUID.randomUUID().toString(),
                            data.getStringExtra("user_id"));
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
