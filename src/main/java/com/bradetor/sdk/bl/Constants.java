/*
 * Holds SDK-wide session state in static fields (config, user, card type, wallet, packages to buy,
 * event config) and formats money amounts for display. Setting the user or the wallet info sends a
 * local "datalocalChange" broadcast; setting the card type sends nothing. That broadcast reads
 * AppSDK.mActivity, so it must be set before setmUser or setmWalletInfo is called.
 */
package com.bradetor.sdk.bl;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.bl.objects.ConfigDataResponse;
import com.bradetor.sdk.bl.objects.EventConfig;
import com.bradetor.sdk.bl.objects.ListPackageItemToBuy;
import com.bradetor.sdk.bl.objects.TelcoResponse;
import com.bradetor.sdk.bl.objects.UserFacebookEvent;
import com.bradetor.sdk.bl.objects.UserResponse;
import com.bradetor.sdk.bl.objects.WalletInfo;
import com.bradetor.sdk.bl.utils.Helpers;

public class Constants {

	public static ConfigDataResponse mConfig;
	private static UserResponse mUser;
	private static TelcoResponse mCardType;
	private static WalletInfo mWalletInfo;
	public static ListPackageItemToBuy listPackageItemToBuy;
	public static EventConfig mConfigEvent;
	public static UserFacebookEvent mUserFacebookEvent;
	public static void setmUser(UserResponse mUser) {
		Constants.mUser = mUser;
		updateDataNotify();
	}

	public static UserResponse getmUser() {
		return mUser;
	}
	public static void setmCardType(TelcoResponse mCardType) {
		Constants.mCardType = mCardType;

	}

	public static TelcoResponse getmCardType() {
		return mCardType;
	}

	public static void setmWalletInfo(WalletInfo mWalletInfo) {
		Constants.mWalletInfo = mWalletInfo;
		updateDataNotify();
	}

	public static WalletInfo getmWalletInfo() {
		return mWalletInfo;
	}

	/**
	 * Converts the int to a double and formats it through Helpers.doubleToPrice with an empty
	 * second argument; if formatting throws, the result stays "0".
	 */
	public static String convertMoneyFormart(int money) {
		String balanceS = "0";
		try {
			balanceS = Helpers.doubleToPrice(Double.valueOf(money), "");
		} catch (Exception e) {
		}
		return balanceS;
	}

	/**
	 * Returns "0" when no wallet info is stored or its KulXu is empty. Otherwise KulXu is parsed
	 * as a double: "1500" goes through doubleToPrice, while a non-numeric value such as "abc"
	 * makes Double.valueOf throw and yields "0".
	 */
	public static String toMoneyFormat() {
		if (getmWalletInfo() != null) {
			if (!getmWalletInfo().KulXu.equals("")) {
				String formatted = getmWalletInfo().KulXu;
				try {
					formatted = Helpers.doubleToPrice(
							Double.valueOf(getmWalletInfo().KulXu), "");
				} catch (Exception e) {
					Log.e("errwsdsadsador", e.getMessage());
					formatted = "0";
				}
				return formatted;
			} else {
				return "0";
			}
		} else {
			return "0";
		}
	}
	public static void updateDataNotify() {
		Intent intent = new Intent("datalocalChange");
		intent.putExtra("message", "changedata");
		LocalBroadcastManager.getInstance(
				AppSDK.mActivity.getApplicationContext()).sendBroadcast(intent);
	}
	
}
