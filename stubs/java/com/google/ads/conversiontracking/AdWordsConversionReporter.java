// Stand-in for the AdWords conversion tracker: each reported conversion is logged under tag "AdWords".
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean repeatable) {
        Log.i("AdWords", "conversion " + conversionId + " " + label + " " + value + (repeatable ? " repeatable" : ""));
    }
}
