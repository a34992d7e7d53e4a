// Stand-in for the Facebook SDK's SharePhotoContent: the photos a ShareDialog shares.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub lacks the SDK class's getPhotos and addPhotos.
 */
public final class SharePhotoContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = new ArrayList<>(builder.photos);
    }

    @Override
    public String toString() {
        return "photos " + photos;
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
