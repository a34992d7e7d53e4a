// Stand-in for the Facebook SDK's Sharer: names the Result a ShareDialog reports.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
