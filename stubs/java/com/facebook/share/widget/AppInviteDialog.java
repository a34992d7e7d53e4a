// Stand-in for the Facebook SDK's AppInviteDialog: invites by logging the content and reports data with an "id" made from it.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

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
        Bundle data = new Bundle();
        data.putString("id", idOf(content));
        answer(content, new Result(data));
    }

    public static final class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
