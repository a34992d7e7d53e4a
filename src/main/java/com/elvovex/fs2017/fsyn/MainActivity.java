/*
 * Unity host activity that connects the game to AppSDK. onCreate requests a permission,
 * initializes the plugin and AppSDK, tells Unity that init succeeded, and registers login and
 * logout callbacks. A successful login result is parsed from JSON and forwarded to Unity as a
 * star-joined string, while logout always notifies Unity. The public methods login, pay, exit and
 * exitGame drive the SDK or the activity, and AppSDK.showKulTouch runs on resume while
 * stopKulTouch runs on pause and destroy.
 */
package com.elvovex.fs2017.fsyn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Base64;
import android.util.Log;

import com.talretra.fsPlugin.FsBasePlugin;
import com.google.gson.Gson;
import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.bl.connection.CallBackDone;
import com.bradetor.sdk.bl.objects.BaseDataResponse;
import com.bradetor.sdk.bl.objects.LoginDataResponse;
import com.bradetor.sdk.bl.utils.Helpers;
import com.bradetor.sdk.ui.dialogs.Dialogs;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		// mActivity must be set before requestExternalStorage, which reads it for the permission
		// check; the permission actually requested is RECORD_AUDIO, under request code 100.
		mActivity = this;
		requestExternalStorage(100, "android.permission.RECORD_AUDIO");
		FsBasePlugin.init();


		AppSDK.sdkInitialize(this);
		Log.e("test ","AppSDK.sdkInitialize(this)");
		
		Log.e("test ","FacebookSdk.sdkInitialize(getApplicationContext())");
		Log.e("test ","getIncomeParram");
        printKeyHash(this);
        Log.e("test ","printKeyHash(this)");
		
		String appKey = "YOUR_APP_KEY";
		
		String secretKey = "YOUR_SECRET_KEY";
		// The client IP from Helpers.getIPAddress(true) is passed to AppSDK.init along with the
		// keys, the OS name "android" and an empty last argument.
		String clientIP = Helpers.getIPAddress(true);
		String clientOS = "android";
		Log.e("test ","Helpers.getIPAddress(true)");
		AppSDK.init(appKey, secretKey, clientIP, clientOS, "");
		Log.e("test ","AppSDK.init(appKey, secretKey, clientIP, clientOS, Cluster)");
		// Unity's MainCameraRoot receives OnYNInitSuccess right after AppSDK.init returns, before
		// any login callback is registered.
		FsBasePlugin.instance().UnitySendMessage("MainCameraRoot", "OnYNInitSuccess", "Init");
		CallBackDone callBackDoneLogin = new CallBackDone( mActivity );
		callBackDoneLogin.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {  
  		  
            @Override  
            public void setMyTaskComplete(JSONObject result) {  
            	Log.e("login_result ",String.valueOf(result));
            	// A null result skips everything. Otherwise the JSON is parsed twice: first as
            	// BaseDataResponse to read the error code e, and, only when e is 0, again as
            	// LoginDataResponse to read r.
            	if (result != null) {
        			final BaseDataResponse baseResponse = new Gson().fromJson(result.toString(), BaseDataResponse.class);
        			if (baseResponse.e == 0) {
        				LoginDataResponse loginResponse = new Gson().fromJson(result.toString(), LoginDataResponse.class);
        				String accessToken=loginResponse.r.AccessToken;
        				String userName=loginResponse.r.UserName;
        				int userId=loginResponse.r.UserID;
        				// gui thong tin login
        				String returnstring=userName+"*"+userId+"*"+accessToken;
        				FsBasePlugin.instance().UnitySendMessage("MainCameraRoot", "OnYNLoginSuccess", returnstring);
        				
        			}
        		}
            
            }  
           });  
		
		CallBackDone callBackDoneLogout = new CallBackDone( mActivity );
		callBackDoneLogout.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {  
  		  
            @Override  
            public void setMyTaskComplete(JSONObject result) {  
            	Log.e("logout_result ",String.valueOf(result));
            	// Unity is notified of logout whatever the result holds, including null, which the
            	// log line prints as "null".
            	FsBasePlugin.instance().UnitySendMessage("MainCameraRoot", "OnYNLoginOutAccount", "");
            
            }  
           });  
		// Both listeners are attached before the callbacks are handed to AppSDK.
		AppSDK.setCallbackLogin(callBackDoneLogin);
		AppSDK.setCallbackLogout(callBackDoneLogout);
	}

	/**
	 * Requests the permission only when the check returns anything other than PERMISSION_GRANTED. The
	 * answer comes back under requestCode.
	 */
	public void requestExternalStorage(int requestCode, String permission) {
		if (PermissionChecker.checkSelfPermission(mActivity, permission) != PermissionChecker.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(mActivity, new String[] { permission},
					requestCode);
		}
	}

    /**
     * Takes a SHA digest of each signing certificate, Base64-encodes it and logs it. With several
     * signatures only the last key is returned, and null comes back when the package lookup or
     * hashing fails.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the string with a newline.
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        }

        catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }
    
    
        
    /**
     * Only asks Unity's MainCameraRoot to run OnExitGame; unlike exitGame, it does not close the
     * activity itself.
     */
    public void exit(){
    	FsBasePlugin.instance().UnitySendMessage("MainCameraRoot", "OnExitGame", "");
    }
    @SuppressLint("NewApi")
	public void exitGame(){
    	finish();
    	System.exit(0);
    }

  
    @Override
    public void onDestroy() {
        // The touch view is stopped before super.onDestroy, in the same order as in onPause.
        AppSDK.stopKulTouch(this);
        super.onDestroy();
    }


    @Override
    public void onPause() {
        AppSDK.stopKulTouch(this);
        super.onPause();
    }
    @Override
    public void onResume() {
        AppSDK.showKulTouch(this);
        super.onResume();
    }
    /**
     * Always returns 0.
     */
    public int getAppID() {
        return 0;
    }
    public void logout(){
    	
    }
    public void login(){
    	AppSDK.login();
    }
    /**
     * Logs the order parameters, then opens the package payment dialog with a callback that only
     * logs the result JSON.
     */
    public void pay(String packageID,String orderID,String serverID,String other,String roleID){
    	Log.e("ynpay", "packageID" + packageID + "orderID" + orderID +  "serverID" + serverID +  "other" + other+ "roleID" + roleID);
    	CallBackDone callback = new CallBackDone(mActivity);
    	callback.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {

    							@Override
    							public void setMyTaskComplete(JSONObject result) {
    								Log.e("ynpayResult", result.toString());
    							}
    						});
    	
    	
    	
    	Log.e("ynpay","showPaymentByPackage!!!!!!");
    	Dialogs.showPaymentByPackage(mActivity,callback, packageID, orderID, serverID, other, roleID);
    }


}
