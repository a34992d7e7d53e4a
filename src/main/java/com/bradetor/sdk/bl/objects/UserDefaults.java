/*
 * Static facade over the "SDK_KULL" shared preferences for login, token, config, referrers and the
 * saved account list. setContext must be called first, because every getter and setter reaches the
 * preferences through mContext. Writes go through one lazily created editor and are committed at
 * once, while each read fetches the preferences again. Passwords are stored in the form produced
 * by Helpers.EncryptPassword and turned back by Helpers.DencryptPassword on read. The account list
 * is stored as Gson JSON.
 */
package com.bradetor.sdk.bl.objects;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.bradetor.sdk.bl.utils.Helpers;

public class UserDefaults {
	private static final String PREFS_KEY = "SDK_KULL";

	private static final String USERNAME_KEY = "username";
	private static final String PASSWORD_KEY = "password";

	private static final String TOKEN = "TOKEN";
	private static final String CONFIG_JSON = "CONFIG";
	private static final String CONFIG_Referrer = "referrer";
	private static final String CONFIG_FacebookIncome = "FacebookIncome";
	private static final String LIST_ACCOUNT = "LIST_ACCOUNT";
	private static final String KUL_REMOVE_DIALOG = "KUL_REMOVE_DIALOG";
	public static Context mContext;
	/**
	 * Created on the first write and then reused by every setter, which puts a value and commits
	 * it through this editor.
	 */
	private static SharedPreferences.Editor _editor;

	public static Boolean getConfigKul_RemoveButton()
	{
		// Defaults to false when never set.
		return Prefs().getBoolean(KUL_REMOVE_DIALOG,false);
	}
	public static void setConfigKul_RemoveButton(Boolean boolRemoveButton)
	{
		Editor().putBoolean(KUL_REMOVE_DIALOG, boolRemoveButton);
		Editor().commit();
	}
	public static void setFacebookReferrer(String Referrer)
	{
		Editor().putString(CONFIG_FacebookIncome, Referrer);
		Editor().commit();
	}
	public static String getFacebookReferrer()
	{
		return Prefs().getString(CONFIG_FacebookIncome,null);
	}
	public static void setReferrer(String Referrer)
	{
		Editor().putString(CONFIG_Referrer, Referrer);
		Editor().commit();
	}
	public static String getReferrer()
	{
		return Prefs().getString(CONFIG_Referrer,null);
	}
	public static void setListAccount(AccountListObject accountListObject)
	{
		// The whole list is stored as one JSON string. AccountCache.Password is transient, so Gson
		// leaves it out and only the encrypted form is saved.
		String json=new Gson().toJson(accountListObject);
		Editor().putString(LIST_ACCOUNT, json);
		Editor().commit();
	}
	public static AccountListObject getListAccount()
	{
		String listAccountJson=Prefs().getString(LIST_ACCOUNT,null);
		// A missing or empty entry yields null rather than an empty list.
		if(listAccountJson!=null&&listAccountJson.length()>0)
			return new Gson().fromJson(listAccountJson,AccountListObject.class);
		return null;
	}

	public static void setContext(Context context)
	{
		mContext=context;
	}
	private static SharedPreferences Prefs() {
		// Throws NullPointerException if setContext has not been called.
		return mContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor Editor(){
		if(_editor == null)
			_editor = Prefs().edit();
		return _editor;
	}

	public static void setUsername(String username) {
		Editor().putString(USERNAME_KEY, username);
		Editor().commit();
	}

	public static String getUsername() {
		return Prefs().getString(USERNAME_KEY,null);
	}

	public static void setPassword(String password) {
		String passwordEncrypt=Helpers.EncryptPassword(password);
		Editor().putString(PASSWORD_KEY, passwordEncrypt);
		Editor().commit();
	}

	public static String getPassword() {
		String password = Prefs().getString(PASSWORD_KEY,null);
		// Only a non-empty stored value is decrypted. A missing key returns null and an empty
		// value is returned as it is.
		if(password!=null&&password.length()>0)
			return Helpers.DencryptPassword(password);
		return password;
	}

	public static String getToken() {
		return Prefs().getString(TOKEN,null);
	}
	public static void setToken(String token) {
		Editor().putString(TOKEN, token);
		Editor().commit();
	}
	public static String getConfig() {
		return Prefs().getString(CONFIG_JSON,null);
	}
	public static void setConfig(String configJson) {
		Editor().putString(CONFIG_JSON, configJson);
		Editor().commit();
	}
	}
