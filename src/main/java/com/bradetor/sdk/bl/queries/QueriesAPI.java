/*
 * Builds the form parameters for the SDK's server calls and sends them through
 * JsonAPIQueries.login, so every request here goes out as a POST. Most methods fill a list of
 * name/value pairs, append Time and Sign values, and wrap that pair list as the single element of
 * inputAPI. They usually take the target URL from Constants.mConfig.r. Most signatures are an
 * HmacSHA256 digest, keyed with AppSDK.KeyStringToHmacDigest, of a few fields joined with no
 * separator. When Constants.mConfig is null the methods differ: some fall back to a
 * ConnectionStrings URL built from the Context, getCardType reports a null result, and the rest
 * send nothing.
 */
package com.bradetor.sdk.bl.queries;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.bl.connection.CallBackDone;
import com.bradetor.sdk.bl.connection.ConnectionStrings;
import com.bradetor.sdk.bl.objects.BaseDataResponse;
import com.bradetor.sdk.bl.objects.ListPackageItemToBuy;
import com.bradetor.sdk.bl.queries.QueriesConstants.KUL_CARD;
import com.bradetor.sdk.bl.queries.QueriesConstants.KUL_CONFIG;
import com.bradetor.sdk.bl.queries.QueriesConstants.KUL_TRANSFER;
import com.bradetor.sdk.bl.queries.QueriesConstants.KUL_USER_LOGIN;
import com.bradetor.sdk.bl.queries.QueriesConstants.KUL_XU;
import com.bradetor.sdk.bl.utils.DataEncryption;
import com.bradetor.sdk.bl.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QueriesAPI {
	
	/**
	 * Posts to the caller-given extApi rather than a configured URL. The signature here is an MD5
	 * of keyInfo, the device ID and the token, not an HMAC.
	 */
	public static void notifiApiSend(CallBackDone mCallBackDone , String keyInfo , Context mContext , String extApi , String extUrl , String tokenDevice) {
        JsonAPIQueries mJsonAPIQueries = new JsonAPIQueries();
        List<Object> inputAPI = new ArrayList<Object>();

        List<NameValuePair> item = new ArrayList<NameValuePair>();
        item.add(new BasicNameValuePair(KUL_XU.KeyInfo, keyInfo));
        item.add(new BasicNameValuePair(KUL_XU.extAPI, extApi));
        item.add(new BasicNameValuePair(KUL_XU.extURL, extUrl));
        // The device ID is read once and used both as a parameter and inside the signed string, so
        // the two always carry the same value.
        String DeviceID = AppSDK.getDeviceID(mContext);
        item.add(new BasicNameValuePair(KUL_USER_LOGIN.DeviceID, DeviceID));
        item.add(new BasicNameValuePair(KUL_USER_LOGIN.DeviceToken, tokenDevice));
		// The parts are joined with no separator: keyInfo "k1", device ID "d2" and token "t3" give
		// "k1d2t3", and the MD5 of that string becomes Sign.
		String total = keyInfo + DeviceID + tokenDevice;
		String md5 = DataEncryption.getMD5(total);
        item.add(new BasicNameValuePair(KUL_USER_LOGIN.Sign, md5));
        inputAPI.add(item);
        Log.e("input", inputAPI.toString());
        // setContextNull runs before the config check, so it applies even when the request is not
        // sent.
        mCallBackDone.setContextNull();
        // Constants.mConfig only decides whether the request is sent here; the URL comes from
        // extApi, not from a config field.
        if(Constants.mConfig != null) {
            mJsonAPIQueries.login(extApi, inputAPI, mCallBackDone);
        }
    }

    /**
     * The caller supplies the time value. The request is only sent when
     * Constants.mConfig is set.
     */
    public static void trackingGameInfo(CallBackDone mCallBackDone , String AccessToken , String AppKey , String DateTime , String serverId ) {
        JsonAPIQueries mJsonAPIQueries = new JsonAPIQueries();
        List<Object> inputAPI = new ArrayList<Object>();
        List<NameValuePair> item = new ArrayList<NameValuePair>();
        item.add(new BasicNameValuePair(KUL_XU.AccessToken, AccessToken));
        item.add(new BasicNameValuePair(KUL_CONFIG.ServerID, serverId));
        item.add(new BasicNameValuePair(KUL_XU.AppKey, AppKey));
        Calendar cal = Calendar.getInstance();
        item.add(new BasicNameValuePair(KUL_USER_LOGIN.Time, DateTime));
        // ClientOS is the literal "android" here, while getCardType sends KUL_CONFIG.Android_OS
        // under its own ClientOS key.
        item.add(new BasicNameValuePair(KUL_TRANSFER.ClientOS, "android" ));

        // The signed string is AccessToken, serverId and DateTime in that order; "tok", "s1" and
        // "T" give "toks1T". AppKey is sent but not signed.
        String signature = DataEncryption.hmacDigest(AccessToken + serverId + DateTime, AppSDK.KeyStringToHmacDigest,
                "HmacSHA256");
        item.add(new BasicNameValuePair(KUL_USER_LOGIN.Sign, signature));
        inputAPI.add(item);
        mCallBackDone.setContextNull();
        if(Constants.mConfig != null) {
            // The target is URLLoginGameLog from the loaded config.
            mJsonAPIQueries.login(Constants.mConfig.r.URLLoginGameLog, inputAPI, mCallBackDone);
        }
    }

    /**
     * Signs AccessToken + the time the caller supplies. Nothing is sent when
     * Constants.mConfig is null.
     */
    public static void getWallet(CallBackDone mCallBackDone , String AccessToken , String AppKey , String DateTime ) {
        JsonAPIQueries mJsonAPIQueries = new JsonAPIQueries();
        List<Object> inputAPI = new ArrayList<Object>();
        List<NameValuePair> item = new ArrayList<NameValuePair>();
        item.add(new BasicNameValuePair(KUL_XU.AccessToken, AccessToken));
        item.add(new BasicNameValuePair(KUL_XU.AppKey, AppKey));
        Calendar cal = Calendar.getInstance();
        item.add(new BasicNameValuePair(KUL_USER_LOGIN.Time, DateTime));
        // With AccessToken "tok" and DateTime "T" the signed string is "tokT"; AppKey is sent but
        // is not part of it.
        String signature = DataEncryption.hmacDigest(AccessToken + DateTime, AppSDK.KeyStringToHmacDigest,
                "HmacSHA256");
        item.add(new BasicNameValuePair(KUL_USER_LOGIN.Sign, signature));
        inputAPI.add(item);
        mCallBackDone.setContextNull();
        if(Constants.mConfig != null) {
            mJsonAPIQueries.login(Constants.mConfig.r.URLGetWallet, inputAPI, mCallBackDone);
        }
    }
	
	/**
	 * Posts AccessToken and AppKey to URLGetUserToken. Unlike getWallet, it builds Time from the
	 * current clock with DateTimeUtils.datetimeLogin, and it still sends a request when no config
	 * is loaded.
	 */
	public static void getUserInfo(Context mContext , CallBackDone mCallBackDone , String AccessToken , String AppKey ) {
		JsonAPIQueries mJsonAPIQueries = new JsonAPIQueries();
	    List<Object> inputAPI = new ArrayList<Object>();
	    List<NameValuePair> item = new ArrayList<NameValuePair>();
	    item.add(new BasicNameValuePair(KUL_XU.AccessToken, AccessToken));
	    item.add(new BasicNameValuePair(KUL_XU.AppKey, AppKey));
		Calendar cal = Calendar.getInstance();
		String DateTime = DateTimeUtils.datetimeLogin(cal);
		item.add(new BasicNameValuePair(KUL_USER_LOGIN.Time, DateTime));

        // The same DateTime string is sent as Time and signed, so the clock is read only once.
        String signature = DataEncryption.hmacDigest(AccessToken + DateTime, AppSDK.KeyStringToHmacDigest,
				"HmacSHA256");
		item.add(new BasicNameValuePair(KUL_USER_LOGIN.Sign, signature));
	    inputAPI.add(item);
	    mCallBackDone.setContextNull();
		if(Constants.mConfig != null) {
			mJsonAPIQueries.login(Constants.mConfig.r.URLGetUserToken, inputAPI, mCallBackDone);
		} else {
			// With no config, the URL comes from ConnectionStrings.API_Wallet, which uses the
			// Context.
			mJsonAPIQueries.login(ConnectionStrings.API_Wallet(mContext), inputAPI, mCallBackDone);
		}
	}

	/**
	 * Needs no token. The signature covers only the DateTime string, and ClientOS is sent as
	 * KUL_CONFIG.Android_OS.
	 */
	public static void getCardType(CallBackDone mCallBackDone ,  String AppKey ) {
		JsonAPIQueries mJsonAPIQueries = new JsonAPIQueries();
	    List<Object> inputAPI = new ArrayList<Object>();
	    List<NameValuePair> item = new ArrayList<NameValuePair>();
	    item.add(new BasicNameValuePair(KUL_XU.AppKey, AppKey));
		Calendar cal = Calendar.getInstance();
		String DateTime = DateTimeUtils.datetimeLogin(cal);
		item.add(new BasicNameValuePair(KUL_USER_LOGIN.Time, DateTime));
        item.add(new BasicNameValuePair(KUL_CONFIG.ClientOS, KUL_CONFIG.Android_OS ));
		String signature = DataEncryption.hmacDigest(DateTime, AppSDK.KeyStringToHmacDigest,
				"HmacSHA256");
		item.add(new BasicNameValuePair(KUL_USER_LOGIN.Sign, signature));
	    inputAPI.add(item);
	    mCallBackDone.setContextNull();
		if(Constants.mConfig != null) {
			mJsonAPIQueries.login(Constants.mConfig.r.URLCardTypeList, inputAPI, mCallBackDone);
		} else {
            // Without a config nothing is posted, and the callback is completed directly with
            // null, so its listener receives a null result.
            mCallBackDone.callBackFinishWithResult(null);
		}
	}

    /**
     * Posts a caller-built inputAPI to URLTransferPackageToGame and adds no Time or Sign, so the
     * caller must build and sign the list. Constants.mConfig must be set before this call, because
     * its URL is read directly.
     */
    public static void submitPaymentGame(List<Object> inputAPI, CallBackDone mCallBackDone) {
        JsonAPIQueries mJsonAPIQueries = new JsonAPIQueries();
        mJsonAPIQueries.login(Constants.mConfig.r.URLTransferPackageToGame, inputAPI, mCallBackDone);
    }
	
	/**
	 * AppKey comes from AppSDK.appKey, not from a parameter, and the Server argument is sent under
	 * the Cluster key.
	 */
	public static void transferToGame(Context mContext , CallBackDone mCallBackDone , String CCoin , String OrderID , String Server , String ClientIP , String clientOs , String AccessToken ) {
		JsonAPIQueries mJsonAPIQueries = new JsonAPIQueries();
	    List<Object> inputAPI = new ArrayList<Object>();
	    
	    List<NameValuePair> item = new ArrayList<NameValuePair>();
	    item.add(new BasicNameValuePair(KUL_XU.AccessToken, AccessToken));
	    item.add(new BasicNameValuePair(KUL_XU.AppKey, AppSDK.appKey));

	    item.add(new BasicNameValuePair(KUL_TRANSFER.CCoin, CCoin));
	    item.add(new BasicNameValuePair(KUL_TRANSFER.OrderID, OrderID));
	    item.add(new BasicNameValuePair(KUL_TRANSFER.Cluster, Server));
	    item.add(new BasicNameValuePair(KUL_TRANSFER.ClientIP, ClientIP));
		item.add(new BasicNameValuePair(KUL_TRANSFER.ClientOS, clientOs ));

		Calendar cal = Calendar.getInstance();
		String DateTime = DateTimeUtils.datetimeLogin(cal);
		item.add(new BasicNameValuePair(KUL_USER_LOGIN.Time, DateTime));

		// Signs AccessToken, OrderID and DateTime joined together; "tok", "o7" and "T" give
		// "toko7T". CCoin, Server, ClientIP and clientOs are sent but are not signed.
		String signature = DataEncryption.hmacDigest(AccessToken + OrderID + DateTime, AppSDK.KeyStringToHmacDigest,
				"HmacSHA256");
		item.add(new BasicNameValuePair(KUL_USER_LOGIN.Sign, signature));
	    inputAPI.add(item);

	    // Unlike getWallet, this method never calls setContextNull. With no config it falls back
	    // to ConnectionStrings.API_Transfer.
	    if(Constants.mConfig != null) {
	    	mJsonAPIQueries.login(Constants.mConfig.r.URLTransferToGame, inputAPI, mCallBackDone);
	    } else {
	    	mJsonAPIQueries.login(ConnectionStrings.API_Transfer(mContext), inputAPI, mCallBackDone);
	    }
	}

	/**
	 * Reads AppSDK.appKey and AppSDK.DeviceID from static fields instead of taking them as
	 * arguments, and sends the Server argument under Cluster.
	 */
	public static void transferCardToKul(Context mContext , CallBackDone mCallBackDone , String Telco , String OrderID , String Server , String DataCode , String DataSerial , String ClientIP , String ClientOS , String AccessToken ) {
		JsonAPIQueries mJsonAPIQueries = new JsonAPIQueries();
		List<Object> inputAPI = new ArrayList<Object>();

		List<NameValuePair> item = new ArrayList<NameValuePair>();
		item.add(new BasicNameValuePair(KUL_XU.AccessToken, AccessToken));
		item.add(new BasicNameValuePair(KUL_XU.AppKey, AppSDK.appKey));
		item.add(new BasicNameValuePair(KUL_CARD.DataCode, DataCode));
		item.add(new BasicNameValuePair(KUL_CARD.Telco, Telco));
		item.add(new BasicNameValuePair(KUL_CARD.DeviceID, AppSDK.DeviceID));
		item.add(new BasicNameValuePair(KUL_CARD.DataSerial, DataSerial));
		item.add(new BasicNameValuePair(KUL_CARD.Cluster, Server));
		item.add(new BasicNameValuePair(KUL_CARD.ClientIP, ClientIP));
		item.add(new BasicNameValuePair(KUL_CARD.ClientOS, ClientOS ));

		Calendar cal = Calendar.getInstance();
		String DateTime = DateTimeUtils.datetimeLogin(cal);
		item.add(new BasicNameValuePair(KUL_CARD.Time, DateTime));

		// Sign covers five values in a fixed order: AccessToken, DataSerial, DataCode, Telco, then
		// DateTime. Changing that order gives a different digest.
		String signature = DataEncryption.hmacDigest(AccessToken + DataSerial + DataCode + Telco + DateTime, AppSDK.KeyStringToHmacDigest,
				"HmacSHA256");
		item.add(new BasicNameValuePair(KUL_USER_LOGIN.Sign, signature));
		inputAPI.add(item);

		// With no config the request goes to ConnectionStrings.API_Telco, which is built from the
		// Context.
		if(Constants.mConfig != null) {
			mJsonAPIQueries.login(Constants.mConfig.r.URLPaymentTelco, inputAPI, mCallBackDone);
		} else {
			mJsonAPIQueries.login(ConnectionStrings.API_Telco(mContext), inputAPI, mCallBackDone);
		}
	}

	/**
	 * Overload that owns its callback. It stores the package list in
	 * Constants.listPackageItemToBuy only when the response's e is 0 and it holds a package array.
	 * A null result, any other e or a missing array leaves the stored list unchanged.
	 */
	public static void getListUnitPackage(Context mContext , final String keyInfo) {
		JsonAPIQueries mJsonAPIQueries = new JsonAPIQueries();
		// The callback is created here from the Context, so the caller is not notified; the stored
		// package list is the only result.
		CallBackDone mCallBackDone = new CallBackDone(mContext);
		mCallBackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
			@Override
			public void setMyTaskComplete(JSONObject Result) {
				if(Result != null) {
					Gson gson = new Gson();
					// The first parse reads only the e status. The second parse of the same JSON
					// reads the typed package list.
					BaseDataResponse mBaseDataResponse = gson.fromJson(Result.toString(), BaseDataResponse.class);
					if(mBaseDataResponse.e == 0) {
						ListPackageItemToBuy mListPackageItemToBuy = gson.fromJson(Result.toString(), ListPackageItemToBuy.class);
						// The assignment comes after the r check, so a response without r leaves
						// the stored list unchanged.
						if(mListPackageItemToBuy != null && mListPackageItemToBuy.r == null){
							return;
						}
						Constants.listPackageItemToBuy = mListPackageItemToBuy;
					}
				}
			}
		});
	    List<Object> inputAPI = new ArrayList<Object>();
	    List<NameValuePair> item = new ArrayList<NameValuePair>();
	    // keyInfo is sent under the AccessToken key, and it is also the value signed together with
	    // DateTime.
	    item.add(new BasicNameValuePair(KUL_XU.AccessToken, keyInfo));
	    item.add(new BasicNameValuePair(KUL_XU.AppKey, AppSDK.appKey));

		Calendar cal = Calendar.getInstance();
		String DateTime = DateTimeUtils.datetimeLogin(cal);
		item.add(new BasicNameValuePair(KUL_USER_LOGIN.Time, DateTime));

		String signature = DataEncryption.hmacDigest(keyInfo + DateTime, AppSDK.KeyStringToHmacDigest,
				"HmacSHA256");
		item.add(new BasicNameValuePair(KUL_USER_LOGIN.Sign, signature));

	    inputAPI.add(item);

		// Both overloads share this URL choice: URLKulXuList from the config, or
		// ConnectionStrings.API_KulXuList when no config is loaded.
		if(Constants.mConfig != null) {
			mJsonAPIQueries.login(Constants.mConfig.r.URLKulXuList, inputAPI, mCallBackDone);
		} else {
			mJsonAPIQueries.login(ConnectionStrings.API_KulXuList(mContext), inputAPI, mCallBackDone);
		}
	}

	/**
	 * Builds the same signed request as the overload above but leaves parsing and storing to the
	 * caller's CallBackDone. Neither overload calls setContextNull.
	 */
	public static void getListUnitPackage(Context mContext ,  final String keyInfo , CallBackDone mCallBackDone) {
		JsonAPIQueries mJsonAPIQueries = new JsonAPIQueries();
		List<Object> inputAPI = new ArrayList<Object>();
		List<NameValuePair> item = new ArrayList<NameValuePair>();
		item.add(new BasicNameValuePair(KUL_XU.AccessToken, keyInfo));
		item.add(new BasicNameValuePair(KUL_XU.AppKey, AppSDK.appKey));

		Calendar cal = Calendar.getInstance();
		String DateTime = DateTimeUtils.datetimeLogin(cal);
		item.add(new BasicNameValuePair(KUL_USER_LOGIN.Time, DateTime));

		String signature = DataEncryption.hmacDigest(keyInfo + DateTime, AppSDK.KeyStringToHmacDigest,
				"HmacSHA256");
		item.add(new BasicNameValuePair(KUL_USER_LOGIN.Sign, signature));
		inputAPI.add(item);
		if(Constants.mConfig != null) {
			mJsonAPIQueries.login(Constants.mConfig.r.URLKulXuList, inputAPI, mCallBackDone);
		} else {
			mJsonAPIQueries.login(ConnectionStrings.API_KulXuList(mContext), inputAPI, mCallBackDone);
		}
	}
}
