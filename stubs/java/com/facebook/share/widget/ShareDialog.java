// Stand-in for the Facebook SDK's ShareDialog: shares by logging the content and reports success.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog extends StandInDialog<Sharer.Result> {
    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(SharePhotoContent content) {
        answer(content, new Sharer.Result());
    }

    public void show(ShareLinkContent content, Mode mode) {
        answer(content, new Sharer.Result());
    }
}
