// Stand-in for the Facebook SDK's GameRequestDialog: sends by logging the content and reports a request id made
// from it; no friends are picked here, so the recipient list is empty.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.GameRequestContent;

import java.util.Collections;
import java.util.List;

public class GameRequestDialog extends StandInDialog<GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void show(GameRequestContent content) {
        answer(content, new Result(idOf(content), Collections.<String>emptyList()));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
