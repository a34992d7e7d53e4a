// Stand-in for Google Play services' checked auth failure, superclass of UserRecoverableAuthException.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
