// Stand-in for the Facebook SDK's AppInviteDialog: invites by logging the content and reports success.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends StandInDialog<AppInviteDialog.Result> {
    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        new AppInviteDialog(activity).show(content);
    }

    public void show(AppInviteContent content) {
        answer(content, new Result());
    }

    public static final class Result {
    }
}
