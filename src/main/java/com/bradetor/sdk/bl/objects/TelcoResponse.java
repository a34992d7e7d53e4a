package com.bradetor.sdk.bl.objects;

import java.util.List;

/**
 * Card types accepted for top-up: Label is shown, Code (a Telco value) is sent.
 */
public class TelcoResponse extends BaseDataResponse {
    public List<Item> r;

    public static class Item {
        public String Label;
        public String Code;

        public String getCode() {
            return Code;
        }
    }
}
