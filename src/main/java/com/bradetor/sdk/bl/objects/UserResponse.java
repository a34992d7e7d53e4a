/*
 * Account fields, also inherited by the quick-play FastUser: token, ID, name.
 */
package com.bradetor.sdk.bl.objects;

public class UserResponse {
    public String AccessToken;
    public int UserID;
    public String UserName;
}
