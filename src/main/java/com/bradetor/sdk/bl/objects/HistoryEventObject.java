package com.bradetor.sdk.bl.objects;

/**
 * One event-history row; EventHistoryType is "color||label".
 */
public class HistoryEventObject {
    public String EventHistoryType;
    public String GiftName;
    public String DateCreated;
}
