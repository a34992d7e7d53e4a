package com.bradetor.sdk.bl.objects;

/**
 * A package the game sells: iap_pid is its store SKU, kul its price in Kul xu; from, knb and to
 * are only shown (buy_item text).
 */
public class PackageItem {
    public String packageID;
    public String iap_pid;
    public int kul;
    public String from;
    public String knb;
    public String to;
}
