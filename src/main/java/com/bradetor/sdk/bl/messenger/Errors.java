/*
 * Looks up a localized error message by numeric code from a string resource named error_<code>.
 * For example, code 5 reads error_5. An unknown code or a null context yields an empty string. The
 * context is kept in a static field shared by all callers.
 */
package com.bradetor.sdk.bl.messenger;

import android.content.Context;

public class Errors {

    private static Context mContext;

    public Errors (Context context) {
        mContext = context;
    }

    private static String getErrorWithCode(int code) {
        int intIdentifier = mContext.getResources().getIdentifier("error_" + String.valueOf(code), "string", mContext.getPackageName());
        // getIdentifier returns 0 when no such string resource exists.
        if (intIdentifier == 0) {
            return "";
        } else {
            return mContext.getResources().getString(intIdentifier);
        }
    }
    public static String getErrorWithCode(Context context,int code) {
        mContext=context;
        if(mContext!=null)
            return getErrorWithCode(code);
        return "";
    }
}
