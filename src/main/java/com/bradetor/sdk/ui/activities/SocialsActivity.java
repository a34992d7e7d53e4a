/*
 * Wires five buttons of the social screen to Facebook dialogs, passing RoleID, ServerID and Other
 * from the launching intent into them. One CallbackManager is shared by the login callback and
 * every dialog, and onActivityResult forwards each result into it, which is how outcomes reach
 * their Outcome callbacks. Inviting needs a Facebook user id. Without a current access token, the
 * invite button first starts a login, and a successful login continues the invite.
 */
package com.bradetor.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.R;
import com.bradetor.sdk.ui.dialogs.Dialogs;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's social actions for one role and server: like the fanpage, share the game, invite
 * friends to play together, send a game request. Outcomes go to AppSDK.callBackSDKEvent as
 * {"e":0,"r":action} on success and null on cancel or error; the fanpage dialog answers
 * AppSDK.callbackDoneAfterDoneEvent itself.
 */
public class SocialsActivity extends Activity implements View.OnClickListener {

    private CallbackManager callbackManager;
    private String roleID;
    private String serverID;
    private String other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socials);
        roleID = getIntent().getStringExtra("RoleID");
        serverID = getIntent().getStringExtra("ServerID");
        other = getIntent().getStringExtra("Other");
        // Must exist before the login callback is registered and before any dialog opens, since
        // all of them report back through it.
        callbackManager = CallbackManager.Factory.create();
        // Only the invite button starts this login, so a cancel or error reports the invite
        // action's null result. On success it moves straight to the invite dialog with the
        // logged-in user id.
        LoginManager.getInstance().registerCallback(callbackManager, new Outcome<LoginResult>("invite") {
            @Override
            public void onSuccess(LoginResult loginResult) {
                invitePlayTogether(loginResult.getAccessToken().getUserId());
            }
        });
        for (int id : new int[]{R.id.btnSocialLike, R.id.btnSocialShare, R.id.btnSocialInvite,
                R.id.btnSocialRequest, R.id.btnSocialClose}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSocialLike) {
            Dialogs.likeFanpageFacebook(this, AppSDK.callbackDoneAfterDoneEvent);
        } else if (id == R.id.btnSocialShare) {
            Dialogs.sharingGame(this, new Outcome<Sharer.Result>("share"), callbackManager);
        } else if (id == R.id.btnSocialInvite) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            // With no token there is no user id to invite from. This starts a read-permission
            // login and lets the registered login callback call invitePlayTogether.
            if (token == null) {
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
            } else {
                invitePlayTogether(token.getUserId());
            }
        } else if (id == R.id.btnSocialRequest) {
            Dialogs.inviteFriendGame(this, getString(R.string.app_name), getString(R.string.socials_request_message),
                    roleID, other, null, new Outcome<GameRequestDialog.Result>("request"), callbackManager);
        } else {
            finish();
        }
    }

    private void invitePlayTogether(String fbID) {
        Dialogs.inivtePlayGameTogether(this, null, null, roleID, other, fbID, serverID,
                new Outcome<AppInviteDialog.Result>("invite"), callbackManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login and dialogs would never deliver their
        // results to callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps a Facebook outcome to the SDK callback. Success becomes {"e":0,"r":action}; for
     * example, "share" gives {"e":0,"r":"share"}. Cancel and error both send null, so the receiver
     * cannot tell them apart.
     */
    private static class Outcome<T> implements FacebookCallback<T> {
        private final String action;

        Outcome(String action) {
            this.action = action;
        }

        @Override
        public void onSuccess(T result) {
            JSONObject json = null;
            try {
                json = new JSONObject().put("e", 0).put("r", action);
            } catch (JSONException e) {
                // put() only throws for a null name.
            }
            AppSDK.callBackSDKEvent.callBackFinishWithResult(json);
        }

        @Override
        public void onCancel() {
            AppSDK.callBackSDKEvent.callBackFinishWithResult(null);
        }

        @Override
        public void onError(FacebookException error) {
            AppSDK.callBackSDKEvent.callBackFinishWithResult(null);
        }
    }
}
