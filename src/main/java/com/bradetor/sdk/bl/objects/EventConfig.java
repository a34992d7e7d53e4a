package com.bradetor.sdk.bl.objects;

/**
 * Links used by the Facebook share and invite dialogs.
 */
public class EventConfig extends BaseDataResponse {
    public Event r;

    public static class Event {
        public FacebookEvent FacebookEvent;
    }

    public static class FacebookEvent {
        public String FBShare;
        public String FBInvite;
        public String FBInviteImage;
    }
}
