/*
 * Robolectric tests drive the game's MainActivity.pay and the PaymentIAPActivity it starts against
 * the API server from AppRun.server(), then check views, toasts, the requests that server recorded
 * and the pay callback results logged under "ynpayResult". Each test must call login(cards) first
 * and then pay(packageID), because pay stores the screen in the pay field that text, shown, tap,
 * card and openCardForm all read. Billing tests install a PaidStub with AppRun.billing before pay.
 * Tests also change static state in Constants (config, user, token, package list) directly to
 * steer the screen.
 */
package com.bradetor.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.bradetor.sdk.AppRun;
import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.R;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.bl.utils.DataEncryption;
import com.elvovex.fs2017.fsyn.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import standin.api.ApiServer;

/** Payment: MainActivity.pay as the game calls it, then PaymentIAPActivity as the user taps it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentIAPActivityTest {
    /**
     * Product id expected as the SKU extra when pack1 is paid, and the productId written into the
     * purchase JSON that purchase builds.
     */
    private static final String SKU1 = "com.elvovex.fs2017_yn.pack1";
    private ApiServer server;
    private MainActivity main;
    private PaymentIAPActivity pay;

    /**
     * Clearing ShadowLog here means payResults and the "iap" log checks only see entries made by
     * the current test.
     */
    @Before
    public void setUp() {
        server = AppRun.server();
        ShadowLog.clear();
    }

    /** A registered account with the given number of phone cards credited, logged in on the login screen. */
    private void login(int cards) throws Exception {
        // The password is sent as its MD5 here, while the login form below gets the plain
        // "secret1", so the screen must hash it the same way for login to succeed.
        String token = new JSONObject(post("api/user/register", "UserName=player1&Password="
                + DataEncryption.getMD5("secret1"))).getJSONObject("r").getString("AccessToken");
        // Each telco post credits one card to the new account; login(1) later shows "Balance:
        // 100,000 Kul", so one card is worth 100,000 Kul.
        for (int i = 0; i < cards; i++) post("api/telco", "Telco=VTT&DataSerial=SER123456&DataCode=12345678&AccessToken=" + token);
        main = AppRun.launch();
        main.login();
        KullSDKActivity login = AppRun.open(main, KullSDKActivity.class);
        // The login form is filled only once the config has loaded.
        AppRun.waitFor(() -> Constants.mConfig != null);
        ((EditText) login.findViewById(R.id.mLogin_Username_input)).setText("player1");
        ((EditText) login.findViewById(R.id.mLogin_Password_input)).setText("secret1");
        login.findViewById(R.id.mLogin).performClick();
        // Returns only after user, wallet and package list are all loaded, since MainActivity.pay
        // looks up the package in listPackageItemToBuy.
        assertTrue(AppRun.waitFor(() -> Constants.getmUser() != null && Constants.getmWalletInfo() != null
                && Constants.listPackageItemToBuy != null));
    }

    /** The game's MainActivity.pay, then the payment screen it starts, with the wallet loaded. */
    private PaymentIAPActivity pay(String packageID) {
        main.pay(packageID, "order1", "server1", "other1", "role1");
        // peekNextStartedActivity leaves the intent queued so that AppRun.open can still find it.
        AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        pay = AppRun.open(main, PaymentIAPActivity.class);
        // The wallet line contains "Kul" only after the balance has arrived, so later reads of
        // R.id.mUser_Wallet see a loaded value.
        AppRun.waitFor(() -> text(R.id.mUser_Wallet).contains("Kul"));
        return pay;
    }

    /**
     * Sends a form-encoded POST straight to the server, bypassing the SDK, to set up accounts or
     * credit cards behind the screen's back.
     */
    private String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // response body as one string.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private String text(int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return pay.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tap(int id) {
        pay.findViewById(id).performClick();
        AppRun.waitFor(() -> true);
    }

    /** What the pay callback MainActivity passed has received (MainActivity logs it). */
    private List<String> payResults() {
        List<String> results = new ArrayList<>();
        // Messages come back in the order MainActivity logged them, so index 0 is the first
        // callback result of the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ynpayResult")) results.add(item.msg);
        return results;
    }

    private List<ApiServer.Request> requests(String path) {
        List<ApiServer.Request> found = new ArrayList<>();
        // The list is locked while matches are copied, so callers get a snapshot they can count
        // and index after the lock is released.
        synchronized (server.requests) {
            for (ApiServer.Request r : server.requests) if (r.path.equals(path)) found.add(r);
        }
        return found;
    }

    /**
     * Reads the balance from the server rather than the screen, e.g. "100000" after one card, to
     * confirm what was really charged or credited.
     */
    private String wallet() throws Exception {
        return new JSONObject(post("api/wallet", "AccessToken=" + Constants.getmUser().AccessToken))
                .getJSONObject("r").getString("KulXu");
    }

    /**
     * Fills serial and code, submits, and returns only when the busy indicator is hidden, so the
     * toast read right after belongs to this submit.
     */
    private void card(String serial, String code) {
        ((EditText) pay.findViewById(R.id.mPaymentInput_Serial)).setText(serial);
        ((EditText) pay.findViewById(R.id.mPaymentInput_MaThe)).setText(code);
        tap(R.id.mPayment_TelcoSubmit);
        AppRun.waitFor(() -> !pay.getBusyIndicator().isShowing());
    }

    /** Kul button, then top up, then phone card: the card form of the payment screen. */
    private void openCardForm() {
        // The taps must come in this order: the Kul view, then its top-up button, then the
        // phone-card button.
        tap(R.id.btnBuyWithKul);
        tap(R.id.btnInputCard);
        tap(R.id.btnBuyWithTelco);
    }

    @Test
    public void payOpensThePaymentScreenForThePackage() throws Exception {
        login(1);
        // the package list is missing and cannot be fetched: one request, a toast, no screen
        Constants.listPackageItemToBuy = null;
        String token = Constants.getmUser().AccessToken;
        Constants.getmUser().AccessToken = "expired";
        main.pay("pack1", "order1", "server1", "other1", "role1");
        assertTrue(AppRun.waitFor(() -> "Your session has expired, please log in again".equals(ShadowToast.getTextOfLatestToast())));
        Thread.sleep(500);
        AppRun.waitFor(() -> true);
        // Two requests: one made during login to load the list and one made by this pay.
        assertEquals(2, requests("api/package/list").size());
        // Drains every started intent and requires that none names a component, so no payment
        // screen was opened.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) assertNull(i.getComponent());

        Constants.getmUser().AccessToken = token;
        // a success answer without a package list is not kept: the next pay asks again
        String list = Constants.mConfig.r.URLKulXuList;
        AtomicInteger asked = new AtomicInteger();
        // A throwaway server on a free port that answers every path with the 7-byte body {"e":0},
        // which is why the length given is 7.
        HttpServer noList = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noList.createContext("/", ex -> {
            asked.incrementAndGet();
            ex.sendResponseHeaders(200, 7);
            ex.getResponseBody().write("{\"e\":0}".getBytes());
            ex.close();
        });
        noList.start();
        // The package list is fetched from URLKulXuList, so pointing it here makes both pays below
        // get a success answer without a list.
        Constants.mConfig.r.URLKulXuList = "http://127.0.0.1:" + noList.getAddress().getPort() + "/";
        for (int i = 1; i <= 2; i++) {
            main.pay("pack1", "order1", "server1", "other1", "role1");
            Thread.sleep(500);
            AppRun.waitFor(() -> true);
        }
        noList.stop(0);
        // Two hits from two pays prove the first list-less answer was not cached.
        assertEquals(2, asked.get());
        // The URL is restored before pay so the list comes from the main server again, raising its
        // count from 2 to 3.
        Constants.mConfig.r.URLKulXuList = list;
        pay("pack1");
        assertEquals(3, requests("api/package/list").size());
        assertEquals(SKU1, pay.getIntent().getStringExtra(PaymentIAPActivity.Label_SKU_ITEM));
        assertEquals("Account: player1", text(R.id.mUser_NameValue));
        assertEquals("Balance: 100,000 Kul", text(R.id.mUser_Wallet));
        assertTrue(shown(R.id.btnBuyIAP) && shown(R.id.btnBuyWithKul));
        assertEquals("", text(R.id.txtError));
        // Range 0 to 100 covers the hotline text; only the first link span is checked.
        URLSpan[] hotline = ((Spanned) ((TextView) pay.findViewById(R.id.hotline)).getText()).getSpans(0, 100, URLSpan.class);
        assertEquals("tel:19001234", hotline[0].getURL());
        // the wallet follows the datalocalChange broadcast
        post("api/telco", "Telco=VTT&DataSerial=SER123456&DataCode=12345678&AccessToken=" + token);
        // Credits a second card behind the screen, then refreshes, so the balance goes from
        // 100,000 to 200,000.
        AppSDK.getWallet();
        assertTrue(AppRun.waitFor(() -> text(R.id.mUser_Wallet).equals("Balance: 200,000 Kul")));
        // the user panel collapses and expands
        tap(R.id.mUser_Colapse);
        // Idling the main looper for a second lets the collapse run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown(R.id.groupUserMainInfo));
        tap(R.id.mUser_Colapse);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(R.id.groupUserMainInfo));
    }

    @Test
    public void payWithKulXuPaysThePackageFromTheWallet() throws Exception {
        login(1);
        pay("pack3");
        tap(R.id.btnBuyWithKul);
        // pack3 costs 200,000 Kul but the wallet holds 100,000, so the error shows and confirm
        // stays disabled.
        assertEquals("Buy 2400 KNB for 200,000 Kul xu (from Kul to KNB).", text(R.id.txtTransferInfo_ConfrimBuyByKul));
        assertTrue(shown(R.id.txtError_ConfrimBuyByKul));
        assertFalse(pay.findViewById(R.id.btnConfirmWithKul).isEnabled());
        pay.onBackPressed();

        // The back press above already sent a cancel result, so the purchase result for pack2 is
        // the second entry, index 1.
        pay("pack2");
        tap(R.id.btnBuyWithKul);
        assertFalse(shown(R.id.txtError_ConfrimBuyByKul));
        tap(R.id.btnConfirmWithKul);
        assertTrue(AppRun.waitFor(() -> pay.isFinishing()));
        JSONObject result = new JSONObject(payResults().get(1));
        assertEquals(0, result.getInt("e"));
        assertEquals("order1", result.getJSONObject("r").getString("OrderID"));
        assertEquals("pack2", result.getJSONObject("r").getString("Package"));
        // 100,000 minus the 50,000 Kul price of pack2 leaves 50000.
        assertEquals("50000", wallet());
    }

    @Test
    public void phoneCardCreditsTheWallet() throws Exception {
        login(0);
        pay("pack1");
        openCardForm();
        assertTrue(shown(R.id.groupConfirmStep_CardGroup) && shown(R.id.groupStep_Two));
        assertEquals("Viettel", text(R.id.niceSpinner));
        pay.findViewById(R.id.niceSpinner).performClick();
        // The spinner's popup is read through its private mPopup field, since its item list is
        // reachable no other way.
        ListView list = ((android.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers
                .getField(pay.findViewById(R.id.niceSpinner), "mPopup")).getListView();
        // Item 1 is Mobifone, which the request below sends as Telco "VMS".
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Mobifone", text(R.id.niceSpinner));
        card("SER12", "1234567890");
        // Rejected locally: the first telco request recorded is the accepted Mobifone card.
        assertEquals("Invalid card serial.", ShadowToast.getTextOfLatestToast());
        card("SER1234567", "1234567890");
        assertEquals("Card accepted.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.groupStep_Three));
        assertEquals("VMS", requests("api/telco").get(0).params.get("Telco"));
        assertTrue(AppRun.waitFor(() -> text(R.id.mUser_Wallet).equals("Balance: 100,000 Kul")));
        assertEquals("100000", wallet());
    }

    @Test
    public void cardInputRules() throws Exception {
        login(0);
        pay("pack1");
        openCardForm();
        // Serials of seven characters and codes of seven or 21 characters are refused on the
        // device; eight-character serials and codes pass.
        String[][] refused = {{"SER1234", "1234567890", "Invalid card serial."}, {"SER12345", "1234567", "Invalid card code."},
                {"SER12345", "123456789012345678901", "Invalid card code."}};
        for (String[] c : refused) {
            card(c[0], c[1]);
            assertEquals(c[0] + " " + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the locally refused cards reached the server.
        assertEquals(0, requests("api/telco").size());
        // five cards the server refuses, then the captcha
        for (int i = 0; i < 5; i++) card("SER12345", "ABCDEFGH");
        assertEquals("Invalid card serial or code", ShadowToast.getTextOfLatestToast());
        assertEquals(5, requests("api/telco").size());
        card("SER12345", "12345678");
        // The sixth attempt shows the captcha instead of being sent, and the telco count stays at
        // 5.
        assertTrue(shown(R.id.capchaTXT) && shown(R.id.inputCapcha));
        assertEquals("Too many failures. Enter the code shown.", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.inputCapcha)).setText("nope");
        card("SER12345", "12345678");
        assertEquals("Wrong code. Please try again.", ShadowToast.getTextOfLatestToast());
        // A wrong captcha is also refused without a request.
        assertEquals(5, requests("api/telco").size());
        ((EditText) pay.findViewById(R.id.inputCapcha)).setText(text(R.id.capchaTXT));
        card("SER12345", "12345678");
        assertEquals("Card accepted.", ShadowToast.getTextOfLatestToast());
        assertEquals("100000", wallet());
    }

    @Test
    public void bankAndMomoPagesAreSignedAndClosingRefreshesTheWallet() throws Exception {
        login(0);
        pay("pack1");
        tap(R.id.btnBuyWithKul);
        tap(R.id.btnInputCard);
        String token = Constants.getmUser().AccessToken;
        int[] buttons = {R.id.btnBuyWithBank, R.id.btnBuyWithMomo};
        String[] pages = {"page/pay/bank", "page/pay/momo"};
        for (int p = 0; p < 2; p++) {
            tap(buttons[p]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            String url = shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl();
            // The time parameter is cut from after "&time=" (six characters) to the end, so the
            // expected URL can be rebuilt with the same time.
            String time = url.substring(url.indexOf("&time=") + 6);
            // The sign is HMAC-SHA256 of token, app key and time, keyed with
            // AppSDK.KeyStringToHmacDigest.
            assertEquals(server.url + pages[p] + "?accesstoken=" + token + "&appkey=YOUR_APP_KEY&sign="
                    + DataEncryption.hmacDigest(token + "YOUR_APP_KEY" + time, AppSDK.KeyStringToHmacDigest, "HmacSHA256")
                    + "&time=" + time, url);
            int before = requests("api/wallet").size();
            post("api/telco", "Telco=VTT&DataSerial=SER123456&DataCode=12345678&AccessToken=" + token);
            dialog.findViewById(R.id.closeButton).performClick();
            assertTrue(AppRun.waitFor(() -> !dialog.isShowing()));
            // Closing the dialog triggers exactly one wallet request, which picks up the card
            // credited just before; two loops give 200,000.
            assertEquals(before + 1, requests("api/wallet").size());
        }
        assertEquals("Balance: 200,000 Kul", text(R.id.mUser_Wallet));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePaymentScreenOpensTheRateList() throws Exception {
        login(0);
        main.pay("pack1", "order1", "server1", "other1", "role1");
        AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        pay = AppRun.open(main, PaymentIAPActivity.class);
        // The landscape layout uses its own views; "0 Kul" follows from login(0).
        assertTrue(AppRun.waitFor(() -> text(R.id.txtTotalValue_Land).equals("0 Kul")));
        assertEquals("player1", text(R.id.txtNameValue_Land));
        assertTrue(shown(R.id.rateListH));
        tap(R.id.rateListH);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(server.url + "page/pay/rates", shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** The billing stand-in, answering paid: a buy intent (or 7, already owned) and the owned purchases. */
    private static class PaidStub extends IInAppBillingService.Stub {
        /**
         * Sent back as RESPONSE_CODE from getBuyIntent: 0 for a buy, 7 for an already owned item.
         */
        final int buyResponse;
        /**
         * Parallel lists of purchase JSON and matching signatures, returned by getPurchases.
         */
        final ArrayList<String> owned = new ArrayList<>(), signatures = new ArrayList<>();
        String payload;

        PaidStub(int buyResponse) {
            this.buyResponse = buyResponse;
        }

        @Override
        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String developerPayload) {
            // Keeps the developer payload the screen sent, so tests can wait on it and build a
            // purchase that carries it.
            payload = developerPayload;
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", buyResponse);
            // The PendingIntent only needs to exist; its action is never handled in these tests.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.standin.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int v, String pkg, String type, String token) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return b;
        }

        @Override
        public int consumePurchase(int v, String pkg, String token) {
            return 0;
        }
    }

    /** The IAP button, once the billing helper is set up with the server's key. */
    private void tapGooglePlay() {
        // The IAP button is tapped only once mBroadcastReceiver is set, which the helper comment
        // ties to billing setup with the server's key.
        assertTrue(AppRun.waitFor(() -> pay.mBroadcastReceiver != null));
        tap(R.id.btnBuyIAP);
    }

    private String purchase(String orderId, String payload) throws Exception {
        // Same fields as a Play purchase record, with purchaseState 0 and the given payload.
        return new JSONObject().put("orderId", orderId).put("packageName", "com.bradetor.sdk").put("productId", SKU1)
                .put("purchaseState", 0).put("developerPayload", payload).put("purchaseToken", "tok1.tok2.tok3").toString();
    }

    /**
     * Signs with the server's iapKey private key using SHA1withRSA and Base64 without line breaks,
     * so a check against the matching public key passes.
     */
    private String sign(String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(server.iapKey.getPrivate());
        s.update(data.getBytes());
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    @Test
    public void googlePlayUnpaidChargesNothing() throws Exception {
        login(1);
        pay("pack1");
        tapGooglePlay();
        assertTrue(AppRun.waitFor(() -> !ShadowLog.getLogsForTag("iap").isEmpty()));
        // Without AppRun.billing the buy fails and logs "Unable to buy item" under the "iap" tag.
        assertEquals("Unable to buy item", ShadowLog.getLogsForTag("iap").get(0).msg);
        assertEquals(1, requests("api/iap/key").size());
        // An order is created on the server before buying, but the charge is never sent, and the
        // balance stays at 100,000.
        assertEquals("pack1", requests("api/iap/create").get(0).params.get("Package"));
        assertEquals(0, requests("api/iap/charge").size());
        assertFalse(pay.isFinishing());
        assertTrue(payResults().isEmpty());
        assertEquals("Balance: 100,000 Kul", text(R.id.mUser_Wallet));
        assertEquals("100000", wallet());
    }

    @Test
    public void googlePlayPaidIsCheckedWithTheServer() throws Exception {
        PaidStub store = new PaidStub(0);
        login(0);
        AppRun.billing(store);
        pay("pack1");
        tapGooglePlay();
        assertTrue(AppRun.waitFor(() -> store.payload != null));
        // The payload starts with the user's id and an underscore.
        assertTrue(store.payload.startsWith(Constants.getmUser().UserID + "_"));
        String data = purchase("GPA.1234-5678-9012-34567", store.payload);
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", sign(data));
        // The Play result is delivered directly, as if the purchase screen had returned it.
        pay.onActivityResult(10001, Activity.RESULT_OK, result);
        assertTrue(AppRun.waitFor(() -> pay.isFinishing()));
        ApiServer.Request charge = requests("api/iap/charge").get(0);
        // The "GPA." prefix is removed: "GPA.1234-5678-9012-34567" is charged as
        // "1234-5678-9012-34567".
        assertEquals("1234-5678-9012-34567", charge.params.get("OrderIDIAP"));
        assertEquals("order1", charge.params.get("OrderID"));
        assertEquals(1, requests("api/iap/create").size());
        JSONObject r = new JSONObject(payResults().get(0));
        assertEquals(0, r.getInt("e"));
        assertEquals("1234-5678-9012-34567", r.getJSONObject("r").getString("OrderIDIAP"));
        assertEquals("Payment successful.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iapOrderIdSentToTheServer() throws Exception {
        // Play answers 7 (already owned): the owned purchase is consumed and charged as pending
        PaidStub store = new PaidStub(7);
        // An order id without the "GPA." prefix, which must reach the server unchanged.
        String data = purchase("12999763169054705758.1371079406387615", "1001_pending");
        store.owned.add(data);
        store.signatures.add(sign(data));
        login(0);
        AppRun.billing(store);
        pay("pack1");
        tapGooglePlay();
        assertTrue(AppRun.waitFor(() -> payResults().size() > 0));
        ApiServer.Request charge = requests("api/iap/charge").get(0);
        assertEquals("12999763169054705758.1371079406387615", charge.params.get("OrderIDIAP"));
        // OrderID is the owned purchase's payload, not order1, and Status is "Pending".
        assertEquals("1001_pending", charge.params.get("OrderID"));
        assertEquals("Pending", charge.params.get("Status"));
        assertEquals(0, new JSONObject(payResults().get(0)).getInt("e"));
    }

    @Test
    public void statusPaymentBitsChooseTheButtons() throws Exception {
        login(0);
        // Each row is a StatusPayment value, then the expected visibility of the IAP, Kul, Telco,
        // Bank and Momo buttons: 1 shows Kul and Telco, 2 IAP, 4 Kul and Bank, 8 Momo, 15 all, and
        // 0 none plus the maintenance message.
        int[][] cases = {{0, 0, 0, 0, 0, 0}, {1, 0, 1, 1, 0, 0}, {2, 1, 0, 0, 0, 0}, {4, 0, 1, 0, 1, 0},
                {8, 0, 0, 0, 0, 1}, {15, 1, 1, 1, 1, 1}};
        int[] buttons = {R.id.btnBuyIAP, R.id.btnBuyWithKul, R.id.btnBuyWithTelco, R.id.btnBuyWithBank, R.id.btnBuyWithMomo};
        for (int[] c : cases) {
            Constants.mConfig.r.StatusPayment = c[0];
            pay("pack1");
            for (int i = 0; i < buttons.length; i++) assertEquals("StatusPayment " + c[0] + " button " + i, c[i + 1] == 1, shown(buttons[i]));
            assertEquals(c[0] == 0 ? "Payment is under maintenance." : "", text(R.id.txtError));
            // Each case finishes its screen so the next pay opens a fresh one that reads the new
            // value.
            pay.finish();
        }
    }

    @Test
    public void paymentScreenOpenedWithoutUserFinishes() throws Exception {
        login(1);
        // opened again by Android with no user logged in
        Constants.setmUser(null);
        // With no user, the screen finishes during setup.
        assertTrue(org.robolectric.Robolectric.buildActivity(PaymentIAPActivity.class).setup().get().isFinishing());
    }

    @Test
    public void cancelGivesThePayCallbackCancelBuy() throws Exception {
        login(0);
        pay("pack1");
        // The nav bar's right button and the back press each finish the screen and send one cancel
        // result.
        pay.findViewById(R.id.navBarAddHive).findViewById(R.id.right_nav_button).performClick();
        assertTrue(pay.isFinishing());
        pay("pack1");
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        for (String result : payResults()) {
            JSONObject r = new JSONObject(result);
            assertEquals("Payment cancelled", r.getString("r"));
            assertEquals(1, r.getInt("e"));
        }
        // Exactly two results, both checked above as e=1 with "Payment cancelled".
        assertEquals(2, payResults().size());
    }
}
