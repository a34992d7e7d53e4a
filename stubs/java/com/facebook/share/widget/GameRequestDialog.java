// Stand-in for the Facebook SDK's GameRequestDialog: sends by logging the content and reports success.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends StandInDialog<GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void show(GameRequestContent content) {
        answer(content, new Result());
    }

    public static final class Result {
    }
}
