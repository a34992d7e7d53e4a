/*
 * Receives push messages and turns each one into a system notification that opens PushActivity.
 * onMessageReceived logs every payload entry and then handles one of three shapes. The first is an
 * "alert" message whose link may come from a "u" field in the JSON held by "custom". The second
 * carries "extURL" with its own title and API fields, and the third is a plain "message". The
 * first and third go through sendNotification and the second through sendNotificationByKul. Both
 * pass the link and extra fields to PushActivity as intent extras and post under notification id
 * 0, so a new notification replaces the one shown.
 */
package com.bradetor.sdk.bl.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.bradetor.sdk.R;
import com.bradetor.sdk.bl.connection.CallBackDone;
import com.bradetor.sdk.ui.activities.PushActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

	private static final String TAG = "MyGcmListenerService";

	@Override
	public void onMessageReceived(String from, Bundle data) {
		Log.e(TAG,"keySetValue: "+data.keySet().toString());
		// Logs each entry with the class name of its value, which shows whether a field arrived as
		// a string or as another type.
		for (String key : data.keySet()) {
			Object value = data.get(key);
			Log.e(TAG, String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
		}
		// The alert branch is checked first, so a payload holding both "alert" and "extURL" is
		// handled here and its extURL is not read.
		if(data.containsKey("alert")){
			String message = data.getString("alert");
			Log.e(TAG, "Message: " + message);
			// This default link is kept when "custom" is absent, is not valid JSON, or has no "u"
			// key.
			String url_Kul = "https://portal.example/";
			String custom = data.getString("custom");
			if(custom!=null){
				try {
					JSONObject jsonObject=new JSONObject(custom);
					if(jsonObject.has("u")){
						url_Kul=jsonObject.getString("u");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			Log.e(TAG, "message: " + message);
			Log.e(TAG, "url: " + url_Kul);
			sendNotification(message,url_Kul);
		}else if(data.containsKey("extURL")){
			String extURL = data.getString("extURL");
			String message = data.getString("message");
			String extAPI = data.getString("extAPI");
			String keyInfo = data.getString("keyInfo");
			String title = data.getString("title");
			sendNotificationByKul(title,message,extAPI,keyInfo,extURL);
		}
		else{
			// Used for payloads with neither key. Topic and direct messages end in the same
			// notification, with an empty link.
			String message = data.getString("message");
			Log.e(TAG, "From: " + from);
			Log.e(TAG, "Message: " + message);
			if (from.startsWith("/topics/")) {
				// message received from some topic.
			} else {
				// normal downstream message.
			}
			sendNotification(message,"");
		}

	}

	private void callApi(String extAPI,String keyInfo)
	{

		CallBackDone callback=new CallBackDone(getApplicationContext());
		callback.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
			@Override
			public void setMyTaskComplete(JSONObject result) {
			}
		});

	}
	/**
	 * Tapping this notification opens PushActivity with extURL, keyInfo and extAPI as extras. With
	 * CLEAR_TOP plus SINGLE_TOP, a running PushActivity on top receives the intent instead of
	 * being recreated.
	 */
	private void sendNotificationByKul(String Title,String MessageBody,String extAPI,String keyInfo,String extURL) {
		Intent intent = new Intent(getApplicationContext(), PushActivity.class);
		intent.putExtra("extURL", extURL);
		intent.putExtra("keyInfo", keyInfo);
		intent.putExtra("extAPI", extAPI);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for
		// PushActivity, so only the latest extras are delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
				.setSmallIcon(R.drawable.icon_kul)
				.setContentTitle(Title)
				.setContentText(MessageBody)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent)
				.setContentIntent(pendingIntent)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true);

		NotificationManager notificationManager =
				(NotificationManager)
						getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		// Id 0 is also used by sendNotification, so any new notification replaces the one already
		// shown.
		notificationManager.notify(0, notificationBuilder.build());
	}
	/**
	 * Uses the app name as title. keyInfo and extAPI are sent empty, so PushActivity always
	 * receives the same three extras as from sendNotificationByKul.
	 */
	private void sendNotification(String message,String url_Kul) {
		Intent intent = new Intent(this, PushActivity.class);
		intent.putExtra("extURL", url_Kul);
		intent.putExtra("keyInfo", "");
		intent.putExtra("extAPI", "");

		// Without SINGLE_TOP, a running PushActivity in standard launch mode is finished and
		// started again rather than handed this intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this pending intent fire only once; FLAG_CANCEL_CURRENT drops an earlier
		// untapped one, whose extras would otherwise be kept.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.kul_avatar)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(0, notificationBuilder.build());
	}
}
