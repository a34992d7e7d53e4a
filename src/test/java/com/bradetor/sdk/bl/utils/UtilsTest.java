package com.bradetor.sdk.bl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/** The rules of Helpers and DateTimeUtils that the card, account and signed-request flows rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void cardSerialAndCodeAre8To20LettersOrDigits() {
        for (String ok : new String[]{"12345678", "AB12cd34EF56gh78ij90"}) {
            assertTrue(ok, Helpers.checkInputCardSerialValid(ok, ok) && Helpers.checkInputCardValid(ok, ok));
        }
        for (String bad : new String[]{"", "1234567", "AB12cd34EF56gh78ij901", "1234 5678", "1234-5678"}) {
            assertFalse(bad, Helpers.checkInputCardSerialValid(bad, bad) || Helpers.checkInputCardValid(bad, bad));
        }
    }

    @Test
    public void storedPasswordIsNotPlainAndDecryptsBack() {
        String stored = Helpers.EncryptPassword("s3cret pass");
        assertFalse(stored.contains("s3cret"));
        assertEquals("s3cret pass", Helpers.DencryptPassword(stored));
    }

    @Test
    public void priceGroupsThousands() {
        assertEquals("1,234,567 Kul", Helpers.doubleToPrice(1234567d, " Kul"));
        assertEquals("999", Helpers.doubleToPrice(999d, ""));
    }

    @Test
    public void loginTimeIsTheCalendarsOwnYyyyMMddHHmmss() {
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
        time.clear();
        time.set(2015, Calendar.AUGUST, 20, 9, 5, 7);
        assertEquals("20150820090507", DateTimeUtils.datetimeLogin(time));
    }
}
