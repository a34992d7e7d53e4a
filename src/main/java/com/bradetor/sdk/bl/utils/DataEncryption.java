/*
 * Static pass-throughs: each method forwards its arguments unchanged to the APILogin method of the
 * same name and returns that method's result.
 */
package com.bradetor.sdk.bl.utils;

import com.bradetor.sdk.bl.connection.APILogin;

/**
 * Hashing and request signing, done by APILogin.
 */
public class DataEncryption {

    public static String getMD5(String input) {
        return APILogin.getMD5(input);
    }

    public static String hmacDigest(String msg, String key, String algo) {
        return APILogin.hmacDigest(msg, key, algo);
    }
}
