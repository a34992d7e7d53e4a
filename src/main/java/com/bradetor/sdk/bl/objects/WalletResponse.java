/*
 * Reply whose r is a WalletInfo; e is the inherited error code.
 */
package com.bradetor.sdk.bl.objects;

public class WalletResponse extends BaseDataResponse {
    public WalletInfo r;
}
