// Stand-in for Google Play services' API key, typed by the options the API takes.
package com.google.android.gms.common.api;

public final class Api<O> {
}
