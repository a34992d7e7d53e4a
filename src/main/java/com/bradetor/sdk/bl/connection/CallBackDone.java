/*
 * Runs one HTTP request off the main thread and hands the resulting JSON to a registered
 * OnTaskComplete listener. Callers construct it with a Context, register the listener, then
 * execute it with a request list. Connectivity is checked in the constructor, before the request
 * and again on delivery, with a toast when it is missing; a null Context, or a call to
 * setContextNull, skips every check and toast.
 */
package com.bradetor.sdk.bl.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bradetor.sdk.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBackDone extends AsyncTask<List<Object>, String, JSONObject> {

    private Context mContext;
    private OnTaskComplete onTaskComplete;
    @Override
    protected void onPreExecute() {
    }

    public void setMyTaskCompleteListener(OnTaskComplete onTaskComplete){
        this.onTaskComplete = onTaskComplete;
    }


    public interface OnTaskComplete {
        void setMyTaskComplete(JSONObject jsonObject);
    }

    /**
     * requests[0] holds the URL at index 0, read via toString, an Integer HTTP method at index 1,
     * and at index 2 a list whose first element is the parameter list. A null requests[0] returns
     * a fixed reply with an "r" message and "e" value 1279; with no connectivity the result is
     * null.
     */
    @Override
    protected JSONObject doInBackground(List<Object>... requests) {
        if (mContext!=null) {
            if (!hasConnection())
                return null;
        }
        JSONObject json = null;
        JSONRequest jsonRequest = new JSONRequest();
        if(requests[0]==null)
        {try {
                return new JSONObject("{\"r\":\"Chức năng đã đóng hoặc đang bảo trì\",\"e\":1279}");
            }
            catch (JSONException e){
                return null;
            }
        }
        else {
            int method = (Integer) requests[0].get(1);
            List params = (List) ((List) requests[0].get(2)).get(0);
            json = jsonRequest.makeHttpRequest(requests[0].get(0).toString(), method, params);
        }
        return json;
    }

    /**
     * The listener is called without a null check, so setMyTaskCompleteListener must run before
     * the task finishes. If connectivity dropped meanwhile, it receives null and the toast
     * follows.
     */
    @Override
    protected void onPostExecute(final JSONObject json) {
        if (mContext!=null) {
            if (!hasConnection()) {
                onTaskComplete.setMyTaskComplete(null);
                checkInternet();
                return;
            }
        }
        onTaskComplete.setMyTaskComplete(json);
    }


    public void setContextNull() {
        mContext = null;
    }

    public CallBackDone(Context mContext) {
        this.mContext = mContext;
        if (mContext!=null){
            if (!hasConnection()){
                checkInternet();
            }
        }
    }

    /**
     * Needs a non-null mContext. Checks Wi-Fi, then mobile, then the active network, returning
     * true at the first that is connected.
     */
    public boolean hasConnection() {
        final ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }
        NetworkInfo mobileNetwork = cm
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    private void checkInternet(){
        if (!hasConnection()) {
            Toast.makeText(mContext,
                    mContext.getString(R.string.internet_fail), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Passes a result straight to the listener, with no connectivity check.
     */
    public void callBackFinishWithResult(JSONObject json) {
        onTaskComplete.setMyTaskComplete(json);
    }
}
