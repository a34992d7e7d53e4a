package com.bradetor.sdk.bl.objects;

/**
 * Reply to a phone-card top-up; r is the server's message.
 */
public class AddCardResponse extends ResultWithErrorResponese {
}
