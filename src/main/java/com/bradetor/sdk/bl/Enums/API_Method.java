package com.bradetor.sdk.bl.Enums;

public class API_Method {
    /**
     * HTTP method codes carried in a request descriptor and read back as Integer; not final.
     */
    public static int POST = 1;
    public static int GET = 2;
}
