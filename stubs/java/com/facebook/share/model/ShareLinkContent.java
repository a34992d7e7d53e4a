// Stand-in for the Facebook SDK's ShareLinkContent: the link a ShareDialog shares.
package com.facebook.share.model;

import android.net.Uri;

/**
 * This stub lacks the SDK class's getContentUrl; only toString shows the link.
 */
public final class ShareLinkContent {
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
    }

    @Override
    public String toString() {
        return "link " + contentUrl;
    }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
