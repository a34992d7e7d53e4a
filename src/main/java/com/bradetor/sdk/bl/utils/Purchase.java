/*
 * Parses the purchase JSON once, in the constructor, and keeps the raw text and its signature
 * beside the fields read from it. Text that is not a JSON object makes the constructor throw
 * JSONException, while a missing key only leaves that field as an empty string.
 */
package com.bradetor.sdk.bl.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase as reported by Play: its signed JSON and the fields read from it. */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        // Kept as given, since the signature covers exactly this text.
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // Reads "token" and falls back to "purchaseToken"; if neither key exists the token is "".
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
