package com.bradetor.sdk.bl.objects;

/**
 * r is the base64 public key the billing helper verifies purchases with.
 */
public class PublicKeyIAPResponse extends BaseDataResponse {
    public String r;
}
