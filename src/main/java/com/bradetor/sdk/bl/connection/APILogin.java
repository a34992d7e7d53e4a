/*
 * Builds and posts a signed login request. The password is MD5-hashed, the user name, hash and
 * Time value are signed with HMAC-SHA256, and all fields are posted form-encoded, with the
 * response body logged. exec drives the flow through getMD5, hmacDigest and sendPost, and the
 * helpers share only the USER_AGENT header value.
 */
package com.bradetor.sdk.bl.connection;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class APILogin {

    static String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.125 Safari/537.36";
    public static void main(String[] args) throws Exception {
    }
    /**
     * The signed message is the user name, the hashed password and the Time value joined with no
     * separators, and the same literal is sent as Time so the signature covers the value sent.
     */
    public static void exec() throws Exception {
        String UserName = "testuser1234";
        String Password = "YOUR_PASSWORD";

        String PasswordMd5 = getMD5(Password);
        String sign = hmacDigest(UserName + PasswordMd5 + "20150820101010", "YOUR_HMAC_KEY", "HmacSHA256");
        String urlParameters = "UserName=" + UserName;
        urlParameters += "&Password=" + PasswordMd5;
        urlParameters += "&ClientIP=" + "203.0.113.1";
        urlParameters += "&ClientOS=" + "iOS";
        urlParameters += "&AppKey=" + "YOUR_APP_KEY";
        urlParameters += "&Time=" + "20150820101010";
        urlParameters += "&Sign=" + sign;

        String linkAPI = "https://api.sdk.example/user-login.html";
        String result = sendPost(linkAPI, urlParameters);
        Log.v("TestLogResult",result);
    }
    /**
     * Returns the MAC of msg as lowercase hex, two characters per byte, so HmacSHA256 gives 64
     * characters. The key is encoded as UTF-8 and msg as ASCII. If the encoding, key or algorithm
     * is rejected, the exception is swallowed and null is returned.
     */
    public static String hmacDigest(String msg, String keyString, String algo) {
        String digest = null;
        try {
            SecretKeySpec key = new SecretKeySpec((keyString).getBytes("UTF-8"), algo);
            Mac mac = Mac.getInstance(algo);
            mac.init(key);

            byte[] bytes = mac.doFinal(msg.getBytes("ASCII"));

            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF maps a negative byte to 0..255 first; without it, byte -1
                // would print as ffffffff instead of ff. One-digit results are padded, so 0x0a
                // becomes "0a".
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() == 1) {
                    hash.append('0');
                }
                hash.append(hex);
            }
            digest = hash.toString();
        } catch (UnsupportedEncodingException e) {
        } catch (InvalidKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return digest;
    }
    /**
     * Sends urlParameters as the raw body and returns the whole response as one string with line
     * breaks dropped, since readLine strips them. The reader and connection are released in
     * finally even if reading throws.
     */
    private static String sendPost(String url, String urlParameters) throws Exception {

        URL obj = new URL(url);

        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        con.setRequestMethod("POST");
        con.setReadTimeout(5000);

        //add request header
        con.setRequestProperty("User-Agent", USER_AGENT);
        con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        Log.v("TestLog1",obj.getHost());
        con.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        wr.writeBytes(urlParameters);
        wr.flush();
        wr.close();

        BufferedReader in = null;
        try {
            // This sends the request and waits for the status. The code is not inspected, so an
            // error status surfaces as an exception from getInputStream.
            con.getResponseCode();

            in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            return response.toString();
        } finally {
            if (in != null) in.close();
            con.disconnect();
        }
    }

    /**
     * BigInteger with signum 1 reads the digest as unsigned, and toString(16) drops leading zeros,
     * so the loop pads back to 32 digits; a digest starting with byte 0x0f would otherwise lose
     * its first zero.
     */
    public static String getMD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            String hashText = number.toString(16);
            while (hashText.length() < 32) {
                hashText = "0" + hashText;
            }
            return hashText;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
