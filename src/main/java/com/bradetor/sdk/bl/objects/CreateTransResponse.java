/*
 * Reply whose r carries one Trans holding the created transaction ID.
 */
package com.bradetor.sdk.bl.objects;

public class CreateTransResponse extends BaseDataResponse {
    public Trans r;

    public static class Trans {
        public String TransactionID;
    }
}
