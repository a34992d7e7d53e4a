// Stand-in for Google Play services' Auth entry point. getSignInIntent gives an intent with action SIGN_IN_ACTION that
// nothing here answers; the result the caller's onActivityResult receives is read by getSignInResultFromIntent:
// String extras "id" (account id) and "idToken" (ID token) both present -> success with that account; a null intent
// or a missing extra -> not success.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.standin.SIGN_IN";
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(SIGN_IN_ACTION);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra("id");
            String idToken = data == null ? null : data.getStringExtra("idToken");
            return new GoogleSignInResult(id != null && idToken != null ? new GoogleSignInAccount(id, idToken) : null);
        }
    }
}
