/*
 * Plain data holder for the config reply, with no logic: BaseDataResponse supplies the error code
 * e, and r nests a Config that in turn nests a Facebook object. Fields are public and mutable, and
 * any field left unset stays null, or 0 for the two ints.
 */
package com.bradetor.sdk.bl.objects;

/**
 * Server config: endpoint URLs, contacts and switches. StatusPayment is a bit mask (1 card, 2 IAP,
 * 4 bank, 8 Momo); IsForceUpdate is 1 when the app must be updated.
 */
public class ConfigDataResponse extends BaseDataResponse {
    public Config r;

    public static class Config {
        public Facebook Facebook;
        public String GoogleURLAccessToken;
        public String URLLogin;
        public String URLRegister;
        public String URLRegisterQuick;
        public String URLGetUserToken;
        public String URLLostPassword;
        public int IsForceUpdate;
        public String PKGBlackList;
        public String HashKeyHack;
        /**
         * Channels combine by addition, e.g. 5 = 1 + 4 turns on card and bank only; test one
         * channel with (StatusPayment & 4) != 0.
         */
        public int StatusPayment;
        public String HotLine;
        public String EmailContact;
        public String FBGroup;
        public String FBFanpage;
        public String TouchConfig;
        public String URLListGame;
        public String URLListEvent;
        public String URLUserChangePassword;
        public String URLUserUpdateInfo;
        public String URLUserSetup;
        public String URLLogoutToken;
        public String URLCardTypeList;
        public String URLGetWallet;
        public String URLLoginGameLog;
        public String URLKulXuList;
        public String URLPaymentTelco;
        public String URLTransferPackageToGame;
        public String URLTransferToGame;
        public String URLInfoIAP;
        public String URLIAPCreateTrans;
        public String URLIAPChargeToGame;
        public String URLPaymentMomo;
        public String URLPaymentBank;
        public String URLPaymentRateList;
    }

    /**
     * Wrapper for the single Facebook token URL held under Config.Facebook.
     */
    public static class Facebook {
        public String FBURLAccessToken;
    }
}
