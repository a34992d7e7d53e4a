/*
 * Errors.getErrorWithCode turns a numeric code into its error text from the resources, and returns
 * "" for a code without text or a null context.
 */
package com.bradetor.sdk.bl.messenger;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bradetor.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorsTest {
    @Test
    public void aCodeGivesItsErrorTextOrNothing() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.error_1003), Errors.getErrorWithCode(context, 1003));
        // 5 has no error text, so the result is empty rather than null.
        assertEquals("", Errors.getErrorWithCode(context, 5));
        assertEquals("", Errors.getErrorWithCode(null, 1003));
    }
}
