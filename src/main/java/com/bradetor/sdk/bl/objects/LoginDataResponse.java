/*
 * Login reply: error code e, and r, the account as UserResponse.
 */
package com.bradetor.sdk.bl.objects;

public class LoginDataResponse extends BaseDataResponse {
    public UserResponse r;
}
