package com.bradetor.sdk.bl.objects;

/**
 * Reply whose r is a message text.
 */
public class ResultWithErrorResponese extends BaseDataResponse {
    public String r;
}
