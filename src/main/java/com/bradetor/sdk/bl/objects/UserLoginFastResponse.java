package com.bradetor.sdk.bl.objects;

/**
 * Quick-play reply: the new guest account, with its generated password.
 */
public class UserLoginFastResponse extends BaseDataResponse {
    public FastUser r;

    public static class FastUser extends UserResponse {
        public String Password;
    }
}
