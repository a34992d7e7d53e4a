package com.bradetor.sdk.bl.objects;

/**
 * Common part of every server reply: e is the error code, 0 on success. r is left to subclasses.
 */
public class BaseDataResponse {
    public int e;
}
