// Stand-in for Google Play services' OAuth token fetch: the token is a stand-in string fixed by account and scope.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleAuthUtil {
    public static String getToken(Context context, String account, String scope) throws IOException, GoogleAuthException {
        return "standin-" + UUID.nameUUIDFromBytes((account + " " + scope).getBytes(StandardCharsets.UTF_8));
    }
}
