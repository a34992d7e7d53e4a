package com.bradetor.sdk.bl.utils;

import android.content.Context;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bradetor.sdk.AppSDK;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Helpers {
    private static final String PASSWORD_KEY = "BradetorSdkPass!";
    private static final String CARD_TEXT = "[A-Za-z0-9]{8,20}";

    /**
     * First non-loopback address of the device in the asked family, "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        String host = address.getHostAddress();
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * AES with a fixed key, then Base64; DencryptPassword reverses it. null gives null.
     */
    public static String EncryptPassword(String password) {
        return crypt(password, Cipher.ENCRYPT_MODE);
    }

    /**
     * Also gives null when the text was not made by EncryptPassword.
     */
    public static String DencryptPassword(String encrypted) {
        return crypt(encrypted, Cipher.DECRYPT_MODE);
    }

    private static String crypt(String value, int mode) {
        if (value == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(PASSWORD_KEY.getBytes("UTF-8"), "AES"));
            if (mode == Cipher.ENCRYPT_MODE)
                return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
            return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whole number with comma-grouped thousands, then the suffix: 1234567 gives "1,234,567" + suffix.
     */
    public static String doubleToPrice(double value, String suffix) {
        return String.format(Locale.US, "%,.0f", value) + suffix;
    }

    /**
     * A card serial must be 8 to 20 letters or digits, nothing else (no spaces).
     *
     * @param telco the card's telco code; the rule is the same for every telco (the caller passes
     *              the serial text here too, PaymentIAPActivity:373).
     */
    public static boolean checkInputCardSerialValid(String serial, String telco) {
        return serial != null && serial.matches(CARD_TEXT);
    }

    /**
     * A card PIN code must be 8 to 20 letters or digits, nothing else (no spaces).
     *
     * @param telco the card's telco code; the rule is the same for every telco (the caller passes
     *              the code text here too, PaymentIAPActivity:378).
     */
    public static boolean checkInputCardValid(String code, String telco) {
        return code != null && code.matches(CARD_TEXT);
    }

    public static void showSoftKeyboardForEditText(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return AppSDK.convertDpToPixel(dp, context);
    }

    /**
     * Order id for a card top-up: the user id, "_", then a random UUID.
     */
    public static String generateOrderID(String userId) {
        return userId + "_" + UUID.randomUUID().toString();
    }
}
