/*
 * Builds full endpoint URLs by joining the base API_URL string resource with a per-endpoint path
 * resource, read from the given Context on every call. Nothing is inserted between the two, so any
 * slash must be part of one resource. Some method names differ from their resources: API_KulXuList
 * reads API_KULXu_List, API_Transfer reads API_TransferToGame and API_LoadConfig reads API_Config.
 */
package com.bradetor.sdk.bl.connection;

import android.content.Context;

import com.bradetor.sdk.R;

public class ConnectionStrings {
    /**
     * Each method needs a non-null Context. Nothing is cached, so every call returns the resource
     * values for that Context's current configuration.
     */
    public static String API_Login(Context mContext){ return mContext.getResources().getString(R.string.API_URL) + mContext.getResources().getString(R.string.API_Login); }
    public static String API_CreaterQuick(Context mContext){ return mContext.getResources().getString(R.string.API_URL) + mContext.getResources().getString(R.string.API_CreaterQuick); }
    public static String API_Creater(Context mContext){ return mContext.getResources().getString(R.string.API_URL) + mContext.getResources().getString(R.string.API_Creater); }
    public static String API_GetUserByAccesstoken(Context mContext){ return mContext.getResources().getString(R.string.API_URL) + mContext.getResources().getString(R.string.API_GetUserByAccesstoken); }
    public static String API_LogoutByAccesstoken(Context mContext){ return mContext.getResources().getString(R.string.API_URL) + mContext.getResources().getString(R.string.API_LogoutByAccesstoken); }
    public static String API_LostPassword(Context mContext){ return mContext.getResources().getString(R.string.API_URL) + mContext.getResources().getString(R.string.API_LostPassword); }
    public static String API_LoginByFacebook(Context mContext){ return mContext.getResources().getString(R.string.API_URL) + mContext.getResources().getString(R.string.API_LoginByFacebook); }
    public static String API_KulXuList(Context mContext){ return mContext.getResources().getString(R.string.API_URL) + mContext.getResources().getString(R.string.API_KULXu_List); }
    public static String API_Transfer(Context mContext){ return mContext.getResources().getString(R.string.API_URL) + mContext.getResources().getString(R.string.API_TransferToGame); }
    public static String API_Wallet(Context mContext){ return mContext.getResources().getString(R.string.API_URL) + mContext.getResources().getString(R.string.API_Wallet); }
    public static String API_Telco(Context mContext){ return mContext.getResources().getString(R.string.API_URL) + mContext.getResources().getString(R.string.API_Telco); }
    public static String API_LoadConfig(Context mContext){ return mContext.getResources().getString(R.string.API_URL) + mContext.getResources().getString(R.string.API_Config); }
}
